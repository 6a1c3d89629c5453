/*
 * Checked exception for this package. wrap returns an existing InfException unchanged; any other
 * exception becomes a new InfException built only from its message, without the cause.
 */
package com.syratec.inf.interfaces;

public class InfException extends Exception {

	public InfException(String msg) {
		super(msg);
	}

	public InfException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public static InfException wrap(Exception e) {
		if (e instanceof InfException) {
			return (InfException) e;
		}
		return new InfException(e.getMessage());
	}

	public static InfException withMessage(String msg) {
		return new InfException(msg);
	}

}
