/*
 * Checked exception the audio players throw when a file cannot be opened, keeping the underlying
 * failure as its cause.
 */
package com.syratec.ui;

public class AudioPlayerException extends Exception {

    private static final long serialVersionUID = 3454476134745736608L;

    public AudioPlayerException(String msg) {
        super(msg);
    }

    public AudioPlayerException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
