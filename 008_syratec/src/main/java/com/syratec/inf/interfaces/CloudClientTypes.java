/*
 * Three long constants with values 0, 1 and 2; the private constructor keeps the class from being
 * instantiated.
 */
package com.syratec.inf.interfaces;

public class CloudClientTypes
{
	public static final long VCC = 0;
	public static final long FDM = 1;
	public static final long SCC = 2;
	
	private CloudClientTypes()
	{
		// Hidden
	}
}
