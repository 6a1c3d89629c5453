/*
 * Base failure for import work; createFmt builds the message from msg and args with String.format.
 */
package com.syratec.cc.geo.common;

import com.syratec.inf.interfaces.KnownException;

public class ImportException extends KnownException {

	private static final long serialVersionUID = -8437459288219947731L;

	public ImportException(final String msg) {
		super(msg);
	}

	public static ImportException createFmt(String msg, Object... args) {
		return new ImportException(String.format(msg, args));
	}
}
