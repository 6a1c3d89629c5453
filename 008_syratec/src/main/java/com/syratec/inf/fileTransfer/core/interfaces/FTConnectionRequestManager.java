/*
 * Declares where RequestForConnection objects are added and where an FTLineManager releases its
 * connection.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

public interface FTConnectionRequestManager {
	void addRequestForConnection(RequestForConnection request);
	void releaseConnection(FTLineManager lineManager);
	int getNumberOfRequests();
	boolean isShutdown();
}
