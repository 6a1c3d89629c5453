/*
 * Holds two shared string key constants; the private constructor prevents instantiation.
 */
package com.syratec.freedom;

public final class FreedomConstants {
	public static final String SUPER_USER_ID = "superUserID";
	public static final String RECONNECT = "reconnect";

	private FreedomConstants(){}
}
