package com.syratec.audit.event.logger;

/** Role a permission belongs to; the names match com.syratec.cc.interfaces.UserRole. */
public enum UserRole {
	/**
	 * Renaming a constant breaks the name match the enum comment relies on.
	 */
	AGENT,
	ADMIN,
	SUPERVISOR,
	REPORTING,
	CRM_MANAGER
}
