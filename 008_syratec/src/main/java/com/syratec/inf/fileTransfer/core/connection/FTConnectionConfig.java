/*
 * Holds the timeouts and the per-line and per-connection limits that a file-transfer connection
 * works under, each starting from a TransferConstants value and changeable through final setters.
 * FTConnectionCommonImpl starts with a fresh instance of its own and swaps it for another through
 * configure().
 */
package com.syratec.inf.fileTransfer.core.connection;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.upload.interfaces.TransferConstants;

/**
 * This object holds all the configuration data that is necessary for 
 * every connection.
 */
public class FTConnectionConfig {

    /**
     * Defaults are taken from TransferConstants
     */
    private long connectTimeout = TransferConstants.connectTimeout.intValue();
    /**
     * These two values, like connectTimeout, are read through intValue(), so they are cut to the
     * int range before being widened to long.
     */
    private long wholeConnectTimeout =  TransferConstants.wholeConnectTimeout.intValue();
    private long commandTimeout =  TransferConstants.commandTimeout.intValue();
    private long transferStallTimeout =  TransferConstants.transferStallTimeout;
    private int maxConnectionsPerLine= TransferConstants.maxConnectionsPerLine;
    private int maxFilesPerConnection = TransferConstants.maxFilesPerConnection;
    
    /**
     * Built once when the class loads, with the same field defaults as any new instance.
     */
    private final static FTConnectionConfig defaultConnectionConfig = new FTConnectionConfig();

    /**
     * just returns some good settings which may be used
     * as default.
     * @return the shared default configuration
     */
    public final static FTConnectionConfig getDefaultConnectionConfig () {
        // Returns the same object on every call, so a setter called on it changes what every later
        // caller sees.
        return defaultConnectionConfig;
    }
    
    /**
     * Leaves every field at its TransferConstants default.
     */
    public FTConnectionConfig() {
    }

    public final int getMaxFilesPerConnection() {
        return maxFilesPerConnection;
    }

    public final void setMaxFilesPerConnection(int maxFilesPerConnection) {
        this.maxFilesPerConnection = maxFilesPerConnection;
    }

    public final long getConnectTimeout() {
        return connectTimeout;
    }

    public final void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public final long getWholeConnectTimeout() {
        return wholeConnectTimeout;
    }

    public final void setWholeConnectTimeout(long wholeConnectTimeout) {
        this.wholeConnectTimeout = wholeConnectTimeout;
    }

    public final long getCommandTimeout() {
        return commandTimeout;
    }

    public final void setCommandTimeout(long commandTimeout) {
        this.commandTimeout = commandTimeout;
    }

    public final long getTransferStallTimeout() {
        return transferStallTimeout;
    }

    public final void setTransferStallTimeout(long transferStallTimeout) {
        this.transferStallTimeout = transferStallTimeout;
    }

    /**
     * The credential is not read, so the same value comes back for any credential, null included.
     */
    public final int getMaxConnectionsPerLine(FTCredentials credential) {
        return maxConnectionsPerLine;
    }

    public final void setMaxConnectionsPerLine(final int maxConnectionsPerLine) {
        this.maxConnectionsPerLine = maxConnectionsPerLine;
    }
}
