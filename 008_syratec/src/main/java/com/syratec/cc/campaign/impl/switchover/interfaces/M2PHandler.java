package com.syratec.cc.campaign.impl.switchover.interfaces;

import com.syratec.cc.campaign.nlm.interfaces.OnEnterProxyingStateResult;

/**
 * The interface contains the methods which are responsible for switchover states transformation and control on Maker nodes.
 */
public interface M2PHandler {
    /**
     * Instructs for maker nodes to switch to proxying state
     * <p>
     * @return returns the result of entering the proxying state.
     * If some error is occurred then all records are made free.
     */
    OnEnterProxyingStateResult enterProxyingState();

    /**
     * A signal for maker nodes to initialize its switchover state
     */
    void onSwitchoverStarted();


    /**
     * A signal for a maker nodes to clean its switchover state
     */
    void onSwitchoverCompleted();
}
