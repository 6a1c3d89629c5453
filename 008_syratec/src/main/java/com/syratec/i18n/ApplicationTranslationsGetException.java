package com.syratec.i18n;

/**
 * The translations of an application could not be had.
 */
public class ApplicationTranslationsGetException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum ReasonCode {
		/** No translations file for the application and locale. */
		RESOURCE_NOT_FOUND,
		/** The translations file could not be read or parsed. */
		FAILED_TO_READ_TRANSLATIONS_FILE,
		/** The translations file has not the expected content. */
		INCORRECT_FILE_FORMAT
	}

	private final ReasonCode reasonCode;

	public ApplicationTranslationsGetException(ReasonCode reasonCode) {
		// The message is the reason name, so logs show the code.
		super(reasonCode.name());
		this.reasonCode = reasonCode;
	}

	/** @param resource the resource that was not found */
	public ApplicationTranslationsGetException(ReasonCode reasonCode, String resource) {
		// Message joins reason and resource: a missing "x" gives "RESOURCE_NOT_FOUND: x".
		super(reasonCode.name() + ": " + resource);
		this.reasonCode = reasonCode;
	}

	public ApplicationTranslationsGetException(ReasonCode reasonCode, Throwable cause) {
		// Keeps the read or parse failure as cause.
		super(reasonCode.name(), cause);
		this.reasonCode = reasonCode;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}
}
