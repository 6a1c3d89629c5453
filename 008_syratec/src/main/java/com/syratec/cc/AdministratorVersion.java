/*
 * Reports the administrator build version as a fixed string held in a static field.
 */
package com.syratec.cc;

public class AdministratorVersion {

	private static String BUILD_DOMAIN_ADMIN = "1.4045.0";
	
	public static String getVersion() {
		return BUILD_DOMAIN_ADMIN;
	}
}
