package com.syratec.inf.media.interfaces;

import java.io.IOException;

/**
 * Reading or writing a file through a remote block file failed on the side that holds the file.
 */
public class RemoteFileException extends IOException {

    private static final long serialVersionUID = 1L;

    public RemoteFileException(IOException cause) {
        // Keeps the cause's message so the failure reads the same on this side. The cause must not
        // be null.
        super(cause.getMessage(), cause);
    }
}
