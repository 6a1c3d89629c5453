/*
 * Runs calls against remote management services and turns their failures into KnownException or
 * unwrapped runtime exceptions. The first remoteCall looks up a proxy through
 * MBeanUtils.getInterface and binds the caller's Executable to it as a Callable. It then hands
 * that Callable to the second remoteCall, which makes the call and sorts the exceptions.
 */
package com.syratec.inf;

import com.syratec.inf.interfaces.KnownException;
import com.syratec.jmx.MBeanUtils;
import com.syratec.util.Executable;

import java.lang.reflect.UndeclaredThrowableException;
import java.nio.channels.UnresolvedAddressException;

import javax.management.InstanceNotFoundException;
import javax.management.RuntimeMBeanException;

import org.jboss.logging.Logger;

public final class RemoteUtils {

	private static final Logger log = Logger.getLogger(RemoteUtils.class);

	public interface Callable<TResult, E extends Exception> {
		TResult call() throws E;
	}

	public static <TResult, TMBeanService, E extends Exception> TResult remoteCall(final String hostName,
			final String serviceName, final Class<TMBeanService> serviceInterface,
			final Executable<TResult, TMBeanService, E> functor) throws KnownException, E {

		log.debug("going to get interface to remote service [" + serviceName + "] on host [" + hostName + "]");
		// The lookup runs outside the translating try, so lookup failures reach the caller
		// unchanged.
		final TMBeanService service = MBeanUtils.getInterface(hostName, serviceName, serviceInterface);
		log.debug("going to interract with service [" + serviceName + "]");

		return remoteCall(hostName, serviceName, new Callable<TResult, E>() {
			@Override public TResult call() throws E {return functor.execute(service);}
		});
	}

	public static <TResult, TMBeanService, E extends Exception> TResult remoteCall(final String hostName,
			final String service, final Callable<TResult, E> functor) throws KnownException, E {
		try {
			return functor.call();
		} catch (UnresolvedAddressException e) {
			throw new KnownException("Can't resolve host address " + hostName, e);
		} catch (UndeclaredThrowableException e) {
			// A dynamic proxy raises UndeclaredThrowableException for checked exceptions its
			// interface does not declare, so the cause decides what is rethrown.
			Throwable cause = e.getCause();
			if (cause == null) {
				throw e;
			} else if (cause instanceof RuntimeMBeanException) {
				// An MBean runtime failure is unwrapped to its inner cause, which is rethrown if
				// it is runtime and wrapped otherwise; with no inner cause the MBean exception
				// itself is rethrown.
				throw (cause.getCause() == null)
						? (RuntimeMBeanException) cause
						: wrapRuntimeException(cause.getCause());
			} else if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else if (cause instanceof InstanceNotFoundException) {
				// An unregistered service name becomes a KnownException that names both the
				// service and the host.
				throw new KnownException(
						"Service \"" + service + "\" is not registered on the host \"" + hostName + "\"", e);
			} else {
				throw new RuntimeException(cause.getMessage(), cause);
			}
		}
	}

	private static RuntimeException wrapRuntimeException(Throwable e) {
		return (e instanceof RuntimeException) 
				? (RuntimeException) e 
				: new RuntimeException(e);
	}

	private RemoteUtils() {}
}
