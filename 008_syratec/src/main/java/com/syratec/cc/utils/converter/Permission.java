/*
 * Static catalogue of named permissions, grouped into four role sets. Each permission is tied to
 * an index in a user's flags array and marked straight or inverse. The static block fills the map
 * once at class load. admin, supervisor, agent and report each return a new stream over one set,
 * which ConfigChangeConverter.permissions filters against the flags. Straight entries are granted
 * when their flag is set and inverse ones when it is clear, and the name string is what ends up in
 * the role's permission list.
 */
package com.syratec.cc.utils.converter;

import com.google.common.collect.ImmutableSet;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.EnumMap;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Lombok generates a constructor taking id, name and inverse in field declaration order, which
 * straight and inverse rely on. It also generates the getters getId, getName and isInverse that
 * the converter calls. No equals is generated, so instances compare by identity and every entry
 * below is distinct.
 */
@AllArgsConstructor
@Getter
final class Permission {

    /**
     * Readable aliases for the third constructor argument.
     */
    private static final boolean INVERSE = true;
    private static final boolean STRAIGHT = false;


    /**
     * Declared before the static block so the map exists when the block fills it. It is keyed by
     * the private Type enum, so outside code reaches it only through the four accessors below.
     */
    private static final EnumMap<Type, Set<Permission>> PERMISSIONS = new EnumMap<>(Type.class);

