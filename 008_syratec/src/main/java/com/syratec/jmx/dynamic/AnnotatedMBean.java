/*
 * Turns an annotated object into a JMX dynamic MBean by reflection. The constructor walks the
 * class and its superclasses once, collecting operations into a list and attributes into a map
 * keyed by name, and freezes the resulting MBeanInfo. Later getAttribute, setAttribute and invoke
 * only look up those prepared members and call them on the target. Failures thrown inside the
 * target are passed on through wrap.
 */
package com.syratec.jmx.dynamic;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanFieldAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

import org.jboss.logging.Logger;

/**
 * The dynamic MBean made from an annotated object (see DynamicMBeanAPI).
 */
class AnnotatedMBean implements DynamicMBean {

	private static final Logger log = Logger.getLogger(AnnotatedMBean.class);

	/**
	 * The object every getter, setter and operation is called on.
	 */
	private final Object target;
	/**
	 * Insertion order is kept, so MBeanInfo lists attributes in the order they were found: the
	 * subclass first, methods before fields within each class.
	 */
	private final Map<String, AttributeAccess> attributes = new LinkedHashMap<>();
	private final List<Operation> operations = new ArrayList<>();
	/**
	 * Built once at the end of the constructor and never rebuilt, so later changes to the maps are
	 * not advertised.
	 */
	private final MBeanInfo info;

