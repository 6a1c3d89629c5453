package com.syratec.inf.dbtablewasher;

/**
 * The kinds of cleanup the database table washer runs: removal of deleted dialing lists' rows and
 * of static text-to-speech prompts no longer used.
 */
public enum CleanupTaskType {
    DIALING_LIST("Dialing list"),
    STATIC_TTS_PROMPT("Static TTS prompt");

    /**
     * The text shown in logs. This is distinct from name(), which gives the constant's identifier,
     * e.g. DIALING_LIST.
     */
    private final String name;

    private CleanupTaskType(String name) {
        this.name = name;
    }

    /**
     * The name shown in the logs.
     */
    public String getName() {
        return name;
    }
}
