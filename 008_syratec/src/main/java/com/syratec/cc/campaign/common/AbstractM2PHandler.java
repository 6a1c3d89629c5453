/*
 * Base switchover handler for one campaign manager. Entering the proxying state yields an empty
 * result, switchover start does nothing, and switchover completion shuts the manager down.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.impl.switchover.interfaces.M2PHandler;
import com.syratec.cc.campaign.nlm.interfaces.OnEnterProxyingStateResult;

public class AbstractM2PHandler<T extends CampaignMgr> implements M2PHandler {

    protected final T mgr;

    AbstractM2PHandler(T aMgr) {
        mgr = aMgr;
    }

    public OnEnterProxyingStateResult enterProxyingState() {
        return OnEnterProxyingStateResult.empty();
    }

    @Override
    public void onSwitchoverStarted() {
        //Nothing to do for this case
    }

    @Override
    public void onSwitchoverCompleted() {
        if (mgr.log.isDebugEnabled()) {
            mgr.log.debug("primary controller handle onSwitchoverCompleted event");
        }

        mgr.shutdown();
    }

}
