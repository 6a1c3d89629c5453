/*
 * Gives a line manager one object for everything it needs. Connections come from the assistant and
 * are configured before they are returned. Queued requests for permission to connect, releases,
 * the queue length and the shutdown state all go to the connections manager. That manager is
 * passed in, so its state is shared with whoever created it. This class holds nothing besides
 * those two references.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionConfig;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionsManagerImpl;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.core.interfaces.FTLineManager;
import com.syratec.inf.fileTransfer.core.interfaces.RequestForConnection;
import com.syratec.inf.fileTransfer.interfaces.FTLineManagerAssistant;

/**
 * Serves a line manager: connections come from the assistant, permissions to open them from the
 * connections manager.
 */
public class FTLineManagerAssistantImpl implements FTLineManagerAssistant {

	private final FTAssistant assistant;
	private final FTConnectionsManagerImpl connectionsManager;

	public FTLineManagerAssistantImpl(FTAssistant assistant, FTConnectionsManagerImpl connectionsManager) {
		this.assistant = assistant;
		this.connectionsManager = connectionsManager;
	}

	@Override
	public FTConnection createConnection(final FTCredentials ftCredentials, final FTConnectionConfig ftConnectionConfig) {
		FTConnection connection = assistant.getConnection(ftCredentials);
		// The assistant may return no connection for the credentials; then null is returned
		// unconfigured, and callers must check for it.
		if (connection != null) {
			connection.configure(ftConnectionConfig);
		}
		return connection;
	}

	@Override
	public void addRequestForConnection(final RequestForConnection requestForConnection) {
		connectionsManager.addRequestForConnection(requestForConnection);
	}

	@Override
	public void releaseConnection(final FTLineManager ftLineManager) {
		// The line manager itself, not a connection, is handed back to the connections manager.
		connectionsManager.releaseConnection(ftLineManager);
	}

	@Override
	public int getNumberOfRequestsInQueue() {
		// Counts the requests waiting in the connections manager.
		return connectionsManager.getNumberOfRequests();
	}

	@Override
	public boolean isShutdown() {
		return connectionsManager.isShutdown();
	}

	@Override
	public FTAssistant getAssistant() {
		return assistant;
	}
}
