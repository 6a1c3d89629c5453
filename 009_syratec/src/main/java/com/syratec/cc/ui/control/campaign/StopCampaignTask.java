/*
 * Asks the callback to stop the campaign, with no confirmation and no lock; any exception is
 * logged, reported as a failure and shown.
 */
package com.syratec.cc.ui.control.campaign;

import com.syratec.cc.ui.i18n.supervisor.Strings;

/** Stops the chosen campaign. */
public class StopCampaignTask extends CampaignTask<StopCampaignCallback> {

    public StopCampaignTask(StopCampaignCallback callback) {
        super(callback, Strings.ACTION_STOP_CAMPAIGN);
    }

    @Override
    protected boolean execute() throws Exception {
        callback.stopCampaign();
        return true;
    }
}
