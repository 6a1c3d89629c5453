/*
 * Contract for a serializable table of gauge owners: it offers indexed access through size and at
 * or a whole list through getOwners, titles and names for owners, the gauge group and storage, an
 * update trigger, a total flag and change listeners.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.Storage;

import java.io.Serializable;
import java.util.List;

public interface StatisticsData extends Serializable {

    int size();
    GaugeOwner at(int index);

    String getOwnerTitle();

    String getOwnerName(GaugeOwner owner);

    GaugeGroup getGaugeGroup();

    Storage getStorage();

    void update();

    boolean hasTotal();

    void addListener(Runnable listener);

    List<GaugeOwner> getOwners();
}
