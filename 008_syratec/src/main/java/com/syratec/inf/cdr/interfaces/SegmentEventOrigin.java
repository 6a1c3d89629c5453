package com.syratec.inf.cdr.interfaces;

/**
 * Which end of a session segment an event stands for.
 */
public enum SegmentEventOrigin {
	START_EVENT,
	END_EVENT,
	/**
	 * For events that neither start nor end a segment.
	 */
	OTHER_EVENT
}
