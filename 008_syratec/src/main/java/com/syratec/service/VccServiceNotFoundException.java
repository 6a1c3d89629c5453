package com.syratec.service;

/**
 * No VCC service of that name is registered, or it is not running.
 */
public class VccServiceNotFoundException extends VccServiceException {

	private static final long serialVersionUID = 1L;

	/**
	 * A VccServiceException, so callers catching that catch this too.
	 */
	public VccServiceNotFoundException(String message) {
		super(message);
	}
}
