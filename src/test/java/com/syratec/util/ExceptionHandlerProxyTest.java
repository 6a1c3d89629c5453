/*
 * Checks that a proxy reports each exception of the wrapped object to a handler. It then either
 * rethrows the exception or, when swallowing, returns the default value, 0 for an int. Calls that
 * do not throw pass straight through.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExceptionHandlerProxyTest {

	interface Session {
		int count() throws RemoteException;
		String name();
	}

	static class Broken implements Session {
		public int count() throws RemoteException { throw new RemoteException("down"); }
		public String name() { return "s"; }
	}

	@Test
	void reportsAndRethrowsOrSwallows() throws Exception {
		List<Throwable> seen = new ArrayList<>();
		Session rethrowing = ExceptionHandlerProxy.createProxy((Session) new Broken(), seen::add, false);
		assertEquals("s", rethrowing.name());
		assertThrows(RemoteException.class, rethrowing::count);
		Session swallowing = ExceptionHandlerProxy.createProxy((Session) new Broken(), seen::add, true);
		assertEquals(0, swallowing.count());
		// One report comes from each proxy's failing count call; the name calls report nothing.
		assertEquals(2, seen.size());
	}
}
