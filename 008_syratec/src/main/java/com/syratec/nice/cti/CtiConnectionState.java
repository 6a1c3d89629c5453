/*
 * Lifecycle states reported by CtiConnector.getState.
 */
package com.syratec.nice.cti;

public enum CtiConnectionState {

	IDLE,
	CONNECTING,
	CONNECTED,
	SHUTDOWN

}
