package lena.embed.boot.config.properties;

import lena.embed.boot.constants.LenaPrefix;
import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * server.lena values read by the valve and session clustering configurations.
 */
@ConfigurationProperties(prefix = LenaPrefix.CONFIG)
@Data
public class LenaProperties {

	private Session session = new Session();
	private StuckThread stuckThread = new StuckThread();
	/**
	 * User valves, added to the engine after the default valve; null when none is set.
	 */
	private Valve[] valve;

	@Data
	public static class Session {
		private boolean external_session_store_enabled = false;
		private String config_file;
		private String primary_host;
		private int primary_port;
		private String secondary_host;
		private int secondary_port;
	}

	/**
	 * Defaults are those of Tomcat's StuckThreadDetectionValve.
	 */
	@Data
	public static class StuckThread {
		private String threshold = "600";
		private String interruptThreadThreshold = "-1";
	}

	@Data
	public static class Valve {
		private String className;
		private Attribute[] attribute;
	}

	@Data
	public static class Attribute {
		private String name;
		private String value;
	}

}
