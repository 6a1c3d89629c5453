/*
 * Diff failure with a text message; createFmt fills the placeholders in msg from args with
 * String.format.
 */
package com.syratec.cc.geo.common;

import com.syratec.inf.interfaces.KnownException;

public class DiffException extends KnownException {

	private static final long serialVersionUID = -7810417633273570407L;

	public DiffException(final String msg) {
		super(msg);
	}

	public static DiffException createFmt(String msg, Object... args) {
		return new DiffException(String.format(msg, args));
	}
}
