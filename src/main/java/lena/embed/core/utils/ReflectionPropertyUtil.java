package lena.embed.core.utils;

import org.apache.tomcat.util.IntrospectionUtils;

public class ReflectionPropertyUtil {

	/**
	 * Calls the target's public setter for the property name, with the value converted to the
	 * setter's parameter type (String, int, long, boolean and their wrappers).
	 *
	 * @throws IllegalArgumentException when there is no such setter or the value does not convert
	 */
	public static void reflectionSetter(Object target, String name, String value) {
		if (!IntrospectionUtils.setProperty(target, name, value, false)) {
			throw new IllegalArgumentException("Cannot set property [" + name + "] of "
					+ target.getClass().getName() + " to [" + value + "]");
		}
	}

}
