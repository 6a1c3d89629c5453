/*
 * Serializable base for SCC errors, each tied to the SCC URL it came from; subclasses add the
 * detail.
 */
package com.syratec.scc.gr;

import java.io.Serializable;

public abstract class GrSccError implements Serializable {

	private static final long serialVersionUID = 2666057943383220289L;
	
	private final String sccUrl;
	
	protected GrSccError(String sccUrl) {
		this.sccUrl = sccUrl;
	}
	
	public String getSccUrl() {
		return sccUrl;
	}

}
