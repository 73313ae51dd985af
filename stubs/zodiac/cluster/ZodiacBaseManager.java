/*
 * Stand-in for the outside session-clustering client's session manager, which is not available
 * here: Tomcat's StandardManager holds the sessions in this server alone.
 */
package zodiac.cluster;

import org.apache.catalina.session.StandardManager;

public class ZodiacBaseManager extends StandardManager {

	public Configure conf = new Configure();

}
