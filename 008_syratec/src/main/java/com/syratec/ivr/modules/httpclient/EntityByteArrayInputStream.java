package com.syratec.ivr.modules.httpclient;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * A request body held in memory; a client can take its bytes at once instead of reading the
 * stream.
 */
public class EntityByteArrayInputStream extends ByteArrayInputStream {

    public EntityByteArrayInputStream(byte[] bytes) {
        super(bytes);
    }

    /**
     * A copy of the whole body, whatever has been read from the stream.
     */
    public byte[] getBytes() {
        // Copies the first count bytes of the buffer. Reads from the stream change only its
        // position, and the caller cannot alter the stream's buffer.
        return Arrays.copyOf(buf, count);
    }
}
