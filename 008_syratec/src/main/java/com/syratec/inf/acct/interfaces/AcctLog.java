/*
 * Declares action codes CREDIT 1 and DEBIT 2, two category names gathered in CATEGORIES, and
 * access to entries.
 */
package com.syratec.inf.acct.interfaces;

import java.util.Collection;

public interface AcctLog extends AuditLog {
	static final int
		CREDIT = 1,
		DEBIT = 2;

	static final String
		SYSTEM = "System",
		ADMIN = "Admin";

	public static final String[] CATEGORIES = new String[] {
		SYSTEM,
		ADMIN
	};

	Collection<AcctLogEntryLocal> getEntries();

}
