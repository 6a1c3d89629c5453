package com.syratec.cc.interfaces;

/**
 * The icon is not a valid PNG image.
 */
public class InvalidIconException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidIconException(String message) {
		super(message);
	}

	public InvalidIconException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The PNG image has a size that is not allowed.
	 */
	public static class InvalidPngSizeException extends InvalidIconException {
		private static final long serialVersionUID = 1L;

		public InvalidPngSizeException(String message) {
			super(message);
		}
	}
}
