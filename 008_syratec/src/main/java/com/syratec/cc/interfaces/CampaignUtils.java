package com.syratec.cc.interfaces;

/**
 * Texts of campaign values for messages and logs.
 */
public final class CampaignUtils {

    /**
     * Only static methods; the class is not meant to be instantiated.
     */
    private CampaignUtils() {
    }

    /**
     * The name of a campaign state: 0 not running, 1 running, 2 stopping, 3 starting, 4
     * resetting; "UNKNOWN" for any other number.
     */
    public static String translateStateString(int state) {
        // A state number with no case here is shown as "UNKNOWN", so a new state needs a new case.
        switch (state) {
            case 0:
                return "Not Running";
            case 1:
                return "Running";
            case 2:
                return "Stopping";
            case 3:
                return "Starting";
            case 4:
                return "Resetting";
            default:
                return "UNKNOWN";
        }
    }
}
