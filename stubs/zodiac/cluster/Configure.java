/*
 * Stand-in for the outside session-clustering client's settings, which are not available here:
 * it holds the primary and secondary server and reads them from a properties file. It connects
 * to nothing.
 */
package zodiac.cluster;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class Configure {

	public File propertyFile;
	public String primary_host;
	public int primary_port;
	public String secondary_host;
	public int secondary_port;
	public boolean checkServerType;
	public boolean checkLicense;

	/** The last-modified time of propertyFile when it was last read; -1 when not read. */
	private long lastRead = -1;

	/**
	 * Forgets the last read, so that the next reload reads the file.
	 */
	public void resetTime() {
		lastRead = -1;
	}

	/**
	 * Reads propertyFile into the host and port fields when it exists and has changed since the
	 * last read. Keys missing from the file leave their fields as they are.
	 */
	public void reload() {
		if (propertyFile == null || !propertyFile.isFile()) {
			return;
		}
		long modified = propertyFile.lastModified();
		if (modified == lastRead) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(propertyFile)) {
			props.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		primary_host = props.getProperty("primary_host", primary_host);
		primary_port = port(props, "primary_port", primary_port);
		secondary_host = props.getProperty("secondary_host", secondary_host);
		secondary_port = port(props, "secondary_port", secondary_port);
		lastRead = modified;
	}

	private static int port(Properties props, String key, int current) {
		String value = props.getProperty(key);
		return value == null ? current : Integer.parseInt(value.trim());
	}

}
