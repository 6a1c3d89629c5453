/*
 * Wraps a stream that writes to a NAS connection so that closing the stream also closes that
 * connection.
 */
package com.syratec.verint.nas;

import com.syratec.storage.interfaces.NasConnection;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream written to a NAS connection: closing it closes the connection too.
 */
public class NasOutputStreamProxy extends FilterOutputStream {

    private final NasConnection connection;

    public NasOutputStreamProxy(OutputStream out, NasConnection connection) {
        super(out);
        this.connection = connection;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // FilterOutputStream's own block write sends one byte at a time; this hands the whole
        // range to the wrapped stream in one call.
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // Runs even when closing the stream throws, so the connection is released either way.
            connection.close();
        }
    }
}
