package com.syratec.cc.ui.common.vm;

import com.syratec.cc.interfaces.RecordingValue;

import java.io.File;
import java.io.IOException;

/** Helpers for voicemails and recordings played on the desktop. */
public final class VMUtils {

    private VMUtils() {
    }

    /**
     * A new empty temporary file for the recording, named after its id and ending in the
     * extension (with or without its dot; none gives ".tmp"); it is deleted when the desktop
     * exits.
     */
    public static File createTempRecordingFile(RecordingValue recording, String extension) throws IOException {
        String suffix = extension == null || extension.isEmpty() ? ".tmp"
                : (extension.startsWith(".") ? extension : "." + extension);
        // For id 42 and extension "wav" this gives a name like recording42_<random digits>.wav.
        // The prefix always has at least the three characters createTempFile requires.
        File file = File.createTempFile("recording" + recording.getId() + "_", suffix);
        file.deleteOnExit();
        return file;
    }
}
