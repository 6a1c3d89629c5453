package com.syratec.inf.recordings;

import com.syratec.inf.interfaces.PropUtil;

/**
 * Settings of the cleanup of old recordings: whether the folder of a removed recording file is
 * removed too once empty, and how old a recording must be before its folder is (so folders still
 * being written to are kept). Both are system properties.
 */
public final class RecordingCleanupService {

    public static final String DELETE_EMPTY_DIRS_PROPERTY = "vcc.recordings.cleanup.deleteEmptyDirs";
    public static final String DELETE_EMPTY_DIRS_DELAY_PROPERTY = "vcc.recordings.cleanup.deleteEmptyDirsDelayMs";

    /** One day. */
    public static final long DEFAULT_DELETE_EMPTY_DIRS_DELAY_MS = 24L * 60 * 60 * 1000;

    private RecordingCleanupService() {
    }

    public static boolean isDeleteEmptyDirs() {
        // Empty folders are removed unless the property is set to false.
        return PropUtil.getSystemPropertyBoolean(DELETE_EMPTY_DIRS_PROPERTY, true);
    }

    public static long deleteEmptyDirsDelayMs() {
        // The default is 86,400,000 ms (24 × 60 × 60 × 1000).
        return PropUtil.getSystemPropertyLong(DELETE_EMPTY_DIRS_DELAY_PROPERTY, DEFAULT_DELETE_EMPTY_DIRS_DELAY_MS);
    }
}
