package com.syratec.util.proxy;

import java.lang.reflect.Method;

/** Checks on the interfaces dynamic proxies are made for. */
public final class ProxyUtils {

	private ProxyUtils() {
	}

	/**
	 * Checks that the class is an interface whose methods all return nothing, so calls can be
	 * sent off without waiting for a result.
	 *
	 * @throws IllegalArgumentException naming the first method that returns a value
	 */
	public static void checkIfOneWayInterface(Class<?> type) {
		// A null type gives the message "null is not an interface".
		if (type == null || !type.isInterface())
			throw new IllegalArgumentException(type + " is not an interface");
		// getMethods includes methods inherited from super-interfaces, so one of them returning a
		// value fails the check too.
		for (Method m : type.getMethods()) {
			if (m.getReturnType() != void.class)
				throw new IllegalArgumentException(type.getName() + " is not one-way: " + m + " returns a value");
		}
	}
}
