package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallbackValue;

/** Told of the changes of the agent's callbacks. */
public interface CallbackListener {

    void callbacksChanged();

    void callbackAddedByAdmin(CallbackValue callback);

    void callbackRemovedByAdmin(CallbackValue callback);

    /**
     * CallbackManager calls this before it asks for the reload.
     */
    void callbacksRemovedForCampaign(Long campaignId);
}
