package com.syratec.cc.interfaces;

/**
 * How the time zone of a dialed contact is found: from the phone number, or from the contact's
 * region (state) or postcode with the phone number as fallback. The numeric code is what a
 * campaign stores.
 */
public enum TimeZoneAssignment {
    PHONE_NUMBER(0),
    REGION_THEN_PHONE_NUMBER(1),
    POSTCODE_THEN_PHONE_NUMBER(2);

    /**
     * The code stored with a campaign. Keep each constant's code fixed, since stored campaigns map
     * back through geAssignmentById.
     */
    private final int dbValue;

    TimeZoneAssignment(int dbValue) {
        this.dbValue = dbValue;
    }

    public int getDbValue() {
        return dbValue;
    }

    public static TimeZoneAssignment getDefault() {
        return PHONE_NUMBER;
    }

    /**
     * @throws IllegalArgumentException for a code that stands for no assignment
     */
    public static TimeZoneAssignment geAssignmentById(int dbValue) {
        // An unknown code throws here rather than falling back to getDefault, which is
        // PHONE_NUMBER.
        for (TimeZoneAssignment assignment : values()) {
            if (assignment.dbValue == dbValue) {
                return assignment;
            }
        }
        throw new IllegalArgumentException("Unknown time zone assignment: " + dbValue);
    }
}
