/*
 * Defines the user permissions and decides, for a given UserData, whether each is granted. Most
 * constants carry a bit index into the user's flags array, an optional required role and an
 * inversion switch, which the default isGranted combines. Constants with special rules override
 * isGranted to read extents flags, tenant or NICE features, media configuration or plain UserData
 * booleans instead. getChangedPermissions runs every constant's check against an old and a new
 * UserData to report what differs, and each constant's text name is built from its constant name
 * in camel case.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.MediaType;
import com.syratec.nice.NiceFeature;
import com.syratec.util.FlagsUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public enum UserPermission {

    /**
     * No role is required, so this is granted exactly when flags[15] is set, whatever roles the
     * user holds.
     */
    IS_ACTIVE(15, null),

    CAN_CHANGE_PASSWORD(17, null),
    MUST_CHANGE_PASSWORD_NEXT_LOGIN(16, null),
    CAN_ACCESS_BILLING_TAB(144, null),
    /**
     * The null argument selects the role-only constructor, so index is 0 and no role is attached;
     * the override ignores both and needs extents flag 23 plus the IEX scheduling NICE feature.
     */
    NICE_SCHEDULED_BY_IEX(null) {
            @Override
            public boolean isGranted(final UserData userData) {
                return FlagsUtil.isSet(userData.getExtentsFlags(), 23) &&
                        userData.getNiceFeatures().contains(NiceFeature.NICE_AGENT_SCHEDULED_BY_IEX);
            }
        },
    /**
     * Role is null, so super.isGranted reduces to flags[168]; the tenant feature test runs first
     * and, when it fails, the flags array is not read.
     */
    VERINT_SCREEN_RECORDING(168, null) {
            @Override
            public boolean isGranted(final UserData userData) {
                return userData.getTenantFeatures().contains(TenantFeature.VERINT_SCREEN_RECORDING) && super.isGranted(userData);
            }
        },
    /**
     * Agent Permissions
     * */
    CAN_RUN_JAVA_CLIENT(149, UserRole.AGENT),
    CAN_RUN_WEB_CLIENT(150, UserRole.AGENT),
    CAN_MAKE_CALLS_TO_SKILLS(101, UserRole.AGENT),
    CAN_MAKE_CALLS_TO_AGENTS(102, UserRole.AGENT),
    CAN_MAKE_CALLS_TO_EXTERNAL(103, UserRole.AGENT),
    CAN_MAKE_CALLS_TO_SPEED_DIAL(104, UserRole.AGENT),
    CAN_CREATE_CONFERENCE_WITH_AGENTS(94, UserRole.AGENT),
    CAN_CREATE_CONFERENCE_WITH_SKILLS(95, UserRole.AGENT),
    CAN_CREATE_CONFERENCE_WITH_CAMPAIGNS(99, UserRole.AGENT),
    CAN_CREATE_CONFERENCE_WITH_EXTERNAL(100, UserRole.AGENT),
    CAN_CREATE_CONFERENCE_WITH_SPEED_DIAL(106, UserRole.AGENT),
    CAN_TRANSFER_TO_AGENTS(92, UserRole.AGENT),
    CAN_TRANSFER_TO_SKILLS(93, UserRole.AGENT),
    CAN_TRANSFER_TO_CAMPAIGNS(97, UserRole.AGENT),
    CAN_TRANSFER_TO_EXTERNAL(98, UserRole.AGENT),
    CAN_TRANSFER_TO_SPEED_DIAL(105, UserRole.AGENT),
    CAN_RECEIVE_TRANSFERS(19, UserRole.AGENT),
    /**
     * Inversed: an AGENT user with flags[45] true is refused and one with it false is granted; a
     * user without AGENT makes the inner test false, so the result is true.
     */
    CAN_CREATE_CALLBACKS(45,true, UserRole.AGENT),
    CAN_CONFIGURE_AUTO_ANSWER(91, UserRole.AGENT),
    CAN_REJECT_CALLS(90, UserRole.AGENT),
    CAN_PROCESS_SKILL_VOICEMAIL(37, UserRole.AGENT),
    CAN_DELETE_SKILL_VOICEMAIL(42, UserRole.AGENT),
    CAN_TRANSFER_VOICEMAIL(41, UserRole.AGENT),
    /**
     * Extents flag 17 gates the usual role and flags[21] test; when it is clear the result is
     * false and the flags array is not read.
     */
    CAN_MAKE_RECORDINGS(21, UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return FlagsUtil.isSet(userData.getExtentsFlags(), 17) && super.isGranted(userData);
            }
        },
    CAN_SEND_MESSAGES(22, UserRole.AGENT),
    CAN_CREATE_CHAT(23, UserRole.AGENT),
    IN_TRAINING_MODE(24, UserRole.AGENT),
    CANNOT_REMOVE_CONTACTS(33, UserRole.AGENT),
    CANNOT_EDIT_CONTACT_SESSIONS(40, UserRole.AGENT),
    CAN_USE_CALL_FORWARDING(39, UserRole.AGENT),
    CAN_ADD_DNC(43 ,true, UserRole.AGENT),
    CAN_DIAL_DNC(44, UserRole.AGENT),
    CAN_SELECT_SYSTEM_RECYCLE_DISPOSITION(96, UserRole.AGENT),
    CAN_PLAY_AUDIO_FILES_TO_CALLERS(47, true, UserRole.AGENT),
    CAN_WRAPUP_CALL(49, true, UserRole.AGENT),
    CAN_PLACE_CALL_ON_HOLD(50, true, UserRole.AGENT),
    CAN_PARK_CALL(51, true, UserRole.AGENT),
    CAN_SKIP_NUMBERS_IN_PREVIEW_MODE(52, UserRole.AGENT),
    CAN_MANAGE_SKILL_AVAILABILITY(53, UserRole.AGENT),
    CAN_BROWSE_WEB(55, UserRole.AGENT),
    CAN_CHANGE_PREVIEW_PREFERENCES(58, UserRole.AGENT),
    /**
     * Extents flag 30 must be set before the role and flags[135] test applies.
     */
    CAN_USE_SALESFORCE_EMAILS(135, UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return FlagsUtil.isSet(userData.getExtentsFlags(), 30) && super.isGranted(userData);
            }
        },
    CAN_USE_LIVE_PERSON_CHATS(136, UserRole.AGENT),
    CAN_PICK_SALESFORCE_OBJECT_FOR_CALL_LOG(137, UserRole.AGENT),
    USER_ACCESS_IS_IN_VDI_MODE(152, UserRole.AGENT),
    CAN_CHANGE_DISPLAY_LANGUAGE(154, UserRole.AGENT),
    CAN_VIEW_MISSED_CALLS(155, UserRole.AGENT),
    CAN_VIEW_WEB_ANALYTICS(156, UserRole.AGENT),
    CAN_TRANSFER_CHATS_TO_AGENTS(157, UserRole.AGENT),
    CAN_TRANSFER_CHATS_TO_SKILLS(158, UserRole.AGENT),
    CAN_TRANSFER_EMAILS_TO_AGENTS(159, UserRole.AGENT),
    CAN_TRANSFER_EMAILS_TO_SKILLS(160, UserRole.AGENT),
    CAN_CREATE_CHAT_CONFERENCE_WITH_AGENTS(161, UserRole.AGENT),
    CAN_CREATE_CHAT_CONFERENCE_WITH_SKILLS(162, UserRole.AGENT),
    CAN_TRANSFER_SOCIALS_TO_AGENTS(163, UserRole.AGENT),
    CAN_TRANSFER_SOCIALS_TO_SKILLS(164, UserRole.AGENT),
    CAN_UNLOCK_CHAT_INTERACTIONS_IN_AID_MODE(192, UserRole.AGENT),
    CAN_UNLOCK_EMAIL_INTERACTIONS_IN_AID_MODE(193, UserRole.AGENT),
    CAN_RECEIVE_NOTIFICATIONS_ABOUT_SUPERVISOR_MONITORING(169, UserRole.AGENT),
    /**
     * Both extents flags 42 and 9 must be set before the role and flags[170] test applies.
     */
    CAN_DOWNLOAD_EMAILS_TO_FILE(170, UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return FlagsUtil.isSet(userData.getExtentsFlags(), 42) && FlagsUtil.isSet(userData.getExtentsFlags(), 9) && super.isGranted(userData);
            }
        },
    CAN_ACCESS_ALL_CONTACT_RECORDS(59, UserRole.AGENT),
    ALWAYS_RECORD_CALLS(46, UserRole.AGENT),
    VM2EMAIL_NOTIFICATION(34, UserRole.AGENT),
    VM2EMAIL_ATTACHMENT(35, UserRole.AGENT),
    /**
     * This and the next four media entries ignore index, flags and role: each is granted only when
     * an SccConfig exists and reports its MediaType enabled, and a null SccConfig gives false.
     */
    VOICE_MEDIA_ENABLED(UserRole.AGENT)  {
            @Override
            public boolean isGranted(final UserData userData) {
                return userData.getSccConfig() != null && userData.getSccConfig().isMediaEnabled(MediaType.VOICE);
            }
        },

    VIDEO_MEDIA_ENABLED(UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return userData.getSccConfig() != null && userData.getSccConfig().isMediaEnabled(MediaType.VIDEO);
            }
        },

    CHAT_MEDIA_ENABLED(UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return userData.getSccConfig() != null && userData.getSccConfig().isMediaEnabled(MediaType.CHAT);
            }
        },

    SOCIAL_MEDIA_ENABLED(UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return userData.getSccConfig() != null && userData.getSccConfig().isMediaEnabled(MediaType.SOCIAL);
            }
        },

    EMAIL_MEDIA_ENABLED(UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return userData.getSccConfig() != null && userData.getSccConfig().isMediaEnabled(MediaType.EMAIL);
            }
        },

    /**
     * Reads a boolean straight from UserData; neither role nor flags are consulted, as with the
     * two entries that follow.
     */
    CAN_PERFORM_CONTACT_LOOKUP(UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return userData.isCanPerformContactLookup();
            }
        },
    CAN_SEE_OTHER_SESSIONS(UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return userData.isCanSeeOtherSessions();
            }
        },
    FORCE_LOGGING_MODE(UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return userData.isForceLoggingMode();
            }
        },
    /**
     * Needs extents flag 23, the AGENT role and the NICE_AGENT feature; index and inversion are
     * unused. NICE_AGENT_SCREEN_RECORDED, NICE_ADMIN and NICE_SUPERVISOR follow the same pattern
     * with their own role and feature.
     */
    NICE_AGENT(UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return FlagsUtil.isSet(userData.getExtentsFlags(), 23) &&
                        userData.getRoles().contains(getUserRole()) &&
                        userData.getNiceFeatures().contains(NiceFeature.NICE_AGENT);
            }
        },
    NICE_AGENT_SCREEN_RECORDED(UserRole.AGENT) {
            @Override
            public boolean isGranted(final UserData userData) {
                return FlagsUtil.isSet(userData.getExtentsFlags(), 23) &&
                        userData.getRoles().contains(getUserRole()) &&
                        userData.getNiceFeatures().contains(NiceFeature.SCREEN_RECORDED_NICE_AGENT);
            }
        },
    CAN_SEARCH_EMAILS(182, UserRole.AGENT),
    CAN_SEARCH_EMAILS_ONLY_ASSIGNED_SKILLS(183, UserRole.AGENT),
    CAN_SEARCH_EMAILS_ONLY_ASSIGNED_TO_USER(184, UserRole.AGENT),
    CAN_LOCK_OPEN_INTERACTIONS_IN_SEARCH_RESULTS(185, UserRole.AGENT),
    CAN_SMS_OPT_IN_OUT(194, UserRole.AGENT),
    CAN_SEND_MSG_ATTACHMENTS(195, UserRole.AGENT),
    /**
        * END Agent Permissions
     * */

    /**
     *  Administrator Permissions
    * */
    FULL_ADMIN_PERMISSIONS(64, UserRole.ADMIN),
    CAN_ACCESS_CONFIG_ANI(84, UserRole.ADMIN),
    CAN_ACCESS_IP_RANGE(86, UserRole.ADMIN),
    CAN_MANAGE_DOMAIN_EMAIL_NOTIFICATIONS(89, UserRole.ADMIN),
    CAN_MANAGE_USERS(65, UserRole.ADMIN),
    CAN_MANAGE_SKILLS(66, UserRole.ADMIN),
    CAN_MANAGE_AGENT_GROUPS(67, UserRole.ADMIN),
    CAN_MANAGE_CAMPAIGNS_START_STOP(68, UserRole.ADMIN),
    CAN_MANAGE_CAMPAIGNS_RESET_DISP(69, UserRole.ADMIN),
    CAN_MANAGE_CAMPAIGNS_RESET_CAMPAIGNS(71, UserRole.ADMIN),
    CAN_MANAGE_CAMPAIGNS_RESET_LIST(70, UserRole.ADMIN),
    CAN_MANAGE_CAMPAIGNS_PROPERTIES(72, UserRole.ADMIN),
    CAN_MANAGE_CAMPAIGNS_EMAIL_NOTIFICATIONS(88, UserRole.ADMIN),
    CAN_MANAGE_LISTS(73, UserRole.ADMIN),
    CAN_MANAGE_CRM(74, UserRole.ADMIN),
    CAN_MANAGE_DNC(75, UserRole.ADMIN),
    CAN_EDIT_IVR(76, UserRole.ADMIN),
    CAN_EDIT_PROFILES(77, UserRole.ADMIN),
    CAN_EDIT_CONNECTORS(78, UserRole.ADMIN),
    CAN_EDIT_DISPOSITIONS(79, UserRole.ADMIN),
    CAN_EDIT_PROMPTS(80, UserRole.ADMIN),
    CAN_EDIT_REASON_CODES(81, UserRole.ADMIN) ,
    CAN_EDIT_WORKFLOW_RULES(82, UserRole.ADMIN),
    CAN_EDIT_AGENT_SCRIPTS(83, UserRole.ADMIN),
    CAN_EDIT_CAVS(85, UserRole.ADMIN),
    CAN_EDIT_FTP_SETTINGS(196, UserRole.ADMIN),
    NICE_ADMIN(UserRole.ADMIN) {
            @Override
            public boolean isGranted(final UserData userData) {
                return FlagsUtil.isSet(userData.getExtentsFlags(), 23) &&
                        userData.getRoles().contains(getUserRole()) &&
                        userData.getNiceFeatures().contains(NiceFeature.ADMINISTRATOR);
            }
        },
    /**
     *  END Administrator Permissions
     * */

    /**
     * Supervisor Permissions
     * */
    CAN_RUN_WEB_SUPERVISOR(166, UserRole.SUPERVISOR),
    CAN_RUN_JAVA_SUPERVISOR(165, UserRole.SUPERVISOR),
    CAN_VIEW_USERS_DATA(25, UserRole.SUPERVISOR),
    CAN_VIEW_AGENTS_DATA(26, UserRole.SUPERVISOR),
    CAN_EDIT_AGENT_SKILLS(62, UserRole.SUPERVISOR),
    CAN_REVIEW_VOICE_RECORDINGS(61, UserRole.SUPERVISOR),
    CAN_SILENT_MONITOR(31, UserRole.SUPERVISOR),
    CAN_BARGE_IN_MONITOR(56, UserRole.SUPERVISOR),
    CAN_WHISPER_MONITOR(57, UserRole.SUPERVISOR),
    CAN_MONITOR_IDLE_AGENTS(173, UserRole.SUPERVISOR),
    CAN_SILENT_MONITOR_CHATS(175, UserRole.SUPERVISOR),
    CAN_MONITOR_MANUAL_CALLS(197, UserRole.SUPERVISOR),
    CAN_VIEW_STATIONS_DATA(27, UserRole.SUPERVISOR),
    CAN_VIEW_INTERNAL_MESSAGES_DATA(28, UserRole.SUPERVISOR),
    CAN_VIEW_CAMPAIGNS_DATA(29, UserRole.SUPERVISOR),
    CAN_START_CAMPAIGNS(138, UserRole.SUPERVISOR),
    CAN_STOP_CAMPAIGNS(139, UserRole.SUPERVISOR),
    CAN_RESET_CAMPAIGNS(140, UserRole.SUPERVISOR),
    CAN_RESET_DISPOSITIONS(141, UserRole.SUPERVISOR),
    CAN_RESET_LIST_POSITION(142, UserRole.SUPERVISOR),
    CAN_RESET_ABANDON_CALL_RATE(143, UserRole.SUPERVISOR),
    CAN_VIEW_TEXT_DATA(145, UserRole.SUPERVISOR),
    /**
     * Several supervisor entries pass true for inversed, so for a user with the role a set flag
     * refuses the permission and a clear flag grants it.
     */
    CAN_VIEW_SKILLS_DATA(48, true, UserRole.SUPERVISOR),
    CAN_VIEW_AGENT_GROUPS_DATA(60, UserRole.SUPERVISOR),
    CAN_ACCESS_DASHBOARD(30, UserRole.SUPERVISOR),
    CAN_VIEW_BILLING_INFO(54, true, UserRole.SUPERVISOR),
    CAN_CHANGE_DATA_FIELDS(127, true, UserRole.SUPERVISOR),
    CAN_MANAGE_COMPLIANCE_DATA(178, true, UserRole.SUPERVISOR),
    CAN_MONITOR_EMAILS(179, UserRole.SUPERVISOR),
    CAN_TRANSFER_EMAILS(180, UserRole.SUPERVISOR),
    NICE_SUPERVISOR(UserRole.SUPERVISOR) {
            @Override
            public boolean isGranted(final UserData userData) {
                return FlagsUtil.isSet(userData.getExtentsFlags(), 23) &&
                        userData.getRoles().contains(getUserRole()) &&
                        userData.getNiceFeatures().contains(NiceFeature.SUPERVISOR);
            }
        },
    CAN_CHANGE_DISPLAY_LANGUAGE_IN_SUPERVISOR(171, UserRole.SUPERVISOR),
    /**
     * END Supervisor Permissions
     * */

    /**
     * Report Permissions
     * */
    CAN_DELIVERY_REPORTS_VIA_FTP(120, true, UserRole.REPORTING),
    CAN_ACCESS_RECORDING_COLUMN(87, UserRole.REPORTING),
    CAN_VIEW_STANDARD_REPORTS(121, UserRole.REPORTING),
    CAN_VIEW_CUSTOM_REPORTS(122, UserRole.REPORTING),
    CAN_VIEW_SCHEDULED_REPORTS(123, UserRole.REPORTING),
    CAN_VIEW_RECENT_REPORTS(124, UserRole.REPORTING),
    CAN_VIEW_RELEASE7_REPORTS(125, UserRole.REPORTING),
    CAN_VIEW_CANNED_REPORTS(126, UserRole.REPORTING),
    CAN_VIEW_DASHBOARDS(146, UserRole.REPORTING),
    CAN_VIEW_ALL_SKILLS(147, UserRole.REPORTING),
    CAN_VIEW_ALL_GROUPS(148, UserRole.REPORTING),
    CAN_VIEW_SOCIAL_REPORTS(153,  UserRole.REPORTING),
    /**
     * Needs the REPORTING role and the REPORT_USER NICE feature; no extents flag is consulted.
     */
    NICE_REPORT_USER(UserRole.REPORTING) {
        @Override
        public boolean isGranted(final UserData userData) {
            return userData.getRoles().contains(getUserRole()) &&
                    userData.getNiceFeatures().contains(NiceFeature.REPORT_USER);
        }
    },
    /**
     * END Report Permissions
     * */
    CAN_ACCESS_W2C(177, UserRole.CRM_MANAGER);

    /**
     * Position in UserData.getFlags() read by the default isGranted; it must lie within that
     * array, or the lookup throws ArrayIndexOutOfBoundsException. Constants built without an index
     * get 0 and override isGranted.
     */
    private final int index;
    /**
     * When true, the default isGranted result is negated through XOR.
     */
    private final boolean inversed;
    /**
     * Role the user must hold for the default check; null removes the role requirement.
     */
    private final UserRole userRole;
    /**
     * Camel-case form of the constant name, for example CAN_MAKE_CALLS_TO_SKILLS becomes
     * canMakeCallsToSkills.
     */
    private final String textName;

    /**
     * Used by entries that override isGranted without reading flags; index becomes 0 and inversion
     * is off.
     */
    private UserPermission(UserRole userRole) {
        this(0, false, userRole);
    }

    private UserPermission(int index, UserRole userRole) {
        this(index, false, userRole);
    }

    private UserPermission(int index, boolean inversed, UserRole userRole) {
        this(null, index, inversed, userRole);
    }

    /**
     * Every constant reaches this through the shorter constructors with a null textName, so the
     * name always comes from toCamelCase(name()).
     */
    private UserPermission(String textName, int index, boolean inversed, UserRole userRole) {
        this.index = index;
        this.inversed = inversed;
        this.userRole = userRole;
        this.textName = textName != null ? textName : toCamelCase(name());
    }

    public String getTextName() {
        return textName;
    }

    public int getIndex() {
        return index;
    }

    public UserRole getUserRole() {
        return userRole;
    }

    /**
     * The user must hold userRole (or it must be null) and have flags[index] set, and that result
     * is XORed with inversed. Example: CAN_REJECT_CALLS(90, AGENT) for an AGENT user with
     * flags[90] true gives true ^ false = true. The role test short-circuits, so for a user
     * lacking the role the flags array is never read.
     */
    public boolean isGranted(final UserData userData) {
        return inversed ^ ((userRole == null || userData.getRoles().contains(userRole)) && userData.getFlags()[index]);
    }

    /**
     * Compares each permission, in declaration order, between the two users and records only those
     * whose grant changed, mapped to the new value. The LinkedHashMap keeps that order, and the
     * map is empty when nothing differs.
     */
    public static Map<UserPermission, Boolean> getChangedPermissions(final UserData oldUserData, final UserData newUserData) {
        Map<UserPermission, Boolean> out = new LinkedHashMap<>();
        for (UserPermission perm : values()) {
            boolean oldGranted = perm.isGranted(oldUserData);
            boolean newGranted = perm.isGranted(newUserData);
            if (oldGranted != newGranted) {
                out.put(perm, newGranted);
            }
        }

        return out;
    }

    /**
     * Splits on underscores, lowercases each piece, keeps the first piece whole and capitalizes
     * the first letter of each later one; empty pieces from leading or doubled underscores are
     * skipped. Example: VM2EMAIL_NOTIFICATION gives vm2emailNotification.
     */
    private static String toCamelCase(final String input) {
        StringBuilder out = new StringBuilder(input.length());
        for (String s : input.split("_")) {
            if (!s.isEmpty()) {
                s = s.toLowerCase();
                // The first non-empty piece stays fully lowercase, which makes the result start
                // with a lowercase letter.
                if (out.length() == 0) {
                    out.append(s);
                } else {
                    out.append(s.substring(0, 1).toUpperCase());
                    if (s.length() > 1) {
                        out.append(s.substring(1));
                    }
                }
            }
        }
        return out.toString();
    }
}
