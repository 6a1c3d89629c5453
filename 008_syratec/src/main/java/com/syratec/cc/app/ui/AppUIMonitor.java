package com.syratec.cc.app.ui;

import com.syratec.cc.app.addr.AppAgentAddr;
import com.syratec.cc.app.legs.AppLegMsg;
import com.syratec.cc.app.legs.AppLegState;
import com.syratec.cc.cm.monitoring.MonitorManager;
import com.syratec.cc.interfaces.MonitorType;

/**
 * UI responsible to detect by State of leg corresponding monitor type state
 * and turn off monitoring for agent, who no longer connected to destination
 */
public class AppUIMonitor extends AppUIBase{
    private final MonitorManager manager;
    private final AppAgentAddr agent;


    public AppUIMonitor(MonitorManager manager, AppAgentAddr agent) {
        this.manager = manager;
        this.agent = agent;
    }

    @Override
    public void onLegMessage(AppLegMsg.Type type) {

    }

    @Override
    public void onLegStateChanged(AppLegState.Type legState) {
        // Any of these three leg states means the agent is no longer connected to the monitored
        // destination; other states keep monitoring on.
        if (legState.equals(AppLegState.Type.DISCONNECTED) ||
                legState.equals(AppLegState.Type.PARK) ||
                legState.equals(AppLegState.Type.CONFERENCE_ABANDON)) {
            // Monitoring is switched off for the agent before the manager is told the call
            // finished.
            agent.onMonitor(null, MonitorType.OFF);
            manager.onFinishCall(agent.getAgentID());
        }
    }

    @Override
    public void onChangeAcitveTCall() {

    }
}
