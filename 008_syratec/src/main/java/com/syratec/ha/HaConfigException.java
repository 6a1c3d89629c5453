/*
 * Signals a rejected configuration change; HaConfig.associate throws it, and mergeDomain counts
 * each one as a conflict.
 */
package com.syratec.ha;

public class HaConfigException extends HaException {

	public HaConfigException(String message) {
		super(message);
	}

	public HaConfigException(Throwable cause) {
		super(cause);
	}

	public HaConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	private static final long serialVersionUID = -2110574387434699941L;

	private static final String RCSID = "$Id$";

}