    static {

        // Each set is an ImmutableSet, which keeps insertion order, so names come out in the order
        // listed here rather than by id; for example CAN_ACCESS_BILLING (144) comes before
        // MANAGE_DOMAIN_EMAIL_NOTIFICATIONS (89) in the admin list.
        PERMISSIONS.put(Type.ADMIN,
                ImmutableSet.<Permission>builder()
                        .add(straight("FULL_PERMISSIONS", 64))
                        .add(straight("MANAGE_USERS", 65))
                        .add(straight("MANAGE_SKILLS", 66))
                        .add(straight("MANAGE_AGENT_GROUPS", 67))
                        .add(straight("MANAGE_CAMPAIGNS_START_STOP", 68))
                        .add(straight("MANAGE_CAMPAIGNS_RESET_DISP", 69))
                        .add(straight("MANAGE_CAMPAIGNS_RESET_LIST", 70))
                        .add(straight("MANAGE_CAMPAIGNS_RESET_CAMPAIGNS", 71))
                        .add(straight("MANAGE_CAMPAIGNS_PROPERTIES", 72))
                        .add(straight("MANAGE_LISTS", 73))
                        .add(straight("MANAGE_CRM", 74))
                        .add(straight("MANAGE_DNC", 75))
                        .add(straight("EDIT_IVR", 76))
                        .add(straight("EDIT_PROFILES", 77))
                        .add(straight("EDIT_CONNECTORS", 78))
                        .add(straight("EDIT_DISPOSITIONS", 79))
                        .add(straight("EDIT_PROMPTS", 80))
                        .add(straight("EDIT_REASON_CODES", 81))
                        .add(straight("EDIT_WORKFLOW_RULES", 82))
                        .add(straight("ACCESS_CONFIG_ANI", 84))
                        .add(straight("EDIT_CAVS", 85))
                        .add(straight("ACCESS_IP_RANGE", 86))
                        .add(straight("CAN_ACCESS_BILLING", 144))
                        .add(straight("MANAGE_DOMAIN_EMAIL_NOTIFICATIONS", 89))
                        .add(straight("MANAGE_CAMPAIGNS_EMAIL_NOTIFICATIONS", 88))
                        .add(straight("CAN_RUN_JAVA_ADMIN", 186))
                        .add(straight("CAN_USE_ADMIN_WEB_API", 189))
                        .add(straight("CAN_EDIT_FTP_SETTINGS", 196))
                        .build());


        // Mixes straight and inverse entries. With flag 48 set and flag 25 clear, both
        // CAN_VIEW_SKILLS_DATA and CAN_VIEW_USERS_DATA are dropped; with both flags clear, only
        // CAN_VIEW_SKILLS_DATA is granted.
        PERMISSIONS.put(Type.SUPERVISOR, ImmutableSet.<Permission>builder()
                .add(straight("CAN_VIEW_USERS_DATA", 25))
                .add(straight("CAN_VIEW_AGENTS_DATA", 26))
                .add(straight("CAN_SILENT_MONITOR", 31))
                .add(straight("CAN_VIEW_STATIONS_DATA", 27))
                .add(straight("CAN_VIEW_INTERNAL_MESSAGES_DATA", 28))
                .add(straight("CAN_VIEW_CAMPAIGNS_DATA", 29))
                .add(straight("CAN_START_STOP_RESET_CAMPAIGNS", 36))
                .add(inverse("CAN_VIEW_SKILLS_DATA", 48))
                .add(inverse("CAN_VIEW_BILLING_INFO", 54))
                .add(straight("CAN_BARGE_IN_MONITOR", 56))
                .add(straight("CAN_WHISPER_MONITOR", 57))
                .add(straight("CAN_VIEW_AGENT_GROUPS_DATA", 60))
                .add(straight("CAN_REVIEW_VOICE_RECORDINGS", 61))
                .add(straight("CAN_EDIT_AGENT_SKILLS", 62))
                .add(straight("CAN_ACCESS_DASHBOARD", 30))
                .add(straight("CAN_START_CAMPAIGNS", 138))
                .add(straight("CAN_STOP_CAMPAIGNS", 139))
                .add(straight("CAN_RESET_CAMPAIGNS", 140))
                .add(straight("CAN_RESET_DISPOSITIONS", 141))
                .add(straight("CAN_RESET_LIST_POSITION", 142))
                .add(straight("CAN_RESET_ABANDON_CALL_RATE", 143))
                .add(straight("CAN_VIEW_TEXT_DATA", 145))
                .add(inverse("CAN_CHANGE_DATA_FIELDS", 127))

                .add(straight("CAN_RUN_JAVA_SUPERVISOR", 165))
                .add(straight("CAN_RUN_WEB_SUPERVISOR", 166))
                .add(straight("CAN_RUN_SUPERVISOR", 167))
                .add(straight("CAN_USE_SUPERVISOR_WEB_API", 190))
                .add(straight("CAN_CHANGE_DISPLAY_LANGUAGE_IN_SUPERVISOR", 171))
                .add(straight("CAN_MONITOR_IDLE_AGENTS", 173))
                .add(straight("CAN_MONITOR_EMAILS", 179))
                .add(straight("CAN_TRANSFER_EMAILS", 180))
                .add(straight("CAN_SILENT_MONITOR_CHATS", 175))
                .add(straight("CAN_MANAGE_COMPLIANCE_DATA", 178))
                .add(straight("CAN_MONITOR_MANUAL_CALLS", 197))
                .build());

        // The grant rule depends only on the inverse marker, never on the name. NOT_PARK_CALL at
        // 51 is inverse, so it is listed when flag 51 is clear; CANNOT_REMOVE_CRM_DATA_FLAG at 33
        // is straight, so it is listed when flag 33 is set.
        PERMISSIONS.put(Type.AGENT, ImmutableSet.<Permission>builder()
                .add(straight("CAN_RECEIVE_TRANSFERS", 19))
                .add(straight("CAN_RECV_VMAIL_FLAG", 37))
                .add(straight("CAN_DELETE_VOICEMAIL_SESSION_FLAG", 42))
                .add(straight("CAN_TRANSFER_VOICEMAIL_FLAG", 41))
                .add(straight("CAN_MAKE_RECORDINGS_FLAG", 21))
                .add(straight("CAN_SEND_MESSAGES_FLAG", 22))
                .add(straight("CAN_CREATE_CHAT_FLAG", 23))
                .add(straight("TRAINING_MODE_FLAG", 24))
                .add(straight("CANNOT_REMOVE_CRM_DATA_FLAG", 33))
                .add(straight("CAN_USE_CALL_FORWARDING_FLAG", 39))
                .add(inverse("CAN_ADD_DNC_FLAG", 43))
                .add(straight("CAN_CALL_DNC_FLAG", 44))
                .add(inverse("CAN_CREATE_CALLBACKS_FLAG", 45))
                .add(inverse("CAN_PLAY_AUDIO_FILES", 47))
                .add(straight("CAN_SKIP_NUMBERS_IN_PREVIEW_MODE", 52))
                .add(straight("AGENT_CAN_MANAGE_SKILL_AVAILABILITY", 53))
                .add(straight("CAN_SURF_THE_WEB", 55))
                .add(straight("CAN_CHANGE_PREVIEW_PREF", 58))
                .add(inverse("CAN_WRAP_UP_CALL", 49))
                .add(inverse("CAN_PLACE_CALL_ON_HOLD", 50))
                .add(inverse("NOT_PARK_CALL", 51))
                .add(straight("CAN_REJECT_CALLS", 90))
                .add(straight("CAN_CONFIGURE_AUTO_ANSWER", 91))
                .add(straight("CAN_SELECT_SYS_RECYCLE_DISPOSITION", 96))
                .add(straight("CAN_TRANSFER_TO_AGENTS", 92))
                .add(straight("CAN_TRANSFER_TO_SKILLS", 93))
                .add(straight("CAN_TRANSFER_TO_CAMPAIGNS", 97))
                .add(straight("CAN_TRANSFER_TO_EXTERNAL", 98))
                .add(straight("CAN_CREATE_CONFERENCE_WITH_AGENTS", 94))
                .add(straight("CAN_CREATE_CONFERENCE_WITH_SKILLS", 95))
                .add(straight("CAN_CREATE_CONFERENCE_WITH_CAMPAIGNS", 99))
                .add(straight("CAN_CREATE_CONFERENCE_WITH_EXTERNAL", 100))
                .add(straight("CAN_MAKE_CALLS_TO_AGENTS", 102))
                .add(straight("CAN_MAKE_CALLS_TO_SKILLS", 101))
                .add(straight("CAN_MAKE_CALLS_TO_EXTERNAL", 103))
                .add(straight("CAN_RUN_JAVA_CLIENT", 149))
                .add(straight("CAN_RUN_WEB_CLIENT", 150))
                .add(straight("CAN_MAKE_CALLS_TO_SPEED_DIALS", 104))
                .add(straight("CAN_CREATE_CONFERENCE_WITH_SPEED_DIALS", 106))
                .add(straight("CAN_TRANSFER_TO_SPEED_DIALS", 105))
                .add(straight("CAN_CHANGE_DISPLAY_LANGUAGE", 154))
                .add(straight("CAN_VIEW_MISSED_CALLS", 155))
                .add(straight("CAN_VIEW_WEB_ANALYTICS", 156))
                .add(straight("CAN_TRANSFER_CHATS_TO_AGENTS", 157))
                .add(straight("CAN_TRANSFER_CHATS_TO_SKILLS", 158))
                .add(straight("CAN_TRANSFER_EMAILS_TO_AGENTS", 159))
                .add(straight("CAN_TRANSFER_EMAILS_TO_SKILLS", 160))
                .add(straight("CAN_CREATE_CHAT_CONFERENCE_WITH_AGENTS", 161))
                .add(straight("CAN_CREATE_CHAT_CONFERENCE_WITH_SKILLS", 162))
                .add(straight("CAN_TRANSFER_SOCIALS_TO_AGENTS", 163))
                .add(straight("CAN_TRANSFER_SOCIALS_TO_SKILLS", 164))
                .add(straight("CANNOT_EDIT_CRM_SESSIONS_FLAG", 40))
                .add(straight("CAN_PICK_SALESFORCE_OBJECT_FOR_CALL_LOG", 137))
                .add(straight("USER_ACCESS_IS_IN_VDI_MODE", 152))
                .add(straight("CAN_SEARCH_EMAILS", 182))
                .add(straight("CAN_SEARCH_EMAILS_ONLY_ASSIGNED_SKILLS", 183))
                .add(straight("CAN_SEARCH_EMAILS_ONLY_ASSIGNED_TO_USER", 184))
                .add(straight("CAN_LOCK_OPEN_INTERACTIONS_IN_SEARCH_RESULTS", 185))
                .add(straight("CAN_RECEIVE_NOTIFICATIONS_ABOUT_SUPERVISOR_MONITORING", 169))
                .add(straight("CAN_DOWNLOAD_EMAILS_TO_FILE", 170))
                .add(straight("CAN_UNLOCK_EMAIL_INTERACTIONS_IN_AID_MODE", 193))
                .add(straight("CAN_SMS_OPT_IN_OUT", 194))
                .add(straight("CAN_SEND_MSG_ATTACHMENTS", 195))
                .add(straight("ENABLE_RESPONSIVE_DESIGN_UX", 174))
                .build());

        // Its first entry is inverse, so CAN_DELIVERY_REPORTS_VIA_FTP is listed for a reporting
        // user whose flag 120 is clear. Index 87 sits in this set rather than among the nearby
        // admin indexes.
        PERMISSIONS.put(Type.REPORT, ImmutableSet.<Permission>builder()
                .add(inverse("CAN_DELIVERY_REPORTS_VIA_FTP", 120))
                .add(straight("ADMIN_FLAG_CAN_ACCESS_RECORDING_COLUMN", 87))
                .add(straight("CAN_VIEW_STANDARD_REPORTS", 121))
                .add(straight("CAN_VIEW_CUSTOM_REPORTS", 122))
                .add(straight("CAN_VIEW_SCHEDULED_REPORTS", 123))
                .add(straight("CAN_VIEW_RECENT_REPORTS", 124))
                .add(straight("CAN_VIEW_RELEASE7_REPORTS", 125))
                .add(straight("CAN_VIEW_CANNED_REPORTS", 126))
                .add(straight("CAN_VIEW_DASHBOARDS", 146))
                .add(straight("CAN_VIEW_ALL_SKILLS", 147))
                .add(straight("CAN_VIEW_ALL_GROUPS", 148))
                .add(straight("CAN_VIEW_SOCIAL_REPORTS", 153))
                .add(straight("CAN_DEFINE_CUSTOM_LABELS_AND_DATA_FORMATTING", 191))
                .build());
    }

