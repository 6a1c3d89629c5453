/*
 * Holds list-state bit constants; IS_RESET_FLAG is the single bit 4, value 16.
 */
package com.syratec.cc.interfaces;

public interface PDListStateAttributes {

	public static final int IS_RESET_FLAG = 1 << 4;
}
