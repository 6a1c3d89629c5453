package com.syratec.expression;

/**
 * A condition grouping expression is not valid.
 */
public class ExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExpressionException(String message) {
		super(message);
	}

	/**
	 * The cause keeps the original parser error behind the message.
	 */
	public ExpressionException(String message, Throwable cause) {
		super(message, cause);
	}
}
