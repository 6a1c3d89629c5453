package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallbackValue;

/** A callback listener that does nothing; subclasses handle what they need. */
public class CallbackListenerAdapter implements CallbackListener {

    /**
     * The empty bodies let a subclass override only the callback events it needs.
     */
    public void callbacksChanged() {
    }

    public void callbackAddedByAdmin(CallbackValue callback) {
    }

    public void callbackRemovedByAdmin(CallbackValue callback) {
    }

    public void callbacksRemovedForCampaign(Long campaignId) {
    }
}
