/*
 * Gives read access to each gauge group's hidden and shown columns, the group list and the
 * selected group, and lets callers set or restore per-group defaults and register change
 * listeners.
 */
package com.syratec.cc.ui.supervisor.column.editor;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;

import java.util.List;

public interface IShownColumnsModel
{
    void addListener(IShownColumnsModelListener listener);

    void removeListener(IShownColumnsModelListener listener);

    /**
     * ShownColumnsController.savePreferences saves the columns listed here as hidden, after the
     * ones from getShownColumnAt.
     */
    Gauge getColumnAt(GaugeGroup g, int index);

    int getColumnsCount(GaugeGroup g);

    Gauge getShownColumnAt(GaugeGroup g, int index);

    int getShownColumnsCount(GaugeGroup g);

    GaugeGroup getGroupAt(int index);

    int getGroupsCount();

    GaugeGroup getSelectedGroup();

    boolean isDefault(GaugeGroup g);

    boolean isDefault();

    void setDefaultShownColumns(GaugeGroup g, List<Gauge> cols);

    void setDefault(GaugeGroup g);

    void setDefault();
}
