package com.syratec.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JNDI lookups.
 */
public final class JndiUtils {

	private JndiUtils() {
	}

	/** The object bound under the name, as the type the caller expects. */
	@SuppressWarnings("unchecked")
	public static <T> T lookup(String name) throws NamingException {
		// A new context is made for each lookup and always closed, even when the lookup throws.
		InitialContext context = new InitialContext();
		try {
			// The cast is unchecked: a wrong T fails with ClassCastException where the caller
			// assigns the result, not here.
			return (T) context.lookup(name);
		} finally {
			context.close();
		}
	}
}
