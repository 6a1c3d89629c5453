package com.syratec.inf.analytics.event;

/**
 * Represents version with major and minor numbers 
 * 
 *
 */
public interface Version {

	/**
	 * Major number
	 * @return number
	 */
	int major();

	/**
	 * Minor number
	 * @return number
	 */
	int minor();

	/**
	 * Text representation in the format: major.minor
	 */
	String toString();
}
