/*
 * Copies the values bound to LenaConnectorProperties onto each Tomcat connector that the embedded
 * servlet server factory builds. Spring Boot calls customize on the factory, which only registers
 * a connector customizer. That customizer runs later, once per connector, and reads the shared
 * properties bean at that point.
 */
package lena.embed.boot.config;

import lena.embed.boot.config.properties.LenaConnectorProperties;

import org.apache.catalina.connector.Connector;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.context.properties.PropertyMapper;
import org.springframework.boot.web.embedded.tomcat.TomcatConnectorCustomizer;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(LenaConnectorProperties.class)
public class ConnectorConfiguration
		implements WebServerFactoryCustomizer<TomcatServletWebServerFactory> {

	/**
	 * Filled by field injection before Spring Boot invokes customize, and read again each time the
	 * inner connector customizer runs.
	 */
	@Autowired
	LenaConnectorProperties properties;

	@Override
	public void customize(TomcatServletWebServerFactory factory) {
		// The anonymous customizer reads the properties field when it runs rather than a copy
		// taken here, so it sees the bound values as they are when the connector is configured.
		factory.addConnectorCustomizers(new TomcatConnectorCustomizer() {
			@Override
			public void customize(Connector connector) {
				// whenNonNull only filters the reference-typed properties (service, proxyName,
				// scheme, parseBodyMethods and the URI encoding). The primitive ones box to
				// non-null values, so their defaults, such as redirect port 443 or max post size
				// 2097152, are always written and replace Tomcat's own connector defaults.
				PropertyMapper propertyMapper = PropertyMapper.get();

				propertyMapper.from(properties::getService).whenNonNull()
						.to(connector::setService);

				propertyMapper.from(properties::isAllowTrace).whenNonNull()
						.to(connector::setAllowTrace);

				propertyMapper.from(properties::getAsyncTimeout).whenNonNull()
						.to(connector::setAsyncTimeout);

				propertyMapper.from(properties::isEnableLookups).whenNonNull()
						.to(connector::setEnableLookups);

				propertyMapper.from(properties::isXpoweredBy).whenNonNull()
						.to(connector::setXpoweredBy);

				propertyMapper.from(properties::getProxyName).whenNonNull()
						.to(connector::setProxyName);

				propertyMapper.from(properties::getProxyPort).whenNonNull()
						.to(connector::setProxyPort);

				propertyMapper.from(properties::isDiscardFacades).whenNonNull()
						.to(connector::setDiscardFacades);

				propertyMapper.from(properties::getRedirectPort).whenNonNull()
						.to(connector::setRedirectPort);

				propertyMapper.from(properties::getScheme).whenNonNull()
						.to(connector::setScheme);

				propertyMapper.from(properties::isSecure).whenNonNull()
						.to(connector::setSecure);

				propertyMapper.from(properties::getMaxCookieCount)
						.whenNonNull().to(connector::setMaxCookieCount);

				propertyMapper.from(properties::getMaxParameterCount)
						.whenNonNull().to(connector::setMaxParameterCount);

				propertyMapper.from(properties::getMaxPostSize).whenNonNull()
						.to(connector::setMaxPostSize);

				propertyMapper.from(properties::getMaxSavePostSize)
						.whenNonNull().to(connector::setMaxSavePostSize);

				propertyMapper.from(properties::getParseBodyMethods)
						.whenNonNull().to(connector::setParseBodyMethods);

				propertyMapper.from(properties::isUseIpVhosts).whenNonNull()
						.to(connector::setUseIPVHosts);

				propertyMapper.from(properties::isUseBodyEncodingForUri)
						.whenNonNull().to(connector::setUseBodyEncodingForURI);

				// Read through the getUriEncoding accessor that Lombok generates from the field
				// named UriEncoding.
				propertyMapper.from(properties::getUriEncoding).whenNonNull()
						.to(connector::setURIEncoding);

			}
		});
	}

}
