/*
 * SCC error that carries a long status value, which the error format helper passes to
 * retrieveInvalidSccStatusMsg.
 */
package com.syratec.scc.gr;

public class GrSccErrorFailStatus extends GrSccError {

	private static final long serialVersionUID = -1710959411583562604L;
	
	private final long status;

	public GrSccErrorFailStatus(String sccUrl, long status) {
		super(sccUrl);
		this.status = status;
	}

	public long getStatus() {
		return status;
	}

}
