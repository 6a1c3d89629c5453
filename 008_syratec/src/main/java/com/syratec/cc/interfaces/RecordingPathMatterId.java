package com.syratec.cc.interfaces;

/**
 * Parts a recording file path (or a condition on recordings) can be built of: a directory
 * separator, constant text, properties of the recording, of its call and of the contact's CRM
 * record. The names are stored in export rules and path patterns.
 */
public enum RecordingPathMatterId {
    DirectoryDelimiter,
    Constant,
    Recording_Owner,
    Recording_Created_Date,
    Recording_Created_Time,
    Recording_Number,
    Recording_AgentName,
    Recording_SkillName,
    Recording_CampaignName,
    Recording_IVRModule,
    Recording__IVRModule,
    Recording_Length,
    Recording_SessionId,
    Call_GUID,
    Call_DispositionName,
    CRM_FirstName,
    CRM_LastName,
    CRM_Number1,
    CRM_Number2,
    CRM_Number3;

    /**
     * The name the part is stored under.
     */
    public String getName() {
        // Same text as name(), so a stored name must match a constant exactly. Renaming a constant
        // makes rules and patterns stored under the old name unreadable.
        return name();
    }
}
