package com.syratec.cc.ui.common.mediaFile;

import java.io.File;
import java.io.IOException;

/** A file sent to or taken from the server a block at a time, with its progress. */
public interface MediaFileUI {

    /** Sends the file; ends early (InterruptedException) when cancelled. */
    void upload(File file) throws IOException, InterruptedException;

    /** How much is done (0 to 1). */
    double getProgress();

    /** Stops the transfer at the next block. */
    void cancel();
}
