/*
 * Adds Tomcat engine-level valves to the embedded server factory: first a stuck-thread detection
 * valve built from the stuck-thread settings, then each valve listed in the valve properties. Each
 * valve is loaded by class name, created through its public no-argument constructor, and given its
 * attributes through reflectionSetter. A default valve that fails is dropped after a debug log. A
 * failing user valve is logged as an error and skipped, and the remaining valves are still added.
 */
package lena.embed.boot.config;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import lena.embed.boot.config.properties.LenaProperties;
import lena.embed.core.utils.ReflectionPropertyUtil;

import org.apache.catalina.Valve;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(LenaProperties.class)
public class EngineValveConfiguration
		implements WebServerFactoryCustomizer<TomcatServletWebServerFactory> {
	private static final Log logger = LogFactory
			.getLog(EngineValveConfiguration.class);

	@Autowired
	LenaProperties lenaProperties;

	/**
	 * Returns null instead of throwing when the class cannot be loaded, lacks a public no-argument
	 * constructor, is not a Valve, or an attribute setter fails. A null attrArr leaves the valve
	 * with its own defaults.
	 */
	public Valve makeValve(String valveClassName, LenaProperties.Attribute[] attrArr) {
		Valve v = null;
		try {
			Class<?> clazz = Class.forName(valveClassName);

			Constructor<?> ctor = clazz.getConstructor();
			v = (Valve) ctor.newInstance();

			if (attrArr != null) {
				for (LenaProperties.Attribute attr : attrArr) {
					ReflectionPropertyUtil.reflectionSetter(v, attr.getName(),
							attr.getValue());
				}
			}
		} catch (Exception e) {
			logger.debug("Lena cannot make Valve[" + valveClassName + "]:"
					+ e.getMessage());
			v = null;
		}

		return v;
	}

	/**
	 * Lena's default valve
	 */
	public List<Valve> defaultValve() {
		List<Valve> valveList = new ArrayList<Valve>();

		String className = "argo.server.valves.LenaStuckThreadDetectionValve";

		LenaProperties.Attribute[] attrArr = new LenaProperties.Attribute[2];

		LenaProperties.Attribute threshold = new LenaProperties.Attribute();
		threshold.setName("threshold");
		threshold.setValue(lenaProperties.getStuckThread().getThreshold());

		LenaProperties.Attribute interruptThreadThreshold = new LenaProperties.Attribute();
		interruptThreadThreshold.setName("interruptThreadThreshold");
		interruptThreadThreshold.setValue(
				lenaProperties.getStuckThread().getInterruptThreadThreshold());

		attrArr[0] = threshold;
		attrArr[1] = interruptThreadThreshold;

		// The list can hold null when creation fails; customize filters that out before adding.
		valveList.add(makeValve(className, attrArr));

		return valveList;
	}

	@Override
	public void customize(TomcatServletWebServerFactory factory) {

		/**
		 * add default valve
		 */
		List<Valve> list = defaultValve();

		// Default valves are added before any user valve, so they come first among the engine
		// valves.
		for (Valve valve : list) {
			// makeValve returns null when the valve could not be created
			if (valve != null) {
				factory.addEngineValves(valve);
			}
		}

		/**
		 * add user valve
		 */

		LenaProperties.Valve[] valveProps = lenaProperties.getValve();

		if (valveProps != null) {

			// Each entry is handled on its own, and an exception is caught inside the loop, so
			// later entries are still added. A valve whose attribute setter throws is never added,
			// because addEngineValves is the last step in the try.
			for (LenaProperties.Valve valveProp : valveProps) {
				String className = valveProp.getClassName();
				try {

					Class<?> clazz = Class.forName(className);

					Constructor<?> ctor = clazz.getConstructor();
					Valve v = (Valve) ctor.newInstance();

					LenaProperties.Attribute[] attrs = valveProp.getAttribute();

					if (attrs != null) {
						for (LenaProperties.Attribute attr : attrs) {
							ReflectionPropertyUtil.reflectionSetter(v,
									attr.getName(), attr.getValue());
						}
					}

					factory.addEngineValves(v);

				} catch (Exception e) {
					logger.error(
							"An error occurred while adding the " + className
									+ ".",
							e);
				}
			}
		}
	}

}
