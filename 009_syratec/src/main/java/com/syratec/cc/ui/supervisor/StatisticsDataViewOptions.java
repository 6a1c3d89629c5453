/*
 * Per-cell display settings for statistics views, chosen by gauge owner and gauge: background and
 * foreground colours with separate values for selected cells, clearing of colours for all gauges
 * or only those a predicate accepts, the text shown for a raw value, and a font derived from a
 * default.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;

import java.awt.Color;
import java.awt.Font;

import org.apache.commons.collections15.Predicate;

public interface StatisticsDataViewOptions {

    public Color getBgColor(GaugeOwner owner, Gauge gauge, boolean isSelected);

    void setBgColor(GaugeOwner owner, Gauge gauge, Color color, boolean isSelected);

    public Color getFgColor(GaugeOwner owner, Gauge gauge, boolean isSelected);

    void setFgColor(GaugeOwner owner, Gauge gauge, Color color, boolean isSelected);

    void clearColors();

    void clearColors(Predicate<Gauge> filter);

    public String getTextToDisplay(GaugeOwner owner, Gauge gauge, String value);

    public Font getFont(GaugeOwner owner, Gauge gauge, Font defaultFont, boolean isSelected);
}
