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

		/**
		 * As a subclass, it is also caught by any handler of InvalidIconException.
		 */
		private final int height;
		private final int width;

		/**
		 * @param height expected height of the icon
		 * @param width  expected width of the icon
		 */
		public InvalidPngSizeException(String message, int height, int width) {
			super(message);
			this.height = height;
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}
	}
}
