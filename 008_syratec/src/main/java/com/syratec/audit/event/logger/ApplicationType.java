package com.syratec.audit.event.logger;

/** The kind of client an audited change came from. */
public enum ApplicationType {
	/**
	 * A Source holds one of these, or null when the thread had no AuditParameters.
	 */
	JAVA_AGENT,
	JAVA_SUPERVISOR,
	JAVA_ADMIN,
	WS_ADMIN,
	WS_SUPERVISOR,
	FREEDOM_AGENT,
	FREEDOM_SUPERVISOR,
	/** User synchronization (users created or removed by a directory sync). */
	USER_SYNC
}
