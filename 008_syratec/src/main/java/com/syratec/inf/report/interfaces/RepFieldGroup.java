package com.syratec.inf.report.interfaces;

import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptFieldGroup;

/**
 * Groups that report field definitions are filed under. A group that TranscriptFieldGroup also
 * names shows as that transcript group does; the report-only groups give their display text.
 */
public enum RepFieldGroup {
    ACD, AGENT, BRANCH, CALL_SEGMENT, CALLS, VISUAL, CALLS_STATISTICS, CONTACT, DNC, IVR, LIST_RECORD,
    LIST_DETAILS, MODULE, STATE, STATE_STATISTICS, TIME, VOICEMAILS, WORKSHEET, SYSTEM_NOTICE,
    DISPOSITION, CAMPAIGN_STATUS, CUSTOM_CALL_FIELD, SOCIAL, TEXT_INTERACTION, DNIS, PARTICIPANT,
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

    RepFieldGroup() {
        // Every constant declared without display text needs a TranscriptFieldGroup constant of
        // the same name. Otherwise valueOf throws and the whole enum fails to load.
        this.display = TranscriptFieldGroup.valueOf(name()).getDisplay();
    }

    RepFieldGroup(String name) {
        // A report-only group shows this text as given, with no transcript lookup.
        this.display = name;
    }

    public String getDisplay() {
        return display;
    }

}
