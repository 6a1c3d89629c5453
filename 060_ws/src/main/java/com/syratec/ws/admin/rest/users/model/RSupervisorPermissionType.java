package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * The permissions of the supervisor role. Each is the index of its flag in the user's flags; an inverse
 * permission is granted when its flag is clear. Index 0: the permission is not held in a flag.
 */
public enum RSupervisorPermissionType implements DomainConvertable<Integer> {
    /**
     * Not in flag order (166 comes before 165). Map by flagIndex, never by ordinal().
     */
    CAN_RUN_WEB_SUPERVISOR(166),
    CAN_RUN_JAVA_SUPERVISOR(165),
    CAN_VIEW_USERS_DATA(25),
    CAN_VIEW_AGENTS_DATA(26),
    CAN_EDIT_AGENT_SKILLS(62),
    CAN_REVIEW_VOICE_RECORDINGS(61),
    CAN_SILENT_MONITOR(31),
    CAN_BARGE_IN_MONITOR(56),
    CAN_WHISPER_MONITOR(57),
    CAN_MONITOR_IDLE_AGENTS(173),
    CAN_SILENT_MONITOR_CHATS(175),
    CAN_MONITOR_MANUAL_CALLS(197),
    CAN_VIEW_STATIONS_DATA(27),
    CAN_VIEW_INTERNAL_MESSAGES_DATA(28),
    CAN_VIEW_CAMPAIGNS_DATA(29),
    CAN_START_CAMPAIGNS(138),
    CAN_STOP_CAMPAIGNS(139),
    CAN_RESET_CAMPAIGNS(140),
    CAN_RESET_DISPOSITIONS(141),
    CAN_RESET_LIST_POSITION(142),
    CAN_RESET_ABANDON_CALL_RATE(143),
    CAN_VIEW_TEXT_DATA(145),
    /**
     * Inverse, like 54, 127 and 178: granted while the flag is clear and refused once it is set.
     */
    CAN_VIEW_SKILLS_DATA(48, true),
    CAN_VIEW_AGENT_GROUPS_DATA(60),
    CAN_ACCESS_DASHBOARD(30),
    CAN_VIEW_BILLING_INFO(54, true),
    CAN_CHANGE_DATA_FIELDS(127, true),
    CAN_MANAGE_COMPLIANCE_DATA(178, true),
    CAN_MONITOR_EMAILS(179),
    CAN_TRANSFER_EMAILS(180),
    CAN_CHANGE_DISPLAY_LANGUAGE(171),
    /** NICE integration for the role: held in the user's NICE features. */
    NICE_ENABLED(0);

    /**
     * The index into the user's flags. It is 0 only for NICE_ENABLED, which is held in the NICE
     * features instead.
     */
    private final int flagIndex;
    private final boolean inverse;

    RSupervisorPermissionType(int flagIndex) {
        this(flagIndex, false);
    }

    RSupervisorPermissionType(int flagIndex, boolean inverse) {
        this.flagIndex = flagIndex;
        this.inverse = inverse;
    }

    /** The index of the permission's flag in the user's flags. */
    @Override
    public Integer toDomain() {
        // A 0 result means there is no flag. Callers must not read flag 0 for NICE_ENABLED.
        return flagIndex;
    }

    public boolean isInverse() {
        return inverse;
    }
}
