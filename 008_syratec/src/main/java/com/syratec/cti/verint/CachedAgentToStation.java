/*
 * Wraps another AgentToStation and asks it first on every lookup. It remembers each agent's last
 * non-null station in a concurrent map, which answers only when the wrapped lookup returns null.
 */
package com.syratec.cti.verint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CachedAgentToStation implements AgentToStation {

    private final AgentToStation agentToStation;
    private final Map<String, Station> stationByAgent;

    public CachedAgentToStation(AgentToStation agentToStation) {
        this.agentToStation = agentToStation;
        this.stationByAgent = new ConcurrentHashMap<String, Station>();
    }

    @Override
    public Station getStation(String agent) {
        Station s = this.agentToStation.getStation(agent);
        if(s != null) {
            stationByAgent.put(agent,s);
            return s;
        }
        return stationByAgent.get(agent);
    }
}
