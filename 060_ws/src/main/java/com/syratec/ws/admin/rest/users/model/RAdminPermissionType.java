package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * The permissions of the administrator role. Each is the index of its flag in the user's flags; an inverse
 * permission is granted when its flag is clear. Index 0: the permission is not held in a flag.
 */
public enum RAdminPermissionType implements DomainConvertable<Integer> {
    FULL_PERMISSIONS(64),
    CAN_ACCESS_CONFIG_ANI(84),
    CAN_ACCESS_IP_RANGE(86),
    CAN_MANAGE_DOMAIN_EMAIL_NOTIFICATIONS(89),
    CAN_MANAGE_USERS(65),
    CAN_MANAGE_SKILLS(66),
    CAN_MANAGE_AGENT_GROUPS(67),
    CAN_MANAGE_CAMPAIGNS_START_STOP(68),
    CAN_MANAGE_CAMPAIGNS_RESET_DISP(69),
    CAN_MANAGE_CAMPAIGNS_RESET_CAMPAIGNS(71),
    CAN_MANAGE_CAMPAIGNS_RESET_LIST(70),
    CAN_MANAGE_CAMPAIGNS_PROPERTIES(72),
    CAN_MANAGE_CAMPAIGNS_EMAIL_NOTIFICATIONS(88),
    CAN_MANAGE_LISTS(73),
    CAN_MANAGE_CRM(74),
    CAN_MANAGE_DNC(75),
    CAN_EDIT_IVR(76),
    CAN_EDIT_PROFILES(77),
    CAN_EDIT_CONNECTORS(78),
    CAN_EDIT_DISPOSITIONS(79),
    CAN_EDIT_PROMPTS(80),
    CAN_EDIT_REASON_CODES(81),
    CAN_EDIT_WORKFLOW_RULES(82),
    CAN_EDIT_AGENT_SCRIPTS(83),
    CAN_EDIT_CAVS(85),
    CAN_EDIT_FTP_SETTINGS(196),
    /** NICE integration for the role: held in the user's NICE features. */
    NICE_ENABLED(0);

    /**
     * Must match the flag positions the server uses. Reordering the constants is harmless, but
     * changing a number ties the permission to another flag.
     */
    private final int flagIndex;
    /**
     * False for every admin permission, so each one is granted when its flag is set.
     */
    private final boolean inverse;

    RAdminPermissionType(int flagIndex) {
        this(flagIndex, false);
    }

    RAdminPermissionType(int flagIndex, boolean inverse) {
        this.flagIndex = flagIndex;
        this.inverse = inverse;
    }

    /** The index of the permission's flag in the user's flags. */
    @Override
    public Integer toDomain() {
        // NICE_ENABLED gives 0, which is not a flag, so callers must handle it by name rather than
        // read flag 0.
        return flagIndex;
    }

    public boolean isInverse() {
        return inverse;
    }
}
