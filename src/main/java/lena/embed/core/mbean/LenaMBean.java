/*
 * Exposes a name-to-value map as a JMX dynamic MBean: whatever is stored through setAttribute or
 * setAttributes can be read back, and getMBeanInfo describes it. Every method that touches the map
 * is synchronized on the instance, so JMX calls and application writes never see it half-updated.
 * There are no operations, and invoke always throws.
 */
package lena.embed.core.mbean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

/**
 * Makes a subclass a registrable MBean whose attributes are the ones set on it.
 */
public class LenaMBean implements DynamicMBean {

	/**
	 * LinkedHashMap keeps the order in which names were first put, so getMBeanInfo lists
	 * attributes in that order; setting an existing name again keeps its place.
	 */
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	@Override
	public synchronized Object getAttribute(String name) throws AttributeNotFoundException {
		// The containsKey check tells a missing name apart from one stored with a null value,
		// since get returns null for both.
		if (!attributes.containsKey(name)) {
			throw new AttributeNotFoundException(name);
		}
		return attributes.get(name);
	}

	@Override
	public synchronized void setAttribute(Attribute attribute) {
		attributes.put(attribute.getName(), attribute.getValue());
	}

	@Override
	public synchronized AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		for (String name : names) {
			// Unknown names are dropped without error, so the returned list can be shorter than
			// names.
			if (attributes.containsKey(name)) {
				list.add(new Attribute(name, attributes.get(name)));
			}
		}
		return list;
	}

	@Override
	public synchronized AttributeList setAttributes(AttributeList list) {
		for (Attribute attribute : list.asList()) {
			setAttribute(attribute);
		}
		// The input list is returned unchanged because every entry is stored and none is rejected.
		return list;
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature)
			throws ReflectionException {
		throw new ReflectionException(new NoSuchMethodException(actionName));
	}

	@Override
	public synchronized MBeanInfo getMBeanInfo() {
		List<MBeanAttributeInfo> infos = new ArrayList<MBeanAttributeInfo>();
		for (Map.Entry<String, Object> entry : attributes.entrySet()) {
			Object value = entry.getValue();
			// The type is the runtime class of the current value, such as java.lang.Integer for 5;
			// a null value is reported as String.
			String type = value == null ? String.class.getName() : value.getClass().getName();
			// Each attribute is readable and writable, not an is-getter, and its description is
			// its own name.
			infos.add(new MBeanAttributeInfo(entry.getKey(), type, entry.getKey(), true, true,
					false));
		}
		return new MBeanInfo(getClass().getName(), null,
				infos.toArray(new MBeanAttributeInfo[0]), null, null, null);
	}

}
