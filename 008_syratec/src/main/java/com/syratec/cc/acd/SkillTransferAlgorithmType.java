package com.syratec.cc.acd;

/**
 * Algorithms that choose among the ready agents of a skill. The byte code is what the campaign
 * stores in the database.
 */
public enum SkillTransferAlgorithmType {
    /**
     * Codes are stored per campaign, so changing one reinterprets stored campaigns. Only
     * MinCallsHandled and MinHandleTime gather time window statistics.
     */
    LongestReadyTime((byte) 0, false),
    RoundRobin((byte) 1, false),
    MinCallsHandled((byte) 2, true),
    MinHandleTime((byte) 3, true),
    LongestReadyTimeExcludeMC((byte) 4, false);

    private final byte dbStoreValue;
    private final boolean timeWindow;

    SkillTransferAlgorithmType(byte dbStoreValue, boolean timeWindow) {
        this.dbStoreValue = dbStoreValue;
        this.timeWindow = timeWindow;
    }

    public byte getDbStoreValue() {
        return dbStoreValue;
    }

    /**
     * @return true when the algorithm ranks agents by statistics gathered over a time window
     */
    public boolean isTimeWindow() {
        return timeWindow;
    }

    /**
     * An unknown code gives the default algorithm, LongestReadyTime.
     */
    public static SkillTransferAlgorithmType ofDbValue(byte dbValue) {
        for (SkillTransferAlgorithmType type : values()) {
            if (type.dbStoreValue == dbValue) {
                return type;
            }
        }
        // An unknown code, e.g. 5, gives LongestReadyTime without an error.
        return LongestReadyTime;
    }
}
