package com.syratec.cc.ui.control.campaign;

/** The application side of stopping a campaign at once. */
public interface ForceStopCampaignCallback extends CampaignCallback {

    /**
     * Exceptions thrown here are logged, reported and shown by the task.
     */
    void forceStopCampaign() throws Exception;
}
