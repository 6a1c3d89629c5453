/*
 * Holds a fixed list of gauge paths, filled once when the class loads, that dashboard sheets show
 * by default. isDefaultGauge checks whether a path is in that list. hasGroupDefaultColumns
 * resolves each path through the shared GaugesManager and reports whether any resolved gauge
 * belongs to a given group, which lets template creation skip groups with nothing to show.
 */
package com.syratec.cc.ui.supervisor.dashboard;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Storage for default gauges list to show in dashboard sheets.
 */
public class DashboardGauges {
    /**
     * Paths are kept as slash-separated strings in insertion order; contains scans the list, so
     * each lookup is linear in its size.
     */
    private static final Collection<String> defaultGauges = new ArrayList<String>();

    static {
        // Paths are grouped by their leading segment; a path only counts toward a group if
        // GaugesManager resolves a gauge by that exact name.
        addGauge("agent/state/fullName");
        addGauge("agent/state/currentState");
        addGauge("agent/state/stateSince");
        addGauge("agent/state/callType");
        addGauge("agent/state/campaign");

        addGauge("agent/stats/fullName");
        addGauge("agent/stats/totalCalls");
        addGauge("agent/stats/averageCallTime");
        addGauge("agent/stats/averageWrapTime");
        addGauge("agent/stats/averageBreakTime");
        addGauge("agent/stats/avgIdleTime");

        addGauge("acd_status/callsInQueue");
        addGauge("acd_status/agentsLoggedIn");
        addGauge("acd_status/agentsInQueue");
        addGauge("acd_status/agentsOnCall");
        addGauge("acd_status/currentLongestQueueTime");

        addGauge("campaign_state/campaignType");
        addGauge("campaign_state/campaignState");
        addGauge("campaign_state/stateSince");
        addGauge("campaign_state/abandonCallRate");
        addGauge("campaign/stats/outbound/totalCalls");
        addGauge("campaign/stats/outbound/callsAbandoned");
        addGauge("campaign/stats/outbound/avgHandleTime");
        addGauge("campaign/stats/inbound/totalCalls");
        addGauge("campaign/stats/inbound/averageSpeedOfAnswer");
        addGauge("campaign/stats/inbound/callsAbandoned");
        addGauge("campaign/stats/inbound/avgHandleTime");
        addGauge("campaign/stats/autodial/totalCalls");
        addGauge("campaign/stats/autodial/noPartyContact");
        addGauge("campaign/stats/autodial/noPartyContactAgent");

        addGauge("outbound_mgr_state/agentsReady");
        addGauge("outbound_mgr_state/availNumbers");
        addGauge("outbound_mgr_state/answered");
        addGauge("outbound_mgr_state/dispositioned");

        addGauge("chat_sessions/leader");
        addGauge("chat_sessions/participants");

        addGauge("user_sessions/userName");
        addGauge("user_sessions/sessionType");
        addGauge("user_sessions/station");

        addGauge("stations/stationType");
    }

    /**
     * Private and called only from the static block, so the list cannot change after class
     * initialization.
     */
    private static void addGauge(String gauge) {
        defaultGauges.add(gauge);
    }

    public static boolean isDefaultGauge(String gauge) {
        return defaultGauges.contains(gauge);
    }

    public static boolean hasGroupDefaultColumns(GaugeGroup gaugeFullGroup) {
        // Returns true at the first gauge whose group equals the argument; paths the manager does
        // not resolve (null) are skipped, so an unknown path never counts.
        for (String gaugeName : defaultGauges) {
            Gauge gauge = GaugesManager.getInstance().getGauge(gaugeName);
            if (gauge != null && gaugeFullGroup.equals(gauge.getGaugeGroup())) {
                return true;
            }
        }
        return false;
    }
}
