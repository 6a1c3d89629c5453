package com.syratec.cc.ui.supervisor.alert;

/**
 * How alarms are played: the period (a negative value means never, zero once, a positive value
 * repeats every that many seconds) and whether only the alarm of the alert with the first
 * priority is played.
 */
public class AlarmSettings {

    private final int period;
    private final boolean considerAlarmPriority;

    /**
     * The period is not checked; any int is kept as given.
     */
    public AlarmSettings(int period, boolean considerAlarmPriority) {
        this.period = period;
        this.considerAlarmPriority = considerAlarmPriority;
    }

    public int getPeriod() {
        return period;
    }

    public boolean getConsiderAlarmPriority() {
        return considerAlarmPriority;
    }

    @Override
    public int hashCode() {
        // Uses both fields, as equals does; 1231 and 1237 are the values Boolean.hashCode gives
        // for true and false.
        return 31 * period + (considerAlarmPriority ? 1231 : 1237);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof lets a subclass instance equal this one when both fields match.
        if (!(obj instanceof AlarmSettings)) {
            return false;
        }
        AlarmSettings other = (AlarmSettings) obj;
        return period == other.period && considerAlarmPriority == other.considerAlarmPriority;
    }

    @Override
    public String toString() {
        return "AlarmSettings [period=" + period + ", considerAlarmPriority=" + considerAlarmPriority + "]";
    }
}
