package com.syratec.inf.report.interfaces;

/**
 * Thrown when a report object (a report, folder or schedule) with that name already exists.
 */
public class ObjectAlreadyExistsException extends ReportException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message goes unchanged to ReportException.
	 */
	public ObjectAlreadyExistsException(String message) {
		super(message);
	}
}
