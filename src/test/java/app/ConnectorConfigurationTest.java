/*
 * Starts the test application with server.lena.connector values and a server.tomcat form-post
 * size, then reads them back from the embedded Tomcat connector.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.catalina.connector.Connector;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class ConnectorConfigurationTest {

	@Test
	void connectorTakesLenaValuesAndDefaults() {
		// The 1KB form-post size would be 1024 bytes, so the asserted 2097152 shows it was not
		// applied.
		try (ConfigurableApplicationContext context = TestApplication.start(
				"server.lena.connector.allow-trace=true",
				"server.lena.connector.max-cookie-count=50",
				"server.lena.connector.proxy-name=proxy.local",
				"server.lena.connector.uri-encoding=ISO-8859-1",
				"server.tomcat.max-http-form-post-size=1KB")) {
			Connector connector = TestApplication.tomcat(context).getConnector();
			assertTrue(connector.getAllowTrace());
			assertEquals(50, connector.getMaxCookieCount());
			assertEquals("proxy.local", connector.getProxyName());
			assertEquals("ISO-8859-1", connector.getURIEncoding());
			// unset here, so LenaConnectorProperties' default replaces server.tomcat's value
			assertEquals(2097152, connector.getMaxPostSize());
		}
	}

}
