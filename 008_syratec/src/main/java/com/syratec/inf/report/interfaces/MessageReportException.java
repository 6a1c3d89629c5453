/*
 * Report exception built from a message, a cause, both or neither, each constructor forwarding its
 * arguments unchanged to ReportException.
 */
package com.syratec.inf.report.interfaces;

public class MessageReportException extends ReportException {

	private static final long serialVersionUID = 1L;

	public MessageReportException() {
		super();
	}

	public MessageReportException(String message) {
		super(message);
	}

	public MessageReportException(String message, Throwable cause) {
		super(message, cause);
	}

	public MessageReportException(Throwable cause) {
		super(cause);
	}
	

}
