/*
 * SCC error that holds the exception from a failed request, which the error format helper passes
 * to retrieveFailureMsg.
 */
package com.syratec.scc.gr;

public class GrSccErrorRequestFailed extends GrSccError {

	private static final long serialVersionUID = 8078199616812070924L;
	
	private final Exception exception;

	public GrSccErrorRequestFailed(String sccUrl, Exception exception) {
		super(sccUrl);
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

}
