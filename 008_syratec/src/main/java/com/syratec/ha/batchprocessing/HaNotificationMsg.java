package com.syratec.ha.batchprocessing;

import java.io.Serializable;

/**
 * Error report about the migration of a unit (a domain), sent to the active batch service, which
 * hands it to the monitor of that migration.
 */
public class HaNotificationMsg implements Serializable {

	/**
	 * Sent between hosts; changing the fields breaks reading messages from hosts on the other
	 * form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id of the migrated domain.
	 */
	private final long unitId;
	private final String message;

	public HaNotificationMsg(long unitId, String message) {
		this.unitId = unitId;
		this.message = message;
	}

	public long getUnitId() {
		return unitId;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "HaNotificationMsg[unitId=" + unitId + ", message=" + message + "]";
	}
}
