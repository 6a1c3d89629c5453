/*
 * Enumerates schedule states, each with a fixed numeric code, a display name and a description;
 * the static lookups scan all constants to map a constant name or a code back to its constant,
 * returning null when none matches.
 */
package com.syratec.scheduler;

/**
 * Enumerates possible schedule statuses.
 */
public enum ScheduleStatus {

    CREATED(1L, "Created", "Created, not scheduled yet"),
    SCHEDULED(2L, "Scheduled", "Scheduled by service"),
    PROGRESS(3L, "In Progress", "Schedule is being executed"),
    ERROR(4L, "Error", "Some error occured during last run"),
    SUCCESSFUL(5L, "Success", "Last run was successful"),
    DISABLED(6L, "Disabled", "Schedule is disabled"),
    DELETED(7L, "Deleted", "Schedule of a deleted user");


    /**
     * Codes run from 1 to 7 and are distinct, so getByNumber matches at most one constant.
     */
    private final long typeNumber;
    private final String displayName;
    private final String description;

    ScheduleStatus(long typeNumber, String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
        this.typeNumber = typeNumber;
    }

    /**
     *
     * @return Display name for this item.
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public long number() {
        return typeNumber;
    }

    /**
     * Compares against name(), not the display name, case-sensitively: "PROGRESS" gives PROGRESS,
     * but "In Progress" or null gives null.
     */
    public static ScheduleStatus getByName(String type) throws Exception{
        for (ScheduleStatus et : ScheduleStatus.values())
            if (et.name().equals(type)) return et;
        return null;
    }

    /**
     * A code outside 1 to 7, such as 0, yields null rather than an exception.
     */
    public static ScheduleStatus getByNumber(long type) throws Exception {
        for (ScheduleStatus et : ScheduleStatus.values())
            if (et.number() == type) return et;
        return null;
    }

}
