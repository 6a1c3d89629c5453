/*
 * Asks for confirmation first, and a declined question returns false before any lock is taken.
 * Otherwise the reset runs inside runLocked, so the lock is released even when resetCampaign
 * throws.
 */
package com.syratec.cc.ui.control.campaign;

import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;

/** Resets the chosen campaign, after the user confirms, with the campaign locked. */
public class ResetCampaignTask extends CampaignTask<ResetCampaignCallback> {

    public ResetCampaignTask(ResetCampaignCallback callback) {
        super(callback, Strings.ACTION_RESET_CAMPAIGN);
    }

    @Override
    protected boolean execute() throws Exception {
        if (!confirm(Messages.QUEST_RESET_CAMPAIGN)) {
            return false;
        }
        runLocked(new Work() {
            public void run() throws Exception {
                callback.resetCampaign();
            }
        });
        return true;
    }
}
