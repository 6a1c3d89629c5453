/*
 * Turns SCC error objects into text by picking the formatter method that matches each error's
 * concrete class and passing it the URL plus that class's detail. retriveMessage handles one
 * error, and retriveMessages joins the texts for a set in iteration order.
 */
package com.syratec.scc.gr;

import java.util.Iterator;
import java.util.Set;

public class GrSccErrorFormatHelper {

	/**
	 * Throws IllegalArgumentException when the formatter or the error is null, before any
	 * formatting is attempted.
	 */
	public static String retriveMessage(GrSccErrorFormatter errorFormatter, GrSccError error) {

		if (errorFormatter == null) {
			throw new IllegalArgumentException("Error formatter is not specified");
		}

		if (error == null) {
			throw new IllegalArgumentException("Error is not specified");
		}

		String msg = null;
		// The instanceof checks run in this fixed order, so a subclass of one of these classes
		// would take its ancestor's branch.
		if (error instanceof GrSccErrorInvalidResponseCode) {
			msg = errorFormatter.retrieveHttpErrorMsg(error.getSccUrl(),
					GrSccErrorInvalidResponseCode.class.cast(error).getHttpStatus());
		} else if (error instanceof GrSccErrorFailStatus) {
			msg = errorFormatter.retrieveInvalidSccStatusMsg(error.getSccUrl(),
					GrSccErrorFailStatus.class.cast(error).getStatus());
		} else if (error instanceof GrSccErrorFailResponse) {
			msg = errorFormatter.retrieveInvalidSccResponseMsg(error.getSccUrl(),
					GrSccErrorFailResponse.class.cast(error).getBody());
		} else if (error instanceof GrSccErrorRequestFailed) {
			msg = errorFormatter.retrieveFailureMsg(error.getSccUrl(),
					GrSccErrorRequestFailed.class.cast(error).getException());
		} else if (error instanceof GrSccErrorPostCancelled) {
			msg = errorFormatter.retrieveCanceledMsg(error.getSccUrl());
		} else { // unknown error
			msg = String.format("Internal error: SCC GR error type (%1$s) is not supported by the recipient handler. Please contact your system administrator.", error.getClass().getName());
		}

		return msg;
	}

	/**
	 * Throws IllegalArgumentException when the formatter or the set is null; an empty set gives an
	 * empty string.
	 */
	public static String retriveMessages(GrSccErrorFormatter errorFormatter, Set<GrSccError> errors, String delimiter) {

		if (errorFormatter == null) {
			throw new IllegalArgumentException("Error formatter is not specified");
		}

		if (errors == null) {
			throw new IllegalArgumentException("Set of errors is not specified");
		}

		StringBuilder resultMsg = new StringBuilder();
		final Iterator<GrSccError> it = errors.iterator();
		// The first message is appended before the loop so the delimiter only goes between
		// messages: three errors with ", " give "a, b, c". A null delimiter joins them with
		// nothing in between.
		if (it.hasNext()) {
			resultMsg.append(retriveMessage(errorFormatter, it.next()));
			while (it.hasNext()) {
				if (delimiter != null) {
					resultMsg.append(delimiter);
				}
				resultMsg.append(retriveMessage(errorFormatter, it.next()));
			}
		}

		return resultMsg.toString();
	}

}
