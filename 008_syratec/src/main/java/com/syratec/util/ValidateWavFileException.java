package com.syratec.util;

/**
 * A file is not a WAVE file of the kind required.
 */
public class ValidateWavFileException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Why the file was refused. */
	public enum Cause {
		NOT_FOUND,
		NOT_WAV,
		NO_PCM,
		NO_SIXTEEN_BIT,
		NO_11_KHZ,
		NOT_MONO,
		CORRUPTED,
		FAILED
	}

	/**
	 * Every constructor starts the message with the cause's name; the last one adds ": " and the
	 * text.
	 */
	public ValidateWavFileException(Cause cause) {
		super(cause.name());
	}

	public ValidateWavFileException(Cause cause, Throwable throwable) {
		super(cause.name(), throwable);
	}

	public ValidateWavFileException(String message, Cause cause) {
		super(cause.name() + ": " + message);
	}
}
