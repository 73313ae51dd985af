/*
 * Runs a small web application for the tests, with one endpoint that returns the id of its
 * session, plus helpers to start it with given properties and to reach its embedded Tomcat.
 */
package app;

import javax.servlet.http.HttpSession;

import org.apache.catalina.startup.Tomcat;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.embedded.tomcat.TomcatWebServer;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * An application outside the lena packages: the library's configurations reach it through
 * spring.factories, as in a user's application.
 */
@SpringBootApplication
@RestController
public class TestApplication {

	/**
	 * Spring MVC supplies the HttpSession argument by asking the request for its session, which
	 * creates one when the request has none.
	 */
	@GetMapping("/session")
	public String session(HttpSession session) {
		return session.getId();
	}

	static ConfigurableApplicationContext start(String... properties) {
		// The array is one longer than properties so that server.port=0 can go first and each
		// server binds a free port; each property gets a "--" prefix, so "a=b" becomes "--a=b".
		String[] args = new String[properties.length + 1];
		args[0] = "--server.port=0";
		for (int i = 0; i < properties.length; i++) {
			args[i + 1] = "--" + properties[i];
		}
		return SpringApplication.run(TestApplication.class, args);
	}

	static Tomcat tomcat(ConfigurableApplicationContext context) {
		// The casts hold only for a servlet application running embedded Tomcat.
		return ((TomcatWebServer) ((ServletWebServerApplicationContext) context).getWebServer())
				.getTomcat();
	}

}
