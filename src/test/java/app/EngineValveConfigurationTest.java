/*
 * Checks the valves put on the Tomcat engine's pipeline: a stuck-thread detection valve first,
 * with thresholds from server.lena.stuck-thread, then each server.lena.valve entry in index order
 * with its attributes set. A valve whose class, settings or attributes cannot be applied is left
 * out, and later entries are still added. Each case starts and closes its own context, so no
 * setting carries into the next.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.catalina.Valve;
import org.apache.catalina.valves.RemoteAddrValve;
import org.apache.catalina.valves.StuckThreadDetectionValve;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

import argo.server.valves.LenaStuckThreadDetectionValve;

class EngineValveConfigurationTest {

	/**
	 * getValves returns the pipeline in order, with the engine's basic valve last.
	 */
	private static Valve[] engineValves(ConfigurableApplicationContext context) {
		return TestApplication.tomcat(context).getEngine().getPipeline().getValves();
	}

	@Test
	void defaultValveComesFirstWithStuckThreadValues() {
		try (ConfigurableApplicationContext context = TestApplication.start(
				"server.lena.stuck-thread.threshold=30",
				"server.lena.stuck-thread.interrupt-thread-threshold=60",
				"server.lena.valve[0].class-name=org.apache.catalina.valves.RemoteAddrValve")) {
			Valve[] valves = engineValves(context);
			// The cast fails unless the first valve is the lena stuck-thread class, so it checks
			// both type and position.
			StuckThreadDetectionValve stuck = (LenaStuckThreadDetectionValve) valves[0];
			assertEquals(30, stuck.getThreshold());
			assertEquals(60, stuck.getInterruptThreadThreshold());
			// The valve[0] entry follows directly after the default valve.
			assertTrue(valves[1] instanceof RemoteAddrValve);
		}
		// With no stuck-thread settings the strings "600" and "-1" from LenaProperties.StuckThread
		// give the thresholds.
		try (ConfigurableApplicationContext context = TestApplication.start()) {
			StuckThreadDetectionValve stuck = (LenaStuckThreadDetectionValve) engineValves(
					context)[0];
			assertEquals(600, stuck.getThreshold());
			assertEquals(-1, stuck.getInterruptThreadThreshold());
		}
	}

	@Test
	void userValveIsAddedWithItsAttributes() {
		// Attribute names are the valve's property names, and each string value is converted to
		// the setter's type: "404" to int, "true" to boolean.
		try (ConfigurableApplicationContext context = TestApplication.start(
				"server.lena.valve[0].class-name=org.apache.catalina.valves.RemoteAddrValve",
				"server.lena.valve[0].attribute[0].name=allow",
				"server.lena.valve[0].attribute[0].value=127\\.0\\.0\\.1",
				"server.lena.valve[0].attribute[1].name=denyStatus",
				"server.lena.valve[0].attribute[1].value=404",
				"server.lena.valve[0].attribute[2].name=addConnectorPort",
				"server.lena.valve[0].attribute[2].value=true")) {
			// Index 1, because index 0 holds the default stuck-thread valve.
			RemoteAddrValve valve = (RemoteAddrValve) engineValves(context)[1];
			assertEquals("127\\.0\\.0\\.1", valve.getAllow());
			assertEquals(404, valve.getDenyStatus());
			assertTrue(valve.getAddConnectorPort());
		}
	}

	@Test
	void failingValvesAreSkippedAndLaterOnesAdded() {
		// Three entries fail: "soon" is no number, so no stuck-thread valve is added; NoSuchValve
		// cannot be loaded; RemoteAddrValve has no noSuchAttribute property, so it is left out
		// entirely rather than added half-set.
		try (ConfigurableApplicationContext context = TestApplication.start(
				"server.lena.stuck-thread.threshold=soon",
				"server.lena.valve[0].class-name=org.apache.catalina.valves.NoSuchValve",
				"server.lena.valve[1].class-name=org.apache.catalina.valves.RemoteAddrValve",
				"server.lena.valve[1].attribute[0].name=noSuchAttribute",
				"server.lena.valve[1].attribute[0].value=1",
				"server.lena.valve[2].class-name=org.apache.catalina.valves.RemoteIpValve")) {
			Valve[] valves = engineValves(context);
			// Only RemoteIpValve and the engine's basic valve remain.
			assertEquals(2, valves.length);
			assertEquals("RemoteIpValve", valves[0].getClass().getSimpleName());
		}
	}

}
