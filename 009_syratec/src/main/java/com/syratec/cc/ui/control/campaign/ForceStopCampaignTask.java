/*
 * Stops the chosen campaign at once through the callback, with no confirmation and no lock; any
 * exception becomes the shared error handling.
 */
package com.syratec.cc.ui.control.campaign;

import com.syratec.cc.ui.i18n.supervisor.Strings;

/** Stops the chosen campaign at once. */
public class ForceStopCampaignTask extends CampaignTask<ForceStopCampaignCallback> {

    public ForceStopCampaignTask(ForceStopCampaignCallback callback) {
        super(callback, Strings.ACTION_FORCE_STOP_CAMPAIGN);
    }

    @Override
    protected boolean execute() throws Exception {
        callback.forceStopCampaign();
        return true;
    }
}
