package com.syratec.cc.interfaces;

/**
 * A reason code of the name exists already.
 */
public class ReasonCodeNameUniquenessException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String name;

	public ReasonCodeNameUniquenessException(String name) {
		// A null name prints as "null" inside the quotes.
		super("Reason code \"" + name + "\" already exists");
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
