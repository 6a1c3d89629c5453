package com.syratec.inf.cdr.interfaces;

/**
 * Outcome of a transfer of a call participant.
 */
public enum TransferResult {
	COMPLETED(0),
	CANCELLED(1),
	FAILED(2),
	DIAL_TIME_OUT(3),
	SENT_TO_AGENT_VOICEMAIL(4),
	SENT_TO_SKILL_VOICEMAIL(5);

	private final int id;

	private TransferResult(int id) {
		this.id = id;
	}

	/** The value stored in the call detail records. */
	public int getId() {
		return id;
	}

	/**
	 * Returns null for an id no constant has.
	 */
	public static TransferResult byId(int id) {
		for (TransferResult item : values()) {
			if (item.id == id)
				return item;
		}
		return null;
	}
}
