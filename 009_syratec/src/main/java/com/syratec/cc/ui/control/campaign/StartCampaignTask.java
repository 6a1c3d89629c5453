/*
 * Starts the campaign with the flags the callback reports for it, without asking or locking; a
 * thrown exception becomes the shared error dialog.
 */
package com.syratec.cc.ui.control.campaign;

import com.syratec.cc.ui.i18n.supervisor.Strings;

/** Starts the chosen campaign. */
public class StartCampaignTask extends CampaignTask<StartCampaignCallback> {

    public StartCampaignTask(StartCampaignCallback callback) {
        super(callback, Strings.ACTION_START_CAMPAIGN);
    }

    @Override
    protected boolean execute() throws Exception {
        callback.startCampaign(callback.getCampaignFlags());
        return true;
    }
}
