package com.syratec.telecom.ac.embeddedtest;

/**
 * Marker interface for test parameters.
 */
public interface ACTestParams
{
	
}
