/*
 * Each constructor passes straight to a ReportException constructor that sets no localized
 * message, so getLocalizedMessage falls back to Throwable's.
 */
package com.syratec.inf.report.interfaces;

/**
 * Error while a report runs.
 */
public class ReportExecutionException extends ReportException {

	private static final long serialVersionUID = 1L;

	public ReportExecutionException() {
		super();
	}

	public ReportExecutionException(String message) {
		super(message);
	}

	public ReportExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReportExecutionException(Throwable cause) {
		super(cause);
	}
}
