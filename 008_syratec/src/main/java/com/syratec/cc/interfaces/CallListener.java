/*
 * Callback through which a Call reports that it was disconnected.
 */
package com.syratec.cc.interfaces;

public interface CallListener {
	public void onDisconnected(Call call);
}
