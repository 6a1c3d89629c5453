/*
 * Failure for bad input, built either from a ready message or by createFmt, which formats msg with
 * args.
 */
package com.syratec.cc.geo.common;

import com.syratec.inf.interfaces.KnownException;

public class InvalidInputException extends KnownException {
	public InvalidInputException(final String msg) {
		super(msg);
	}

	public static InvalidInputException createFmt(String msg, Object... args) {
		return new InvalidInputException(String.format(msg, args));
	}
}
