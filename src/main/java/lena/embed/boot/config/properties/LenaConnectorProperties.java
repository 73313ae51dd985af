/*
 * Holds connector settings bound under the connector prefix, with Lombok generating the accessors;
 * ConnectorConfiguration copies them onto each Tomcat connector.
 */
package lena.embed.boot.config.properties;

import lena.embed.boot.constants.LenaPrefix;
import lombok.Data;

import org.apache.catalina.Service;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = LenaPrefix.CONNECTOR)
@Data
public class LenaConnectorProperties {

	protected Service service = null;
	protected boolean allowTrace = false;
	protected long asyncTimeout = 30000;
	protected boolean enableLookups = false;
	protected boolean xpoweredBy = false;
	protected String proxyName = null;
	protected int proxyPort = 0;
	/**
	 * Takes its default from the RECYCLE_FACADES system property, read when the bean is
	 * constructed, and falls back to false when that property is unset.
	 */
	protected boolean discardFacades = Boolean.parseBoolean(System.getProperty("org.apache.catalina.connector.RECYCLE_FACADES", "false"));
	protected int redirectPort = 443;
	protected String scheme = "http";
	protected boolean secure = false;
	private int maxCookieCount = 200;
	protected int maxParameterCount = 10000;
	protected int maxPostSize = 2097152;
	protected int maxSavePostSize = 4096;
	protected String parseBodyMethods = "POST";
	protected boolean useIpVhosts = false;
	/**
	 * Lombok derives getUriEncoding and setUriEncoding from this field name.
	 */
	private String UriEncoding = "UTF-8"; 
	protected boolean useBodyEncodingForUri = false;

}
