/*
 * Common contract of the FTP and S3 upload clients: connection lifecycle, existence checks,
 * removal, optional rename, stream upload returning a long, a display URL, an attempt counter and
 * a liveness check.
 */
package com.syratec.filetransfer.common;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface FileTransferClient extends Closeable {
    void close() throws IOException;

    void disconnect();

    Long getDestinationId();

    boolean exists(String remote) throws IOException;

    void remove(String remote) throws IOException;

    /**
     * Callers should check this before rename(); the S3 client returns false and throws on rename.
     */
    boolean hasRename();

    boolean rename(String from, String to) throws IOException;

    long transferFile(InputStream is, String remote) throws IOException;

    long transferFile(InputStream is, String remote, ProgressListener progressListener) throws IOException;

    String getUrl();

    long getAttemptNo();

    void setAttemptNo(long attemptNo);

    boolean ping();
}
