/*
 * Contract for handing out pooled client connections per destination, either any connection or
 * specifically an idle one, and for taking them back after use.
 */
package com.syratec.filetransfer.common;

import com.syratec.inf.interfaces.FTPDestinationValue;

import java.io.IOException;

public interface ConnectionPool {

    public PooledClientConnection getConnection(FTPDestinationValue ftpDestinationValue) throws IOException;

    public PooledClientConnection getIdleConnection(FTPDestinationValue ftpDestinationValue) throws IOException;

    public void returnConnection(PooledClientConnection conn);
}
