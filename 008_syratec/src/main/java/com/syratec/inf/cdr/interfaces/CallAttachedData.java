package com.syratec.inf.cdr.interfaces;

/**
 * Keys of the data that a session carries along with the call.
 */
public enum CallAttachedData {
	AMP_FIELDS,
	DIALED_RECORD_INFO,
	RECORDING_LIST
}
