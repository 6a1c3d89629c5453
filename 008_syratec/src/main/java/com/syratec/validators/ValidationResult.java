package com.syratec.validators;

import java.io.Serializable;

/**
 * Outcome of a content check: valid, or why not and where (1-based row and column, when known).
 */
public class ValidationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum ErrorCause {
		/** The content is not well formed. */
		BAD_FORMAT,
		/** The content uses a construct that is not allowed (e.g. a DOCTYPE or entity declaration). */
		ELEMENT_IS_NOT_ALLOWED
	}

	/**
	 * Shared by every valid result; validity means a null errorCause.
	 */
	private static final ValidationResult VALID = new ValidationResult(null, null, null, null);

	private final ErrorCause errorCause;
	private final String errorMessage;
	/**
	 * Row and column are 1-based, or null when no position is known.
	 */
	private final Integer row;
	private final Integer col;

	private ValidationResult(ErrorCause errorCause, String errorMessage, Integer row, Integer col) {
		this.errorCause = errorCause;
		this.errorMessage = errorMessage;
		this.row = row;
		this.col = col;
	}

	public static ValidationResult valid() {
		return VALID;
	}

	/**
	 * A null errorCause would make the result count as valid.
	 */
	public static ValidationResult invalid(ErrorCause errorCause, String errorMessage, Integer row, Integer col) {
		return new ValidationResult(errorCause, errorMessage, row, col);
	}

	public boolean isValid() {
		return errorCause == null;
	}

	public ErrorCause getErrorCause() {
		return errorCause;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Integer getRow() {
		return row;
	}

	public Integer getCol() {
		return col;
	}

	@Override
	public String toString() {
		// An unknown position prints as "null:null".
		return isValid() ? "valid" : errorCause + " at " + row + ":" + col + ": " + errorMessage;
	}
}
