/*
 * Replication mechanisms, each mapped to the integer stored in the database.
 */
package com.syratec.inf.interfaces;

public enum ReplicationType {

    MYSQL(1),
    TUNGSTEN(2),
    KUZNETSOV_REPLICATOR(3),
    ODS(4);

    private final int dbValue;

    ReplicationType(int dbValue) {
        this.dbValue = dbValue;
    }

    public int getDbValue() {
        return dbValue;
    }

    /**
     * Scans the four constants; an unmatched value such as 0 returns null rather than throwing.
     */
    public static ReplicationType getByDbValue(int dbValue) {
        for (ReplicationType replType : ReplicationType.values()) {
            if (replType.getDbValue() == dbValue)
                return replType;
        }

        return null;
    }
}
