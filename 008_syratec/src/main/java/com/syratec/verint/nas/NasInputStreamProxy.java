package com.syratec.verint.nas;

import com.syratec.storage.interfaces.NasConnection;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream read from a NAS connection: closing it closes the connection too.
 */
public class NasInputStreamProxy extends FilterInputStream {

    private final NasConnection connection;

    public NasInputStreamProxy(InputStream in, NasConnection connection) {
        super(in);
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        // The wrapped stream is closed first. The connection is closed in finally, so it is closed
        // even when that close throws.
        try {
            super.close();
        } finally {
            connection.close();
        }
    }
}
