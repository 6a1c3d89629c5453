/*
 * Lists the categories that transcript field definitions are grouped under, each with a display
 * label; the data source here uses only TIME and TEXT_INTERACTION.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

public enum TranscriptFieldGroup {
    ACD("ACD"),
    AGENT("Agent"),
    BRANCH("Branch"),
    CALL_SEGMENT("Call Segment"),
    CALLS("Calls"),
    VISUAL("Visual Media"),
    CALLS_STATISTICS("Call Statistics"),
    CONTACT("Contact"),
    DIALER("Dialer"),
    DNC("DNC"),
    IVR("IVR"),
    LIST_RECORD("List Record"),
    LIST_DETAILS("List Detail"),
    MODULE("Module"),
    STATE("State"),
    STATE_STATISTICS("State Statistics"),
    TIME("Time"),
    VOICEMAILS("Voicemails"),
    WORKSHEET("Worksheet"),
    SYSTEM_NOTICE("System Notice"),
    DISPOSITION("Disposition"),
    CAMPAIGN_STATUS("Campaign Status"),
    CUSTOM_CALL_FIELD("Call Variables"),
    SOCIAL("Social"),
    TEXT_INTERACTION("Text Interaction"),
    DNIS("DNIS"),
    PARTICIPANT("Call Participant"),
    ;

    /**
     * Set once by the constructor, for example "Call Variables" for CUSTOM_CALL_FIELD, and
     * returned by getDisplay.
     */
    private String display;

    TranscriptFieldGroup(String name) {
        this.display = name;
    }

    public String getDisplay() {
        return display;
    }

}
