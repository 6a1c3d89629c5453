package com.syratec.inf.report.interfaces;

/**
 * Thrown when a report or report schedule id does not resolve.
 */
public class ReportNotFoundException extends ReportException {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no no-argument constructor, so each instance carries a message.
	 */
	public ReportNotFoundException(String message) {
		super(message);
	}

	public ReportNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
