/*
 * SCC error that carries a response body, which the error format helper passes to
 * retrieveInvalidSccResponseMsg.
 */
package com.syratec.scc.gr;

public class GrSccErrorFailResponse extends GrSccError {

	private static final long serialVersionUID = 7462896909339593948L;

	private final String body;

	public GrSccErrorFailResponse(String sccUrl, String body) {
		super(sccUrl);
		this.body = body;
	}

	public String getBody() {
		return body;
	}

}
