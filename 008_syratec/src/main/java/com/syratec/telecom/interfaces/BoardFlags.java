/*
 * Named int constants for board flag values, fixed at compile time.
 */
package com.syratec.telecom.interfaces;

public interface BoardFlags {
	public static final int DISABLED = 0;
	public static final int ASYNC_INIT = 16;
	public static final int FORCE_TP_MODE = 17;
}
