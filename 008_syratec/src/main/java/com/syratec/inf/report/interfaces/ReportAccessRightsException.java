package com.syratec.inf.report.interfaces;

/**
 * Thrown when the user has no rights to a report or its folder.
 */
public class ReportAccessRightsException extends ReportException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no localized text, so getLocalizedMessage falls back to this message.
	 */
	public ReportAccessRightsException(String message) {
		super(message);
	}
}
