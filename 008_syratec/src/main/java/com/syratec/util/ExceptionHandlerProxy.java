package com.syratec.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Wraps an object in a proxy (of all the interfaces its class implements) that tells a listener
 * about every exception a call throws, e.g. to notice a lost server connection.
 */
public final class ExceptionHandlerProxy {

	/** Told about each exception thrown by a call through the proxy. */
	public interface ExceptionListener {
		void exceptionThrown(Throwable e);
	}

	private ExceptionHandlerProxy() {
	}

	/**
	 * @param swallow when true, the exception is only reported and the call returns null (zero or
	 *        false for primitive results); when false, it is reported and thrown on
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createProxy(T target, ExceptionListener listener, boolean swallow) {
		Set<Class<?>> interfaces = new LinkedHashSet<>();
		// Walks the superclasses too, because getInterfaces gives only the interfaces a class
		// declares itself.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			collectInterfaces(c, interfaces);
		if (interfaces.isEmpty())
			throw new IllegalArgumentException(target.getClass() + " implements no interface");
		InvocationHandler handler = (proxy, method, args) -> {
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				// The cause is what the target itself threw; it is reported and rethrown in place
				// of the reflective wrapper.
				Throwable cause = e.getCause();
				try {
					listener.exceptionThrown(cause);
				} catch (RuntimeException ignored) {
					// the listener's failure must not hide the call's
				}
				if (swallow)
					return defaultValue(method);
				throw cause;
			}
		};
		// The proxy is defined in the target's class loader, so every collected interface must be
		// visible from it.
		return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]), handler);
	}

	private static void collectInterfaces(Class<?> c, Set<Class<?>> into) {
		for (Class<?> i : c.getInterfaces()) {
			// add is false for an interface already collected, so a shared superinterface is
			// walked once.
			if (into.add(i))
				collectInterfaces(i, into);
		}
	}

	private static Object defaultValue(Method method) {
		Class<?> r = method.getReturnType();
		if (!r.isPrimitive() || r == void.class)
			return null;
		if (r == boolean.class)
			return Boolean.FALSE;
		if (r == char.class)
			return '\0';
		if (r == long.class)
			return 0L;
		if (r == float.class)
			return 0f;
		if (r == double.class)
			return 0d;
		if (r == byte.class)
			return (byte) 0;
		if (r == short.class)
			return (short) 0;
		return 0;
	}
}
