/*
 * A named event attribute whose value is always held as a string.
 */
package com.syratec.inf.analytics.event;

/**
 * Event attribute.
 * 
 *
 */

public interface Attribute {

	String getName();

	String getValue();
}
