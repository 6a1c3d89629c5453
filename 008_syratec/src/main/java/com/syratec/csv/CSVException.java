package com.syratec.csv;

/** A CSV import or export failed; subclasses tell why. */
public class CSVException extends Exception {

	private static final long serialVersionUID = 1L;

	public CSVException() {
	}

	public CSVException(String message) {
		super(message);
	}

	public CSVException(String message, Throwable cause) {
		super(message, cause);
	}

	public CSVException(Throwable cause) {
		super(cause);
	}
}
