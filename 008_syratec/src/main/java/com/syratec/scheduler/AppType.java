package com.syratec.scheduler;

/**
 * Enumerates the applications that keep schedules in the app_schedule tables; the number is the
 * app_schedule_type_fk (and app_aux_entity type) stored with each row.
 */
public enum AppType {

    /**
     * The numbers are stored in the database and looked up by getByNumber, so they must stay unique.
     */
    SUM(1L),
    REPORTS(2L);

    /**
     * Stored with each row, so changing a number detaches the rows already saved under it.
     */
    private final long typeNumber;

    AppType(long typeNumber) {
        this.typeNumber = typeNumber;
    }

    public long number() {
        return typeNumber;
    }

    /**
     * A number with no matching constant returns null.
     */
    public static AppType getByNumber(long type) {
        for (AppType et : AppType.values())
            if (et.number() == type) return et;
        // Callers must handle null for a stored number with no constant.
        return null;
    }
}
