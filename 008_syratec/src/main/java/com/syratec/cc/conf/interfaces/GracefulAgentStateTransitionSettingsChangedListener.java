package com.syratec.cc.conf.interfaces;

import com.syratec.cc.interfaces.GracefulAgentStateTransitionSettings;

/**
 * interface to receive notification about graceful agent state transition changes
 */
public interface GracefulAgentStateTransitionSettingsChangedListener {

    /**
     * Called with the new settings after a graceful agent state transition change.
     */
    void onSettingsChanged(GracefulAgentStateTransitionSettings newSettings);
}
