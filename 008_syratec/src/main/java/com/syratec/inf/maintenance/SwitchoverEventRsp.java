/*
 * Mutable failure flag that starts unset; fail() sets it, and nothing resets it.
 */
package com.syratec.inf.maintenance;

public class SwitchoverEventRsp {

	private boolean failed = false;
	
	public void fail() {
		this.failed = true;
	}

	boolean isFailed() {
		return failed;
	}
}
