package com.syratec.telecom.ac;

/**
 * Names and register types of the channel types of a board: 1 PSTN, 2 DSP (IVR), 3 RTP,
 * 4 conference.
 */
public final class ACUtils {

    /**
     * These values also serve as the register types; see getChannelRegisterType.
     */
    public static final int PSTN = 1;
    public static final int DSP = 2;
    public static final int RTP = 3;
    public static final int CONFERENCE = 4;

    private ACUtils() {
    }

    public static String channelTypeToString(int type) {
        switch (type) {
            case PSTN:
                return "PSTN";
            case DSP:
                return "DSP";
            case RTP:
                return "RTP";
            case CONFERENCE:
                return "conference";
            default:
                // Any other value is named with its number, e.g. 7 gives "unknown(7)", so logging
                // never fails on a bad type.
                return "unknown(" + type + ")";
        }
    }

    /** The type a channel of the mode is registered with: the mode itself. */
    public static int getChannelRegisterType(int mode) {
        return mode;
    }
}
