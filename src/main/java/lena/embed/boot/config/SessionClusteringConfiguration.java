/*
 * Installs session clustering on each web context, but only when the session enabled property is
 * "true". A ZodiacValve is added to the context valves, and a context customizer gives each
 * context a session manager. The external session store flag picks the manager type. Its Configure
 * object is filled either from a properties file followed by a reload, or directly from the
 * primary and secondary host and port settings.
 */
package lena.embed.boot.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import lena.embed.boot.config.properties.LenaProperties;
import lena.embed.boot.constants.LenaPrefix;

import org.apache.catalina.Context;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.embedded.tomcat.TomcatContextCustomizer;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;

import zodiac.cluster.Configure;
import zodiac.cluster.ZodiacBaseManager;
import zodiac.cluster.ZodiacEssManager;
import zodiac.cluster.ZodiacManager;
import zodiac.cluster.ZodiacValve;

@Configuration
@EnableConfigurationProperties(LenaProperties.class)
@ConditionalOnProperty(prefix = LenaPrefix.SESSION, name = "enabled", havingValue = "true")
public class SessionClusteringConfiguration
		implements WebServerFactoryCustomizer<TomcatServletWebServerFactory> {

	@Autowired
	LenaProperties lenaProperties;

	@Override
	public void customize(TomcatServletWebServerFactory factory) {

		final LenaProperties.Session sessionConfig = lenaProperties.getSession();

		/**
		 * Session Clustering
		 */
		TomcatContextCustomizer tomcatContextCustomizer = new TomcatContextCustomizer() {

			@Override
			public void customize(Context context) {
				// A new manager is created each time the customizer runs, so contexts do not share
				// manager state.
				ZodiacBaseManager manager;
				if (sessionConfig.isExternal_session_store_enabled()) {
					manager = new ZodiacEssManager();
				} else {
					manager = new ZodiacManager();
				}
				Configure conf = manager.conf;

				String file = sessionConfig.getConfig_file();

				if (file != null && !file.isEmpty()) {
					// For example "classpath:zodiac.properties" is looked up on the classpath as
					// "zodiac.properties"; a value without the marker is used as a file system
					// path.
					if (file.contains("classpath:")) {
						ClassPathResource resource = new ClassPathResource(
								file.substring("classpath:".length()));
						// getFile fails for a resource that is not a plain file, such as one
						// inside a jar: reload then reads a copy of it in a temporary file.
						try {
							conf.propertyFile = resource.getFile();
						} catch (IOException e) {
							try (InputStream in = resource.getInputStream()) {
								// The temporary copy is deleted when the JVM exits. An IO failure
								// here escapes as UncheckedIOException and stops the context from
								// being configured.
								conf.propertyFile = File.createTempFile("zodiac", ".properties");
								conf.propertyFile.deleteOnExit();
								Files.copy(in, conf.propertyFile.toPath(),
										StandardCopyOption.REPLACE_EXISTING);
							} catch (IOException ex) {
								throw new UncheckedIOException(ex);
							}
						}
					} else {
						conf.propertyFile = new File(file);
					}

					// reload runs only after propertyFile has been assigned on every branch above,
					// since it is the file being read.
					conf.resetTime();
					conf.reload();

				} else {

					conf.primary_host = sessionConfig.getPrimary_host();
					conf.primary_port = sessionConfig.getPrimary_port();
					conf.secondary_host = sessionConfig.getSecondary_host();
					conf.secondary_port = sessionConfig.getSecondary_port();

				}

				// Assigned after both branches, so these two flags end up false whether or not
				// reload ran.
				conf.checkServerType = false;
				conf.checkLicense = false;

				context.setManager(manager);

			}
		};

		factory.addContextValves(new ZodiacValve());
		factory.addContextCustomizers(tomcatContextCustomizer);

	}

}