    /**
     * Builds an entry that is granted when its flag is set.
     */
    private static Permission straight(String name, int id) {
        return new Permission(id, name, STRAIGHT);
    }

    /**
     * Builds an entry that is granted when its flag is clear.
     */
    private static Permission inverse(String name, int id) {
        return new Permission(id, name, INVERSE);
    }

    /**
     * Every call returns a new stream, which matters because a stream can be consumed only once.
     * The lookup never returns null, since the static block fills all four Type keys; the other
     * three accessors work the same way.
     */
    public static Stream<Permission> admin() {
        return PERMISSIONS.get(Type.ADMIN).stream();

    }

    public static Stream<Permission> supervisor() {
        return PERMISSIONS.get(Type.SUPERVISOR).stream();
    }

    public static Stream<Permission> agent() {
        return PERMISSIONS.get(Type.AGENT).stream();
    }

    public static Stream<Permission> report() {
        return PERMISSIONS.get(Type.REPORT).stream();
    }

    /**
     * Index into the flags array that ConfigChangeConverter passes to isSet.
     */
    private final int id;
    /**
     * The string copied into the role's permission list when the permission is granted.
     */
    private final String name;
    /**
     * When true, the permission is granted on a clear flag instead of a set one.
     */
    private final boolean inverse;

    /**
     * Private keys of the map, so there is no public way to ask for a set by type.
     */
    private enum Type {
        ADMIN,
        SUPERVISOR,
        AGENT,
        REPORT
    }

}
