package com.syratec.inf.report.interfaces;

/**
 * Groups that report field definitions are filed under.
 */
public enum RepFieldGroup {
    ACD("ACD"),
    AGENT("Agent"),
    BRANCH("Branch"),
    CALL_SEGMENT("Call Segment"),
    CALLS("Calls"),
    VISUAL("Visual Media"),
    CALLS_STATISTICS("Call Statistics"),
    CONTACT("Contact"),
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
    INTERACTIONS("Interactions"),
    RECORDING("Recording"),
    RECORDING_UPLOAD("Recording Upload"),
    TEXT_STATISTICS("Text Statistics"),
    ;

    /**
     * Display text that getDisplay returns. It is separate from the constant name, so renaming a
     * constant does not change what is shown.
     */
    private String display;

    RepFieldGroup(String name) {
        this.display = name;
    }

    public String getDisplay() {
        return display;
    }

}
