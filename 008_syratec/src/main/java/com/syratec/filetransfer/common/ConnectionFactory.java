/*
 * Contract for opening a new pooled client connection to a given destination, which may fail with
 * an IOException.
 */
package com.syratec.filetransfer.common;

import com.syratec.inf.interfaces.FTPDestinationValue;

import java.io.IOException;

public interface ConnectionFactory {
    public PooledClientConnection createConnection(FTPDestinationValue ftpDestinationValue) throws IOException;
}
