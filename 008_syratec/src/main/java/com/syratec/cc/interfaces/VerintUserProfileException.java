package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.UserKeyValue;
import java.util.Map;

/**
 * Users of the profile cannot be updated in the recorder integration.
 */
public class VerintUserProfileException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Map<UserKeyValue, String> errors;

	/**
	 * @param errors error text by user
	 */
	public VerintUserProfileException(Map<UserKeyValue, String> errors) {
		// errors must not be null. The message gives only the count, for example "Recorder update
		// failed for 2 user(s)". The texts are in getErrors.
		super("Recorder update failed for " + errors.size() + " user(s)");
		this.errors = errors;
	}

	public Map<UserKeyValue, String> getErrors() {
		return errors;
	}
}
