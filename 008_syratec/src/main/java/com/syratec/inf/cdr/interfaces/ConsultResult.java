package com.syratec.inf.cdr.interfaces;

/**
 * Outcome of a consult call.
 */
public enum ConsultResult {
	COMPLETED(0),
	NO_ANSWER(1),
	WARM_TRANSFER(2),
	WARM_CONFERENCE(3);

	private final int id;

	private ConsultResult(int id) {
		this.id = id;
	}

	/** The value stored in the call detail records. */
	public int getId() {
		return id;
	}

	/**
	 * Returns null for an id no constant has, so callers must check.
	 */
	public static ConsultResult byId(int id) {
		for (ConsultResult item : values()) {
			if (item.id == id)
				return item;
		}
		return null;
	}
}
