/*
 * Lifecycle control for a CTI connection; getState reports its CtiConnectionState.
 */
package com.syratec.nice.cti;

public interface CtiConnector {

	CtiConnectionState getState();

	void establish() throws IllegalStateException;

	void terminate();

	void shutdown();

}
