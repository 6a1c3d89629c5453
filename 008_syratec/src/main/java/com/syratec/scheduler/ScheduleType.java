package com.syratec.scheduler;

/**
 * Kinds of SUM schedules: who creates them (the UI or the web services) and how they run. The
 * value is the schedule_type stored in app_schedule; 0, the column's default, is FtpUI.
 */
public enum ScheduleType {

    /** scheduled import from FTP, created and shown in the UI */
    FtpUI(0, ExecutionType.Scheduled),
    /** realtime import of uploaded data, from the UI */
    RealtimeUI(1, ExecutionType.Reatime),
    /** immediate import through the web services */
    ImmediateWS(2, ExecutionType.Immediate),
    /** scheduled import from FTP through the web services */
    FtpFastWS(3, ExecutionType.Scheduled),
    /** realtime import through the web services */
    RealtimeWS(4, ExecutionType.Reatime);

    /**
     * How a schedule of the type is run.
     */
    public enum ExecutionType {
        Scheduled,
        Reatime,
        Immediate
    }

    /**
     * Stored as schedule_type and looked up by intToType, so each value must stay unique.
     */
    public final int value;
    public final ExecutionType executionType;

    ScheduleType(int value, ExecutionType executionType) {
        this.value = value;
        this.executionType = executionType;
    }

    /**
     * FtpUI and FtpFastWS are both scheduled; only FtpUI is also shown in the UI.
     */
    public boolean isScheduled() {
        return executionType == ExecutionType.Scheduled;
    }

    public boolean isRealtime() {
        return executionType == ExecutionType.Reatime;
    }

    public boolean isImmediate() {
        return executionType == ExecutionType.Immediate;
    }

    /**
     * Only scheduled imports made in the UI are shown there and run by the timer as stored schedules.
     */
    public boolean isUIVisibleAndScheduled() {
        // FtpFastWS is scheduled too, but is neither shown in the UI nor counted here.
        return this == FtpUI;
    }

    /**
     * A null value, or one with no matching type, returns null.
     */
    public static ScheduleType intToType(Integer value) {
        if (value == null) return null;
        // Comparing with an int unboxes the Integer; the null check above keeps that from throwing
        // NullPointerException.
        for (ScheduleType type : values())
            if (type.value == value) return type;
        return null;
    }
}
