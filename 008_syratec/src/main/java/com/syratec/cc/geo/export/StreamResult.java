/*
 * Wraps an InputStream in a serializable holder around a RemoteInputStream. fromStream wraps local
 * data in a RemoteInputStreamImpl with a fixed block size, and getStream reads it back through a
 * RemoteInputStreamClient.
 */
package com.syratec.cc.geo.export;

import com.syratec.inf.report.interfaces.RemoteInputStream;
import com.syratec.inf.report.server.RemoteInputStreamClient;
import com.syratec.inf.report.server.RemoteInputStreamImpl;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class StreamResult implements Serializable {
    /**
     * The block size is 32 * 1024 = 32768 bytes.
     */
    private static final int REMOTE_STREAM_BLOCK_SIZE = 32 * 1024;
    private static final long serialVersionUID = -6511785204284323781L;
    private RemoteInputStream stream;

    public StreamResult(final RemoteInputStream stream) {

        // A null stream fails at once with NullPointerException.
        this.stream = Preconditions.checkNotNull(stream);
    }

    public static StreamResult fromStream(final InputStream stream) throws IOException {
        return new StreamResult(new RemoteInputStreamImpl(stream, REMOTE_STREAM_BLOCK_SIZE));

    }
    public InputStream getStream()  {
        // Each call creates a new client over the same underlying remote stream.
        return new RemoteInputStreamClient(stream);
    }
}
