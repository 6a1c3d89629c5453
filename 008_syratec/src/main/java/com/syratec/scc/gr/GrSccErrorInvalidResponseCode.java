/*
 * SCC error that carries an int HTTP status code, which the error format helper passes to
 * retrieveHttpErrorMsg with the URL.
 */
package com.syratec.scc.gr;

public class GrSccErrorInvalidResponseCode extends GrSccError {

	private static final long serialVersionUID = 772216783016021986L;

	private final int httpStatus;

	public GrSccErrorInvalidResponseCode(String sccUrl, int httpStatus) {
		super(sccUrl);
		this.httpStatus = httpStatus;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

}
