/*
 * String keys for property prefixes under server.lena, one each for connector, session, manager
 * and valve settings.
 */
package lena.embed.boot.constants;

public class LenaPrefix {
	public static final String CONFIG = "server.lena";
	public static final String CONNECTOR = "server.lena.connector";
	public static final String SESSION = "server.lena.session";
	public static final String MANAGER = "server.lena.manager";
	public static final String VALVE = "server.lena.valve";
}
