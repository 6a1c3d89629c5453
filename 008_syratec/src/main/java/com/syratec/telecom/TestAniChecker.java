/*
 * Contract for deciding whether a caller number (ANI) is a test number.
 */
package com.syratec.telecom;

public interface TestAniChecker 
{	
	static public final String RCSID = "$Id$";
	public boolean isTestAni(String ani);
}
