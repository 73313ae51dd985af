/*
 * Checks how server.lena.session settings pick the session manager and first valve of the
 * application's web context. With enabled=true the context gets a ZodiacManager, or a
 * ZodiacEssManager when the external store flag is also set, and a ZodiacValve at the head of its
 * pipeline. Host and port settings come from the session properties, or from config_file when that
 * is given, whether the file sits in a classpath directory or inside a jar. With enabled=yes the
 * context keeps Tomcat's StandardManager and has no ZodiacValve.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.catalina.Context;
import org.apache.catalina.Valve;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

import zodiac.cluster.Configure;
import zodiac.cluster.ZodiacEssManager;
import zodiac.cluster.ZodiacManager;
import zodiac.cluster.ZodiacValve;

class SessionClusteringConfigurationTest {

	/**
	 * Takes the host's first child, the application's web context.
	 */
	private static Context context(ConfigurableApplicationContext app) {
		return (Context) TestApplication.tomcat(app).getHost().findChildren()[0];
	}

	@Test
	void sessionsAreHeldByZodiacManager() throws Exception {
		try (ConfigurableApplicationContext app = TestApplication.start(
				"server.lena.session.enabled=true",
				"server.lena.session.primary_host=localhost",
				"server.lena.session.primary_port=5180",
				"server.lena.session.secondary_host=127.0.0.1",
				"server.lena.session.secondary_port=5181")) {
			Context context = context(app);
			ZodiacManager manager = (ZodiacManager) context.getManager();
			Configure conf = manager.conf;
			assertEquals("localhost", conf.primary_host);
			assertEquals(5180, conf.primary_port);
			assertEquals("127.0.0.1", conf.secondary_host);
			assertEquals(5181, conf.secondary_port);
			assertSame(ZodiacValve.class, context.getPipeline().getFirst().getClass());

			// The port is read back because start passes server.port=0, which makes Tomcat pick a
			// free one.
			int port = TestApplication.tomcat(app).getConnector().getLocalPort();
			// The /session endpoint returns the id of the session it creates; finding that id in
			// the manager shows sessions are held by ZodiacManager.
			String id = HttpClient.newHttpClient()
					.send(HttpRequest.newBuilder(
							URI.create("http://localhost:" + port + "/session")).build(),
							HttpResponse.BodyHandlers.ofString())
					.body();
			assertNotNull(manager.findSession(id));
		}
	}

	@Test
	void configFileExternalStoreAndDisabledBranches() throws Exception {
		// Because config_file is set, primary_host=ignored and primary_port=1 are not used; the
		// asserted values come from zodiac.properties on the test classpath.
		try (ConfigurableApplicationContext app = TestApplication.start(
				"server.lena.session.enabled=true",
				"server.lena.session.external_session_store_enabled=true",
				"server.lena.session.config_file=classpath:zodiac.properties",
				"server.lena.session.primary_host=ignored",
				"server.lena.session.primary_port=1")) {
			// The external store flag makes the manager a ZodiacEssManager.
			Configure conf = ((ZodiacEssManager) context(app).getManager()).conf;
			assertEquals("localhost", conf.primary_host);
			assertEquals(5180, conf.primary_port);
			assertEquals(5181, conf.secondary_port);
		}
		// A classpath config file inside a jar, as in a packaged application
		Path jar = Files.createTempFile("zodiac", ".jar");
		// Writing the file into a jar makes the classpath resource a jar entry rather than a plain
		// file; the stream is closed before the jar is read.
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new JarEntry("zodiac-jar.properties"));
			out.write("primary_host=jarhost\nprimary_port=7000\n".getBytes());
		}
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		try (URLClassLoader jarLoader = new URLClassLoader(new URL[] { jar.toUri().toURL() },
				loader)) {
			// The context class loader is switched to one that sees the jar, so the classpath
			// lookup during startup finds zodiac-jar.properties.
			thread.setContextClassLoader(jarLoader);
			try (ConfigurableApplicationContext app = TestApplication.start(
					"server.lena.session.enabled=true",
					"server.lena.session.config_file=classpath:zodiac-jar.properties")) {
				Configure conf = ((ZodiacManager) context(app).getManager()).conf;
				assertEquals("jarhost", conf.primary_host);
				assertEquals(7000, conf.primary_port);
			}
		} finally {
			// Restored in finally, so later tests never run with the jar loader, even after a
			// failed assertion.
			thread.setContextClassLoader(loader);
		}
		try (ConfigurableApplicationContext app = TestApplication
				.start("server.lena.session.enabled=yes")) {
			Context context = context(app);
			assertEquals("StandardManager", context.getManager().getClass().getSimpleName());
			// No valve anywhere in the pipeline may be a ZodiacValve, not only the first.
			for (Valve valve : context.getPipeline().getValves()) {
				assertFalse(valve instanceof ZodiacValve);
			}
		}
	}

}
