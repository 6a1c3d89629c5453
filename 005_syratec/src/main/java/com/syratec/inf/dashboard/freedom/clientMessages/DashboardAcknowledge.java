/*
 * Mutable bean with only the default constructor and setters. It records whether a request
 * succeeded, the id of the request it answers, and an error text.
 */
package com.syratec.inf.dashboard.freedom.clientMessages;

import java.io.Serializable;

/**
 * Result of a client request (update, delete) as acknowledged by the dashboard server.
 */
public class DashboardAcknowledge implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds false until setSuccess is called, so an acknowledgement that was never filled in reads
	 * as a failure.
	 */
	private boolean success;
	private String requestId;
	/**
	 * Stays null unless set; nothing here ties it to success being false.
	 */
	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "DashboardAcknowledge [success=" + success + ", requestId=" + requestId + ", errorMessage="
				+ errorMessage + "]";
	}
}
