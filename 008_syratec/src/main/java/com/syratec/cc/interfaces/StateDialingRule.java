package com.syratec.cc.interfaces;

/**
 * How the state (region) whose dialing rules apply to a contact is found: from the contact's
 * region field, or from it with the phone number or the postcode as fallback. The numeric code is
 * what a campaign stores.
 */
public enum StateDialingRule {
    REGION(0),
    REGION_THEN_PHONE_NUMBER(1),
    REGION_THEN_POSTCODE(2);

    /**
     * The code stored with a campaign. Keep each constant's code fixed, since stored campaigns are
     * read back through getRuleById.
     */
    private final int dbValue;

    StateDialingRule(int dbValue) {
        this.dbValue = dbValue;
    }

    public int getDbValue() {
        return dbValue;
    }

    public static StateDialingRule getDefault() {
        return REGION;
    }

    /**
     * @throws IllegalArgumentException for a code that stands for no rule
     */
    public static StateDialingRule getRuleById(int dbValue) {
        // An unknown code throws here; it never falls back to getDefault.
        for (StateDialingRule rule : values()) {
            if (rule.dbValue == dbValue) {
                return rule;
            }
        }
        throw new IllegalArgumentException("Unknown state dialing rule: " + dbValue);
    }
}
