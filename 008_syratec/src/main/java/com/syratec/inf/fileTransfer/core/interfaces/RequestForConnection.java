/*
 * Declares a connection request carrying a Priority and a line manager, answered by
 * allowConnection or denyConnection.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import com.syratec.inf.fileTransfer.common.Priority;

public interface RequestForConnection {
	Priority getPriority();
	void allowConnection();
	void denyConnection();
	FTLineManager getLineManager();
}
