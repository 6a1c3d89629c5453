/*
 * IOException raised by WAVInputStream when two inputs differ in channel count; it carries the
 * larger of the two counts.
 */
package com.syratec.filetransfer.common;

import java.io.IOException;

public class WAVInputException extends IOException {
    private static final long serialVersionUID = 20210915155001L;

    private final int channels;

    public WAVInputException(String message, int channels) {
        super(message);
        this.channels = channels;
    }

    public int getChannels() {
        return channels;
    }
}
