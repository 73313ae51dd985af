/*
 * Stand-in for the outside session-clustering client's manager: a ZodiacBaseManager, no more.
 */
package zodiac.cluster;

public class ZodiacManager extends ZodiacBaseManager {
}
