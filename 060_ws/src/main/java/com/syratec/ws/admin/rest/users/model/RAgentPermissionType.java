package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * The permissions of the agent role. Each is the index of its flag in the user's flags; an inverse
 * permission is granted when its flag is clear. Index 0: the permission is not held in a flag.
 */
public enum RAgentPermissionType implements DomainConvertable<Integer> {
    CAN_RUN_JAVA_CLIENT(149),
    CAN_RUN_WEB_CLIENT(150),
    CAN_MAKE_CALLS_TO_SKILLS(101),
    CAN_MAKE_CALLS_TO_AGENTS(102),
    CAN_MAKE_CALLS_TO_EXTERNAL(103),
    CAN_MAKE_CALLS_TO_SPEED_DIAL(104),
    CAN_CREATE_CONFERENCE_WITH_AGENTS(94),
    CAN_CREATE_CONFERENCE_WITH_SKILLS(95),
    CAN_CREATE_CONFERENCE_WITH_CAMPAIGNS(99),
    CAN_CREATE_CONFERENCE_WITH_EXTERNAL(100),
    CAN_CREATE_CONFERENCE_WITH_SPEED_DIAL(106),
    CAN_TRANSFER_TO_AGENTS(92),
    CAN_TRANSFER_TO_SKILLS(93),
    CAN_TRANSFER_TO_CAMPAIGNS(97),
    CAN_TRANSFER_TO_EXTERNAL(98),
    CAN_TRANSFER_TO_SPEED_DIAL(105),
    CAN_RECEIVE_TRANSFERS(19),
    /**
     * Inverse: callbacks are allowed when flag 45 is clear and refused when it is set.
     */
    CAN_CREATE_CALLBACKS(45, true),
    CAN_CONFIGURE_AUTO_ANSWER(91),
    CAN_REJECT_CALLS(90),
    CAN_PROCESS_SKILL_VOICEMAIL(37),
    CAN_DELETE_SKILL_VOICEMAIL(42),
    CAN_TRANSFER_VOICEMAIL(41),
    CAN_MAKE_RECORDINGS(21),
    CAN_SEND_MESSAGES(22),
    CAN_CREATE_CHAT(23),
    IN_TRAINING_MODE(24),
    /**
     * Not inverse: a set flag means the named restriction applies.
     */
    CANNOT_REMOVE_CONTACTS(33),
    CANNOT_EDIT_CONTACT_SESSIONS(40),
    CAN_USE_CALL_FORWARDING(39),
    /**
     * Inverse, like the other constants marked true: granted when the flag is clear.
     */
    CAN_ADD_DNC(43, true),
    CAN_DIAL_DNC(44),
    CAN_SELECT_SYSTEM_RECYCLE_DISPOSITION(96),
    CAN_PLAY_AUDIO_FILES_TO_CALLERS(47, true),
    CAN_WRAPUP_CALL(49, true),
    CAN_PLACE_CALL_ON_HOLD(50, true),
    CAN_PARK_CALL(51, true),
    CAN_SKIP_NUMBERS_IN_PREVIEW_MODE(52),
    CAN_MANAGE_SKILL_AVAILABILITY(53),
    CAN_BROWSE_WEB(55),
    CAN_CHANGE_PREVIEW_PREFERENCES(58),
    CAN_USE_SALESFORCE_EMAILS(135),
    CAN_USE_LIVE_PERSON_CHATS(136),
    CAN_PICK_SALESFORCE_OBJECT_FOR_CALL_LOG(137),
    USER_ACCESS_IS_IN_VDI_MODE(152),
    CAN_CHANGE_DISPLAY_LANGUAGE(154),
    CAN_VIEW_MISSED_CALLS(155),
    CAN_VIEW_WEB_ANALYTICS(156),
    CAN_TRANSFER_CHATS_TO_AGENTS(157),
    CAN_TRANSFER_CHATS_TO_SKILLS(158),
    CAN_TRANSFER_EMAILS_TO_AGENTS(159),
    CAN_TRANSFER_EMAILS_TO_SKILLS(160),
    CAN_CREATE_CHAT_CONFERENCE_WITH_AGENTS(161),
    CAN_CREATE_CHAT_CONFERENCE_WITH_SKILLS(162),
    CAN_TRANSFER_SOCIALS_TO_AGENTS(163),
    CAN_TRANSFER_SOCIALS_TO_SKILLS(164),
    CAN_UNLOCK_CHAT_INTERACTIONS_IN_AID_MODE(192),
    CAN_UNLOCK_EMAIL_INTERACTIONS_IN_AID_MODE(193),
    CAN_RECEIVE_NOTIFICATIONS_ABOUT_SUPERVISOR_MONITORING(169),
    CAN_DOWNLOAD_EMAILS_TO_FILE(170),
    CAN_ACCESS_ALL_CONTACT_RECORDS(59),
    CAN_SEARCH_EMAILS(182),
    CAN_SEARCH_EMAILS_ONLY_ASSIGNED_SKILLS(183),
    CAN_SEARCH_EMAILS_ONLY_ASSIGNED_TO_USER(184),
    CAN_LOCK_OPEN_INTERACTIONS_IN_SEARCH_RESULTS(185),
    CAN_SMS_OPT_IN_OUT(194),
    CAN_SEND_MSG_ATTACHMENTS(195),
    /** NICE integration for the role: held in the user's NICE features. */
    NICE_ENABLED(0),
    /** NICE screen recording of the agent: held in the user's NICE features. */
    SCREEN_RECORDING(0);

    private final int flagIndex;
    /**
     * True only for the constants marked so; for those, the flag at the index must be clear to
     * grant the permission.
     */
    private final boolean inverse;

    RAgentPermissionType(int flagIndex) {
        this(flagIndex, false);
    }

    RAgentPermissionType(int flagIndex, boolean inverse) {
        this.flagIndex = flagIndex;
        this.inverse = inverse;
    }

    /** The index of the permission's flag in the user's flags. */
    @Override
    public Integer toDomain() {
        // For inverse permissions this is still the index of the flag, not the value that grants
        // the permission.
        return flagIndex;
    }

    public boolean isInverse() {
        return inverse;
    }
}
