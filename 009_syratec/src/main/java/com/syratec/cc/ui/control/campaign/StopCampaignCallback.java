package com.syratec.cc.ui.control.campaign;

/** The application side of stopping a campaign (it ends once its calls are done). */
public interface StopCampaignCallback extends CampaignCallback {

    /**
     * Called with no lock and no confirmation; exceptions are shown by the task.
     */
    void stopCampaign() throws Exception;
}
