/*
 * Callback for changes to restrictive time intervals; each event lists the resources it concerns.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.inf.dc.Resource;

import java.util.List;

public interface RestrictiveTimeIntervalsSourceListener {

    void onTimeIntervalsChanged(TimeIntervalsChangedEvent event);

    public interface TimeIntervalsChangedEvent {
        List<Resource> getResources();
    }
}
