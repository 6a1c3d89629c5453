/*
 * Describes a PLAY media operation: the file to play and an optional start offset, on top of the
 * digit-ending settings that MediaParams keeps.
 */
package com.syratec.telecom;

/**
 * Play a file, from an offset (ms) into it.
 */
public class PlayParams extends MediaParams {

    private static final long serialVersionUID = 1L;

    private String filename;
    private long fileOffset;

    public PlayParams() {
        this(null);
    }

    /** Plays the whole file; no digit ends it. */
    public PlayParams(String filename) {
        this(filename, -1, VoiceChannel.IGNORE_TERM_DIGITS, false);
    }

    public PlayParams(String filename, int maxDigits, char[] termDigits, boolean clearDigitBuffer) {
        super(Type.PLAY, maxDigits, termDigits, clearDigitBuffer);
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFileOffset(long fileOffset) {
        this.fileOffset = fileOffset;
    }

    @Override
    public String toString() {
        // The offset is shown only when above zero, so the default of 0 adds nothing, while an
        // offset of 1500 adds " from 1500".
        return super.toString() + " " + filename + (fileOffset > 0 ? " from " + fileOffset : "");
    }
}
