/*
 * Holds the charset suffix string shared by dataset table names.
 */
package com.syratec.cc.geo.data;

public class CharsetConstants {
	public static final String LATIN1 = "latin1";
}
