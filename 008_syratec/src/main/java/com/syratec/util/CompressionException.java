package com.syratec.util;

/**
 * Data is not in the compressed form expected.
 */
public class CompressionException extends Exception {

	/**
	 * The serialized form stays compatible while this stays 1.
	 */
	private static final long serialVersionUID = 1L;

	public CompressionException(String message, Throwable cause) {
		super(message, cause);
	}
}
