package com.syratec.inf.cdr.interfaces;

/**
 * Outcome of dialing a number, stored with the PSTN participant.
 */
public enum DialResult {
	SUCCESS(0),
	BUSY(1),
	NO_ANSWER(2),
	NO_DIALTONE(3),
	FAILED(4),
	OPERATOR_INTERCEPT(5),
	HARDWARE_TIMEOUT(6),
	RESOURCE_UNAVAILABLE(7),
	DIAL_ERROR(8),
	DIAL_BLOCKED(9),
	DO_NOT_CONTACT(10),
	UNKNOWN_ERROR(11);

	private final int id;

	private DialResult(int id) {
		this.id = id;
	}

	/** The value stored in the call detail records. */
	public int getId() {
		return id;
	}

	/** The name shown in reports (the dial_result table): "No Answer" for NO_ANSWER. */
	public String getName() {
		StringBuilder b = new StringBuilder();
		for (String word : name().split("_")) {
			if (b.length() > 0) {
				b.append(' ');
			}
			// Each word keeps its first letter and lowercases the rest: DO_NOT_CONTACT gives "Do
			// Not Contact".
			b.append(word.charAt(0)).append(word.substring(1).toLowerCase());
		}
		return b.toString();
	}

	/**
	 * Returns null for an unknown id, unlike MediaType.byId.
	 */
	public static DialResult byId(int id) {
		for (DialResult item : values()) {
			if (item.id == id)
				return item;
		}
		return null;
	}
}
