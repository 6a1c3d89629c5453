package com.syratec.jmx.dynamic;

import com.syratec.jmx.dynamic.annotations.MBean;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers objects whose classes carry the annotations of com.syratec.jmx.dynamic.annotations
 * as dynamic MBeans in the platform MBean server: the methods marked {@code @MBeanOperation} are its
 * operations (parameters named by {@code @MBeanParameter}), the methods marked {@code @MBeanAttribute}
 * and the fields marked {@code @MBeanFieldAttribute} its attributes.
 */
public class DynamicMBeanAPI {

	/**
	 * Uses the platform MBean server; the package-private constructor takes any other.
	 */
	private static final DynamicMBeanAPI INSTANCE = new DynamicMBeanAPI(ManagementFactory.getPlatformMBeanServer());

	private final MBeanServer mbeanServer;

	DynamicMBeanAPI(MBeanServer mbeanServer) {
		this.mbeanServer = mbeanServer;
	}

	public static DynamicMBeanAPI get() {
		return INSTANCE;
	}

	/**
	 * @param object the object to expose
	 * @param objectName the name to register under; null takes the objectName of the class's {@code @MBean}
	 * @return the name it was registered under
	 */
	public ObjectName registerMBean(Object object, ObjectName objectName) throws JMException {
		// An @MBean objectName that does not parse fails with MalformedObjectNameException; a name
		// already registered fails in the server.
		ObjectName name = objectName;
		if (name == null) {
			MBean mbean = object.getClass().getAnnotation(MBean.class);
			if (mbean == null || mbean.objectName().isEmpty()) {
				throw new IllegalArgumentException("No object name given for " + object.getClass().getName());
			}
			name = new ObjectName(mbean.objectName());
		}
		// The annotations are read here, so a misplaced @MBeanAttribute makes registration fail
		// with IllegalArgumentException.
		return mbeanServer.registerMBean(new AnnotatedMBean(object), name).getObjectName();
	}

	public void unregisterMBean(ObjectName objectName) throws JMException {
		mbeanServer.unregisterMBean(objectName);
	}
}
