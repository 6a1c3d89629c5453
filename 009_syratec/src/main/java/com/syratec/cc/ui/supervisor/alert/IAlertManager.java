package com.syratec.cc.ui.supervisor.alert;

import com.syratec.cc.ui.supervisor.gauge.Gauge;

import java.util.Collection;

/**
 * Interface to alert management
 *
 */


public interface IAlertManager extends IAlarmManager {

    /**
     * Returns all alert classes
     *
     * @return collection of alert classes
     */
    public Collection<AlertClass> getAlertClasses();

    /**
     * Returns alert classes that watch the gauge
     *
     * @param gauge gauge to watch
     * @return collection of alert classes
     */
    public Collection<AlertClass> getAlertClasses(Gauge gauge);

    /**
     * Set list of alert classes
     *
     * @param alertClasses list of new alerts
     */
    public void setAlertClasses(Collection<AlertClass> alertClasses);
}
