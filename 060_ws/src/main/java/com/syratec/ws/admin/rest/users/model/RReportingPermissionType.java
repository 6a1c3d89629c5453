package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * The permissions of the reporting role. Each is the index of its flag in the user's flags; an inverse
 * permission is granted when its flag is clear. Index 0: the permission is not held in a flag.
 */
public enum RReportingPermissionType implements DomainConvertable<Integer> {
    /**
     * Inverse: delivery via FTP is granted while flag 120 is clear and refused once it is set.
     */
    CAN_DELIVERY_REPORTS_VIA_FTP(120, true),
    CAN_ACCESS_RECORDING_COLUMN(87),
    CAN_VIEW_STANDARD_REPORTS(121),
    CAN_VIEW_CUSTOM_REPORTS(122),
    CAN_VIEW_SCHEDULED_REPORTS(123),
    CAN_VIEW_RECENT_REPORTS(124),
    CAN_VIEW_RELEASE7_REPORTS(125),
    CAN_VIEW_CANNED_REPORTS(126),
    CAN_VIEW_DASHBOARDS(146),
    CAN_VIEW_ALL_SKILLS(147),
    CAN_VIEW_ALL_GROUPS(148),
    CAN_VIEW_SOCIAL_REPORTS(153),
    /** NICE integration for the role: held in the user's NICE features. */
    NICE_ENABLED(0);

    /**
     * The constants are not in flag order (120 comes before 87). Map them by flagIndex, never by
     * ordinal().
     */
    private final int flagIndex;
    private final boolean inverse;

    RReportingPermissionType(int flagIndex) {
        this(flagIndex, false);
    }

    RReportingPermissionType(int flagIndex, boolean inverse) {
        this.flagIndex = flagIndex;
        this.inverse = inverse;
    }

    /** The index of the permission's flag in the user's flags. */
    @Override
    public Integer toDomain() {
        // This is 0 for NICE_ENABLED, which has no flag, so callers must not read flag 0 for it.
        return flagIndex;
    }

    public boolean isInverse() {
        return inverse;
    }
}
