package com.syratec.cc.ui.supervisor.alert;

/**
 * Interface to manage alarm playing
 *
 */
public interface IAlarmManager {

    /**
     * Get corresponding alarm settings object
     *
     * @return alarm
     */
    public AlarmSettings getAlarmSettings();

    /**
     * Set new alarm settings
     *
     * @param alarmSettings
     */
    public void setAlarmSettings(AlarmSettings alarmSettings);

    /**
     * Stop alarm playing
     */
    public void stopAlarmPlaying();

    /**
     * Start alarm playing if the policy says so
     */
    public void startAlarmPlaying();
}
