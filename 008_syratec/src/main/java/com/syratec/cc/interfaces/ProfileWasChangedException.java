package com.syratec.cc.interfaces;

/**
 * Changing the user profile of the user is not allowed here.
 */
public class ProfileWasChangedException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String oldProfile;
	private final String newProfile;

	/**
	 * @param oldProfile name of the profile before, null when there was none
	 * @param newProfile name of the profile asked for, null when it is removed
	 */
	public ProfileWasChangedException(String oldProfile, String newProfile) {
		// A null profile shows as "null" in the message, since string concatenation prints null
		// references that way.
		super("User profile can't be changed from " + oldProfile + " to " + newProfile);
		this.oldProfile = oldProfile;
		this.newProfile = newProfile;
	}

	public String getOldProfile() {
		return oldProfile;
	}

	public String getNewProfile() {
		return newProfile;
	}
}
