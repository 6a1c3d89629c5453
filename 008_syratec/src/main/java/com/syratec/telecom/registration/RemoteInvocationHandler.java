package com.syratec.telecom.registration;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.UnmarshalException;

import org.jboss.remoting.CannotConnectException;
import org.slf4j.Logger;

/**
 * invocation handler responsible for retrying unsuccessful Remoting calls.
 * It wraps a client and in case a call to some client method fails with
 * {@link org.jboss.remoting.CannotConnectException} caused by {@link java.rmi.UnmarshalException}
 * it retries the corresponding method call up to {@value #RETR_NUM} times
 */

public class RemoteInvocationHandler implements InvocationHandler {
	private final Object target;
	private final Logger log;

	public Object getTarget() {
		return target;
	}

	public RemoteInvocationHandler(Object trg, Logger log) {
		target = trg;
		this.log = log;
	}

	private static final int RETR_NUM = 3;

	/**
	 * Remoting call could fail when trying to return a non-marshallable exception: it could
	 * fail with {@link org.jboss.remoting.CannotConnectException} being a wrapper of {@link java.rmi.UnmarshalException}.
	 *
	 * @param t  a throwable to examine
	 * @return if the retry pattern is detected
	 */
	private boolean matchRetryPattern(Throwable t) {
		final Class<org.jboss.remoting.CannotConnectException> crbtCls = CannotConnectException.class;
		// Only a CannotConnectException whose direct cause is an UnmarshalException counts;
		// subclasses of either match too, and a null cause never matches.
		if (!crbtCls.isAssignableFrom(t.getClass())) return false;
		final Throwable thatCause = t.getCause();
		if (thatCause == null || !java.rmi.UnmarshalException.class.isAssignableFrom(thatCause.getClass())) {
			return false;
		}
		return true;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Throwable t;
		// Allows RETR_NUM extra attempts after the first call, so with 3 the method runs at most
		// four times.
		int triesLeft = RETR_NUM;
		do {
			try {
				if (log.isTraceEnabled()) {
					log.trace(method.toGenericString());
				}
				// Reflection wraps anything the target throws in InvocationTargetException, so
				// only that path is examined below.
				return method.invoke(target, args);
			} catch (InvocationTargetException it) {
				t = it.getCause();
				if (matchRetryPattern(t)) {
					// Post-decrement: the check sees 3, 2, 1 and then 0, so the fourth matching
					// failure falls through and is rethrown.
					if (triesLeft-- > 0) {
						log.info("Retry invocation: " + method.toGenericString() + "; left:" + triesLeft);
						continue;
					}
				} else if (t instanceof UndeclaredThrowableException) {
					throw new CannotConnectException(t);
				}

				// Rethrows the unwrapped cause so the proxy caller sees the target's own
				// exception, not the reflection wrapper.
				throw t;
			}
		} while(true);
	}
}
