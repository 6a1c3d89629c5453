package com.syratec.inf.report.interfaces;

/**
 * Error of the report server. Besides its message (for logs) it may carry a message localized for
 * the user, which getLocalizedMessage() then returns.
 */
public class ReportException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when no user-facing text was given.
	 */
	private final String localizedMessage;

	public ReportException() {
		super();
		this.localizedMessage = null;
	}

	public ReportException(String message) {
		super(message);
		this.localizedMessage = null;
	}

	public ReportException(Throwable cause) {
		super(cause);
		this.localizedMessage = null;
	}

	public ReportException(String message, Throwable cause) {
		super(message, cause);
		this.localizedMessage = null;
	}

	public ReportException(String message, String localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
	}

	public ReportException(String message, String localizedMessage, Throwable cause) {
		super(message, cause);
		this.localizedMessage = localizedMessage;
	}

	/** The exception carries a message localized for the user. */
	public boolean isLocalizedMessage() {
		return localizedMessage != null;
	}

	@Override
	public String getLocalizedMessage() {
		// Throwable's version returns getMessage(). For an exception built from a cause alone,
		// that is the cause's toString().
		return localizedMessage != null ? localizedMessage : super.getLocalizedMessage();
	}
}
