package com.syratec.csv;

/** A field value could not be taken from the item being exported. */
public class CSVGetValueException extends CSVException {

	private static final long serialVersionUID = 1L;

	public CSVGetValueException(String message) {
		super(message);
	}

	public CSVGetValueException(Throwable cause) {
		super(cause);
	}
}
