package com.syratec.cc.ui.supervisor.alert;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;

import java.awt.Color;

/**
 * Alert interface
 *
 */

public interface IAlert {

    /**
     * Returns gauge owner
     *
     * @return owner of the gauge
     */
    public GaugeOwner getOwner();

    /**
     * Returns gauge
     *
     * @return gauge
     */
    public Gauge getGauge();

    /**
     * Get color associated with alert
     *
     * @return color
     */
    public Color getColor();

    /**
     * Get alarm file name
     *
     * @return file name
     */
    public String getAlarmFileName();

    /**
     * Get recipient email
     *
     * @return email
     */
    public String getEmail();

    /**
     * Get alert priority
     *
     * @return priority
     */
    public int getPriority();

    /**
     * Get types of comparison
     *
     * @return comparison type
     */
    public ComparisonType getComparisonType();

    /**
     * Get value for alert
     *
     * @return value
     */
    public Object getValue();

    /**
     * Lies value in percentage
     *
     * @return true if percentage
     */
    public boolean isPercent();

    /**
     * Get alert class
     *
     * @return alert class
     */
    public AlertClass getAlertClass();

}
