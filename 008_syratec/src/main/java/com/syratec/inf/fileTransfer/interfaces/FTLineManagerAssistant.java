/*
 * Declares what a connection line manager relies on: it can open an FTConnection from credentials
 * and a connection config, queue a RequestForConnection, and hand a line back by passing the
 * FTLineManager itself. It can also read the queue length and the shutdown flag, and get the
 * FTAssistant.
 */
package com.syratec.inf.fileTransfer.interfaces;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionConfig;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.core.interfaces.FTLineManager;
import com.syratec.inf.fileTransfer.core.interfaces.RequestForConnection;

public interface FTLineManagerAssistant {
    public FTConnection createConnection(final FTCredentials ftCredentials, final FTConnectionConfig ftConnectionConfig);

    public void addRequestForConnection(final RequestForConnection requestForConnection);

    public void releaseConnection(final FTLineManager ftLineManager);

    public int getNumberOfRequestsInQueue();

    public boolean isShutdown();

    public FTAssistant getAssistant();
}
