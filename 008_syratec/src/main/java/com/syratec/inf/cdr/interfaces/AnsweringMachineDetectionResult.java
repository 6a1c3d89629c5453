package com.syratec.inf.cdr.interfaces;

/**
 * What answered an outbound call, as the answering machine detection told.
 */
public enum AnsweringMachineDetectionResult {
	LIVE_PERSON(0),
	ANSWERING_MACHINE(1),
	FAX_MACHINE(2),
	DETECTION_FAILURE(3);

	private final int id;

	private AnsweringMachineDetectionResult(int id) {
		this.id = id;
	}

	/** The value stored in the call detail records. */
	public int getId() {
		return id;
	}

	public static AnsweringMachineDetectionResult byId(int id) {
		for (AnsweringMachineDetectionResult item : values()) {
			if (item.id == id)
				return item;
		}
		// Null for any id with no match, unlike CallType.byId, which gives UNKNOWN, so callers
		// must check for null.
		return null;
	}
}
