package com.syratec.util.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Invocation handler of a dynamic proxy standing for an original object. {@code equals},
 * {@code hashCode} and {@code toString} are answered here (two proxies are equal when they are the
 * same proxy; the hash and text come from the original); every other call goes to
 * {@link #doInvoke}.
 */
public abstract class BaseInvocationHandler implements InvocationHandler {

	private final Object original;

	protected BaseInvocationHandler(Object original) {
		// Rejecting null here means doInvoke and the Object methods always have an original.
		if (original == null)
			throw new IllegalArgumentException("original is null");
		this.original = original;
	}

	public Object getOriginal() {
		return original;
	}

	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Only equals, hashCode and toString are answered here; any other method reaches doInvoke.
		if (method.getDeclaringClass() == Object.class) {
			switch (method.getName()) {
				case "equals":
					Object other = args[0];
					// Two proxies over the same original but with different handlers are not
					// equal.
					return proxy == other || (other != null && Proxy.isProxyClass(other.getClass())
							&& Proxy.getInvocationHandler(other) == this);
				case "hashCode":
					// The identity hash of the original, not its hashCode, stays consistent with
					// the identity-based equals.
					return System.identityHashCode(original);
				case "toString":
					return "Proxy[" + original + "]";
				default:
					break;
			}
		}
		return doInvoke(original, method, args);
	}

	/** Handles a call on the proxy; {@code args} is null for methods without parameters. */
	protected abstract Object doInvoke(Object original, Method method, Object[] args) throws Throwable;
}
