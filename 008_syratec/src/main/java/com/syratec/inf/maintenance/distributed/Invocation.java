/*
 * Serializable record of one method call on a named service, handed to a RequestForwarder and
 * replayed against a target object by invokeOn. The method is kept as its name plus parameter
 * types because Method itself is not Serializable.
 */
package com.syratec.inf.maintenance.distributed;

import com.syratec.inf.interfaces.RuntimeInfException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class Invocation implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Object[] args;
	private final String methodName;
	private final Class<?>[] argTypes;
	private final String serviceId;

	/**
	 * Args are kept by reference and must themselves be serializable for the Invocation to be
	 * serialized.
	 */
	public Invocation(Method meth, Object[] args, String serviceId) {
		this.args = args;
		this.serviceId = serviceId;
		methodName = meth.getName();
		argTypes = meth.getParameterTypes();
	}

	public String getServiceId() {
		return serviceId;
	}

	private Method findMethod(Object target) throws NoSuchMethodException {
		// getMethod finds only public methods, matched by exact parameter types on the target's
		// runtime class.
		return target.getClass().getMethod(methodName, argTypes);
	}

	/**
	 * Errors thrown by the called method stay wrapped in InvocationTargetException; lookup and
	 * access failures and a null target become RuntimeInfException.
	 */
	public Object invokeOn(Object target) throws InvocationTargetException, RuntimeInfException {
		try {
			if (target == null) {
				throw new RuntimeInfException("Service reference is null. ID=" + serviceId);
			}
			Method meth = findMethod(target);
			return meth.invoke(target, args);
		} catch (NoSuchMethodException e) {
			throw new RuntimeInfException("no method", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeInfException("no access to method", e);
		}
	}

	@Override
	public String toString() {
		return String.format("Invoke: %s with %s on %s", methodName, Arrays.toString(args), serviceId);
	}
}
