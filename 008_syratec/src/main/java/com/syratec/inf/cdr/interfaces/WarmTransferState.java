package com.syratec.inf.cdr.interfaces;

/**
 * State of a participant during a warm transfer: its time counts as usual, or is paused while
 * the transfer is set up.
 */
public enum WarmTransferState {
	NORMAL,
	TEMPORARY_PAUSED
}
