package com.syratec.inf.interfaces;

/**
 * Bit flags for the SipEntity class
 */
public interface SipEntityFlags extends InfFlags {
	/**
	 * Bit 4, value 16; lower bits may already be used by InfFlags, so new flags must not reuse
	 * them.
	 */
	public static final int IN_POP = 1 << 4;

}
