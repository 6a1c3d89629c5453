/*
 * Checked exception for a cancelled import; it carries only the caller's message.
 */
package com.syratec.cc.interfaces;

/**
 * The import was cancelled.
 */
public class ImportCancelledException extends Exception {
	private static final long serialVersionUID = 1L;

	public ImportCancelledException(String message) {
		super(message);
	}
}
