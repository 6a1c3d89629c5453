package com.syratec.cc.ui.supervisor.column;

import com.syratec.cc.ui.supervisor.gauge.Gauge;

/**
 * Width and visibility of the statistics column that shows one gauge. A width of -1 means "not
 * set": ColumnPrefsManager does not store it.
 */
public class ColumnPreferences {

    private final Gauge gauge;
    private int width;
    private boolean visible;

    public ColumnPreferences(Gauge gauge, int width, boolean visible) {
        // This fails at construction rather than later in getGaugeID or toString.
        if (gauge == null) {
            throw new NullPointerException("gauge is null");
        }
        this.gauge = gauge;
        // The width is not checked: -1 or any other value is kept as given.
        this.width = width;
        this.visible = visible;
    }

    public Gauge getGauge() {
        return gauge;
    }

    public String getGaugeID() {
        return gauge.getID();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "ColumnPreferences [gauge=" + gauge.getID() + ", width=" + width + ", visible=" + visible + "]";
    }
}
