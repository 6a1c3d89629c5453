/*
 * An HaException subtype for detected software version conflicts; its four constructors pass
 * straight to HaException's matching ones, and only toString differs.
 */
package com.syratec.ha;

public class HaVersionException extends HaException {

	private static final long serialVersionUID = 6859699044663689103L;

	private static final String RCSID = "$Id: //mainstream/mainframe/zion/source/java/com/syratec/ha/BackupGroupProcessor.java#1 $";


	public HaVersionException() {
		super();
	}

	/**
	 * @see HaException#HaException(String)
	 */
	public HaVersionException(String message) {
		super(message);
	}

	/**
	 * @see HaException#HaException(Throwable)
	 */
	public HaVersionException(Throwable cause) {
		super(cause);
	}


	/**
	 * @see HaException#HaException(String, Throwable)
	 */
	public HaVersionException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String toString() {
		// Puts a fixed sentence in front of HaException's own toString text, so every rendering of
		// the exception starts the same way.
		return "Software version interference was detected. " + super.toString();
	}

}