	AnnotatedMBean(Object target) {
		this.target = target;
		Class<?> type = target.getClass();
		Set<String> seenMethods = new HashSet<>();
		// Walks from the concrete class up to, but not including, Object, so a subclass's
		// declarations are seen before those they override.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// The key is name plus parameter types, for example "setLevel[int]", so an
				// overridden method is handled only in the most derived class; bridge and
				// synthetic methods are skipped.
				if (m.isBridge() || m.isSynthetic() || !seenMethods.add(m.getName() + Arrays.toString(m.getParameterTypes()))) {
					continue;
				}
				MBeanOperation op = m.getAnnotation(MBeanOperation.class);
				if (op != null) {
					operations.add(new Operation(m, op));
				}
				MBeanAttribute attr = m.getAnnotation(MBeanAttribute.class);
				if (attr != null) {
					addAttributeMethod(m, attr);
				}
			}
			for (Field f : c.getDeclaredFields()) {
				MBeanFieldAttribute attr = f.getAnnotation(MBeanFieldAttribute.class);
				// A field is skipped when its name is already taken by an attribute found earlier,
				// that is, from a method of this class or from a subclass.
				if (attr != null && !attributes.containsKey(f.getName())) {
					AttributeAccess a = new AttributeAccess(f.getName(), attr.description(), f.getType());
					a.getter = accessible(f);
					// A read-only field gets no setter; a writable one reuses the Field already
					// made accessible on the line above.
					a.setter = attr.writable() ? f : null;
					attributes.put(a.name, a);
				}
			}
		}
		MBean mbean = type.getAnnotation(MBean.class);
		// With no @MBean or an empty description, the class name serves as the description.
		String description = mbean != null && !mbean.description().isEmpty() ? mbean.description() : type.getName();
		List<MBeanAttributeInfo> attributeInfos = new ArrayList<>();
		for (AttributeAccess a : attributes.values()) {
			attributeInfos.add(new MBeanAttributeInfo(a.name, a.type.getName(), a.description, a.getter != null,
					a.setter != null, a.getter instanceof Method && ((Method) a.getter).getName().startsWith("is")));
		}
		List<MBeanOperationInfo> operationInfos = new ArrayList<>();
		for (Operation o : operations) {
			operationInfos.add(o.info);
		}
		// No constructors or notifications are advertised, only attributes and operations.
		info = new MBeanInfo(type.getName(), description, attributeInfos.toArray(new MBeanAttributeInfo[0]),
				new MBeanConstructorInfo[0], operationInfos.toArray(new MBeanOperationInfo[0]), new MBeanNotificationInfo[0]);
	}

	private void addAttributeMethod(Method m, MBeanAttribute attr) {
		boolean setter = m.getParameterCount() == 1 && m.getName().startsWith("set");
		// A setter needs exactly one parameter and a "set" prefix; anything else must be a getter
		// with no parameters and a non-void return, so "void reset()" is rejected here.
		if (!setter && (m.getParameterCount() != 0 || m.getReturnType() == void.class)) {
			throw new IllegalArgumentException("@MBeanAttribute on " + m + ", which is neither a getter nor a setter");
		}
		String name = attr.name();
		if (name.isEmpty()) {
			name = attributeName(m.getName());
		}
		Class<?> type = setter ? m.getParameterTypes()[0] : m.getReturnType();
		// A getter and a setter that map to the same name share one entry; its type comes from
		// whichever was found first, and the first non-empty description wins.
		AttributeAccess a = attributes.get(name);
		if (a == null) {
			a = new AttributeAccess(name, attr.description(), type);
			attributes.put(name, a);
		} else if (a.description.isEmpty()) {
			a.description = attr.description();
		}
		if (setter) {
			a.setter = accessible(m);
		} else {
			a.getter = accessible(m);
		}
	}

	/**
	 * Strips the first matching prefix only when a capital letter follows: "getCount" gives
	 * "Count", "isEnabled" gives "Enabled", while "settle" and "get" come back unchanged.
	 */
	private static String attributeName(String methodName) {
		for (String prefix : new String[] {"get", "set", "is"}) {
			if (methodName.length() > prefix.length() && methodName.startsWith(prefix)
					&& Character.isUpperCase(methodName.charAt(prefix.length()))) {
				return methodName.substring(prefix.length());
			}
		}
		return methodName;
	}

	/**
	 * Lifts access checks so private members can be called; returns the same member so it can be
	 * used inline.
	 */
	private static <T extends AccessibleObject> T accessible(T member) {
		member.setAccessible(true);
		return member;
	}

	@Override
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		AttributeAccess a = attributes.get(attribute);
		// An unknown name and a write-only attribute both give AttributeNotFoundException.
		if (a == null || a.getter == null) {
			throw new AttributeNotFoundException("No readable attribute " + attribute);
		}
		try {
			if (a.getter instanceof Field) {
				return ((Field) a.getter).get(target);
			}
			return ((Method) a.getter).invoke(target);
		} catch (IllegalAccessException e) {
			throw new ReflectionException(e);
		} catch (InvocationTargetException e) {
			// wrap throws unchecked causes itself and returns an MBeanException for checked ones,
			// which is thrown here.
			throw wrap(e.getCause());
		}
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {
		AttributeAccess a = attributes.get(attribute.getName());
		if (a == null || a.setter == null) {
			throw new AttributeNotFoundException("No writable attribute " + attribute.getName());
		}
		try {
			if (a.setter instanceof Field) {
				accessible((Field) a.setter).set(target, attribute.getValue());
			} else {
				((Method) a.setter).invoke(target, attribute.getValue());
			}
		} catch (IllegalArgumentException e) {
			// Reached when reflection rejects the value's type, for example a String for an int
			// field; an IllegalArgumentException from inside a setter method arrives wrapped in
			// InvocationTargetException instead.
			throw new InvalidAttributeValueException(attribute.getName() + ": " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new ReflectionException(e);
		} catch (InvocationTargetException e) {
			throw wrap(e.getCause());
		}
	}

	@Override
	public AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		for (String name : names) {
			try {
				list.add(new Attribute(name, getAttribute(name)));
			} catch (Exception e) {
				// left out of the list, as the DynamicMBean contract asks
			}
		}
		return list;
	}

	@Override
	public AttributeList setAttributes(AttributeList list) {
		AttributeList set = new AttributeList();
		// Only attributes that were actually written go into the returned list, so the caller can
		// compare it with what it asked for.
		for (Attribute attribute : list.asList()) {
			try {
				setAttribute(attribute);
				set.add(attribute);
			} catch (Exception e) {
				// left out of the list, as the DynamicMBean contract asks
			}
		}
		return set;
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		// Null params count as zero arguments, matching operations that take none.
		Object[] args = params == null ? new Object[0] : params;
		for (Operation o : operations) {
			// The first matching operation, in discovery order, is invoked.
			if (o.matches(actionName, args.length, signature)) {
				if (o.logged) {
					// Logged at info level, for example "JMX operation Cache.clear[]".
					log.infof("JMX operation %s.%s%s", target.getClass().getSimpleName(), actionName, Arrays.toString(args));
				}
				try {
					return o.method.invoke(target, args);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					throw new ReflectionException(e, actionName);
				} catch (InvocationTargetException e) {
					throw wrap(e.getCause());
				}
			}
		}
		// Nothing matched in name, argument count and signature.
		throw new ReflectionException(new NoSuchMethodException(actionName + Arrays.toString(signature)),
				"No operation " + actionName + " with signature " + Arrays.toString(signature));
	}

	/** Unchecked failures go as they are (the MBean server wraps them), checked ones in an MBeanException. */
	private static MBeanException wrap(Throwable cause) {
		// For Error and RuntimeException this method never returns; callers write "throw
		// wrap(...)" so the compiler treats every path as exiting.
		if (cause instanceof Error) {
			throw (Error) cause;
		}
		if (cause instanceof RuntimeException) {
			throw (RuntimeException) cause;
		}
		return new MBeanException((Exception) cause);
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		return info;
	}

	/**
	 * getter and setter each hold a Field or a Method; null means the attribute is not readable,
	 * or not writable.
	 */
	private static final class AttributeAccess {
		final String name;
		final Class<?> type;
		String description;
		AccessibleObject getter;
		AccessibleObject setter;

		AttributeAccess(String name, String description, Class<?> type) {
			this.name = name;
			this.description = description;
			this.type = type;
		}
	}

	private static final class Operation {
		final Method method;
		final String name;
		final MBeanOperationInfo info;
		final boolean logged;

		Operation(Method method, MBeanOperation op) {
			// Every setting other than NONE turns on logging of calls.
			this.logged = op.loggingSettings() != MBeanOperation.LoggingSettings.NONE;
			this.method = accessible(method);
			this.name = op.name().isEmpty() ? method.getName() : op.name();
			Class<?>[] types = method.getParameterTypes();
			MBeanParameterInfo[] params = new MBeanParameterInfo[types.length];
			for (int i = 0; i < types.length; i++) {
				// Parameters default to "p1", "p2" and so on; an @MBeanParameter with an empty
				// name keeps that default but still sets the description.
				String pName = "p" + (i + 1);
				String pDescription = "";
				for (java.lang.annotation.Annotation a : method.getParameterAnnotations()[i]) {
					if (a instanceof MBeanParameter) {
						MBeanParameter p = (MBeanParameter) a;
						if (!p.name().isEmpty()) {
							pName = p.name();
						}
						pDescription = p.description();
					}
				}
				params[i] = new MBeanParameterInfo(pName, types[i].getName(), pDescription);
			}
			// The impact is the MBeanOperationInfo constant carried by the annotation's
			// ImpactType.
			this.info = new MBeanOperationInfo(name, op.description(), params, method.getReturnType().getName(),
					op.impactType().getImpact());
		}

		boolean matches(String actionName, int argCount, String[] signature) {
			// The annotation's name or the method name must match, along with the number of
			// arguments.
			if (!name.equals(actionName) || method.getParameterCount() != argCount) {
				return false;
			}
			// With no signature, name and argument count alone decide, so overloads with the same
			// count resolve to whichever comes first.
			if (signature == null) {
				return true;
			}
			Class<?>[] types = method.getParameterTypes();
			for (int i = 0; i < types.length; i++) {
				// Compares class names as Class.getName gives them, for example "int" or
				// "java.lang.String".
				if (!types[i].getName().equals(signature[i])) {
					return false;
				}
			}
			return true;
		}
	}
}
