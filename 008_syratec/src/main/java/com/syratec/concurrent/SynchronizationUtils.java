package com.syratec.concurrent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Serializes the calls on an object that is not thread-safe.
 */
public final class SynchronizationUtils {

	private SynchronizationUtils() {
	}

	/**
	 * @return a proxy of the interface whose calls run on the target one at a time, holding the
	 *         monitor of the lock (of the target when lock is null)
	 */
	public static Object makeSynchronized(Class<?> iface, Object target, Object lock) {
		// Callers that synchronize on the same lock object are serialized with the proxy's calls.
		Object monitor = lock != null ? lock : target;
		// Every interface method, equals, hashCode and toString among them, goes to the target
		// under the monitor.
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, (proxy, method, args) -> {
			synchronized (monitor) {
				try {
					return method.invoke(target, args);
				} catch (InvocationTargetException e) {
					// Unwrapping lets callers see the target's own exception instead of a
					// reflection wrapper.
					throw e.getCause();
				}
			}
		});
	}
}
