package com.syratec.cc.ui.control.campaign;

import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;

/**
 * Resets the dropped call statistics of the chosen campaign: only while it is not running, and
 * after the user confirms.
 */
public class ResetDropCallStatsTask extends CampaignTask<ResetDropCallStatsCallback> {

    public ResetDropCallStatsTask(ResetDropCallStatsCallback callback) {
        super(callback, Strings.MENUITEM_RESET_CAMPAIGN_ABANDONCALLRATESTATS);
    }

    @Override
    protected boolean execute() throws Exception {
        // The state is read once, before the question. A refusal or a cancel returns false, so
        // operationFailed is called with no error dialog.
        if (callback.getCampaignState() != STATE_NOT_RUNNING) {
            showWarning(Messages.WARN_CANNOT_RESET_DROP_CALL_STATS_CAMPAIGN_RUNNING);
            return false;
        }
        if (!confirm(Messages.WARN_RESET_CAMPAIGN_DROPCALLSTAT)) {
            return false;
        }
        // Runs without the campaign lock.
        callback.resetDropCallStats();
        return true;
    }
}
