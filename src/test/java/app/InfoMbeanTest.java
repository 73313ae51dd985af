/*
 * Checks that the running application registers Lena:type=boot,name=environment on the platform
 * MBean server, with a profiles attribute holding the active profiles.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class InfoMbeanTest {

	@Test
	void mbeanShowsActiveProfiles() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("Lena:type=boot,name=environment");
		// a name left by an earlier context stays registered, so this context must register anew
		if (server.isRegistered(name)) {
			server.unregisterMBean(name);
		}
		try (ConfigurableApplicationContext context = TestApplication
				.start("spring.profiles.active=dev,db")) {
			// The profiles come back comma-joined in the order they were given.
			assertEquals("dev,db", server.getAttribute(name, "profiles"));
			// profiles is the first attribute the MBean describes.
			assertEquals("profiles", server.getMBeanInfo(name).getAttributes()[0].getName());
		}
	}

}
