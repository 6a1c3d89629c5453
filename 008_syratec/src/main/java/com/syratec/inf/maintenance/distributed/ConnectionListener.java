/*
 * Callback run when a monitored connection is judged lost.
 */
package com.syratec.inf.maintenance.distributed;

public interface ConnectionListener {
	void onConnectionDropped();
}
