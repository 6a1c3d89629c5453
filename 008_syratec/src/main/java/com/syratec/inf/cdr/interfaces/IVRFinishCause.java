package com.syratec.inf.cdr.interfaces;

/**
 * Why an IVR participant left the IVR.
 */
public enum IVRFinishCause {
	NORMAL(0),
	CALLER_DISCONNECT(1),
	FINISHED_IN_IVR(2),
	TIMEOUT(3),
	SYSTEM_ERROR(4);

	private final int id;

	private IVRFinishCause(int id) {
		this.id = id;
	}

	/** The value stored in the call detail records. */
	public int getId() {
		return id;
	}

	/**
	 * Returns null for any id outside 0 to 4, unlike MediaType.byId.
	 */
	public static IVRFinishCause byId(int id) {
		for (IVRFinishCause item : values()) {
			if (item.id == id)
				return item;
		}
		return null;
	}
}
