/*
 * Stand-in for the outside session-clustering client's external-session-store manager: a
 * ZodiacBaseManager, no more.
 */
package zodiac.cluster;

public class ZodiacEssManager extends ZodiacBaseManager {
}
