/*
 * Defines the kinds of change, each carrying the integer stored in the database and a caption for
 * display.
 */
package com.syratec.logging;

public enum ChangeType {
    UPDATE(0, "Update"),
    CREATE(1, "Create"),
    REMOVE(2, "Remove");

    private final int DBValue;
    private final String caption;

    ChangeType(int DBValue, String caption) {
        this.DBValue = DBValue;
        this.caption = caption;
    }

    public int getDBValue() {
        return DBValue;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Scans the constants in declaration order and returns the first whose DBValue matches, so 2
     * gives REMOVE and 0 gives UPDATE. An unmatched value such as 3 returns null rather than
     * throwing.
     */
    public static ChangeType getChangeTypeByDBValue(int DBValue) {
        for (final ChangeType changeType : ChangeType.values()) {
            if (changeType.DBValue == DBValue) {
                return changeType;
            }
        }
        return null;
    }
}
