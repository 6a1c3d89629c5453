package com.syratec.ivr.version;

/**
 * Versions of the stored IVR script format. A version number is the major version times 100 plus
 * the minor version: a script of an older major version is converted when it is read (and its old
 * data kept as a backup), one of an older minor version is converted in place.
 */
public final class IvrUpdatesHolder {

    /** The version of a script built from scratch (provisioned suites), before any conversion. */
    public static final int VERSION_INITIAL = 0;

    /** The format the server writes. */
    public static final int LATEST_VERSION = 1300;

    /**
     * A minor version must stay below 100, or it would spill into the major number.
     */
    private static final int MAJOR_STEP = 100;

    private IvrUpdatesHolder() {
    }

    /**
     * The major part of a version: 1300 and 1305 are both major version 13.
     */
    public static int getMajorVersion(int version) {
        // Integer division: 1299 gives 12.
        return version / MAJOR_STEP;
    }

    /**
     * The first version of the latest major version; scripts below it need the major conversion.
     */
    public static int getLastMajorVersion() {
        // With LATEST_VERSION 1300 this is 1300, so a script at 1299 needs the major conversion.
        return getMajorVersion(LATEST_VERSION) * MAJOR_STEP;
    }
}
