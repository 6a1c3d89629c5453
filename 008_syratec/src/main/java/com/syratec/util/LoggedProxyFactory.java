package com.syratec.util;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.log4j.Level;

/**
 * Wraps an object in a proxy of one of its interfaces that logs each call: entry with the
 * arguments, exit with the result, and failures. Arguments marked {@link Pwd} are logged as
 * "***". The log is the one named after the interface.
 */
public final class LoggedProxyFactory {

	/** Marks a parameter whose value must not be logged. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface Pwd {
	}

	static final String MASK = "***";

	private LoggedProxyFactory() {
	}

	public static <T> T createLoggedProxy(Object target, Class<T> iface) {
		return createLoggedProxy(target, iface, Log.DEFAULT_LEVEL);
	}

	public static <T> T createLoggedProxy(Object target, Class<T> iface, Level level) {
		// Entry and exit lines are logged at the given level, failures always at ERROR.
		return createLoggedProxy(target, iface, level, level, Level.ERROR);
	}

	/**
	 * @param enterLevel level of the entry lines
	 * @param exitLevel level of the exit lines
	 * @param errorLevel level of the failures
	 */
	public static <T> T createLoggedProxy(final Object target, final Class<T> iface, final Level enterLevel,
			final Level exitLevel, final Level errorLevel) {
		// The logger is named after the interface, so logging can be tuned for each interface.
		final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(iface);
		final String name = iface.getSimpleName();
		return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Entry is logged before the call, with a masked copy of the arguments; the target
				// gets the real ones.
				Log.entering(log, enterLevel, name, method.getName(), maskedArgs(method, args));
				try {
					// equals, hashCode and toString of the proxy come through here too; they are
					// logged and passed to the target.
					Object result = method.invoke(target, args);
					// Void methods log the exit without a result, so a null result from a non-void
					// method still shows.
					if (method.getReturnType() == void.class) {
						Log.exiting(log, exitLevel, name, method.getName());
					} else {
						Log.exiting(log, exitLevel, name, method.getName(), result);
					}
					return result;
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (log.isEnabledFor(errorLevel)) {
						log.log(errorLevel, name + "." + method.getName() + " failed", cause);
					}
					// The target's own exception is rethrown unwrapped, so callers see what they
					// would see without the proxy.
					throw cause;
				}
			}
		}));
	}

	/** The arguments with those of parameters marked {@link Pwd} replaced by "***". */
	static Object[] maskedArgs(Method method, Object[] args) {
		if (args == null) {
			// Proxy gives null arguments for a method with no parameters.
			return null;
		}
		// Cloned, so masking never changes the arguments passed to the target.
		Object[] result = args.clone();
		Annotation[][] annotations = method.getParameterAnnotations();
		// Both lengths bound the loop, so a mismatch cannot index past either array.
		for (int i = 0; i < annotations.length && i < result.length; i++) {
			for (Annotation a : annotations[i]) {
				if (a instanceof Pwd) {
					result[i] = MASK;
				}
			}
		}
		return result;
	}
}
