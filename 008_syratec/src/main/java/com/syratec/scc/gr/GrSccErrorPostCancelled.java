/*
 * SCC error that holds only a URL and is formatted as a cancellation message.
 */
package com.syratec.scc.gr;

public class GrSccErrorPostCancelled extends GrSccError {

	private static final long serialVersionUID = 3615974940601792701L;

	public GrSccErrorPostCancelled(String sccUrl) {
		super(sccUrl);
	}

}
