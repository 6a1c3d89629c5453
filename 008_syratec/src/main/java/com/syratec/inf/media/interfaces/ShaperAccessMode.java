/*
 * Access modes passed to changePolicy when a shaper's bandwidth policy changes.
 */
package com.syratec.inf.media.interfaces;

public enum ShaperAccessMode {
	UNDEFINED,
	STOP,
	REGULAR,
	REQUEST
}
