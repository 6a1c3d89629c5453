/*
 * Resets the dialing position of the chosen campaign's lists straight away, with no confirmation
 * and no lock; errors go to the shared failure handling.
 */
package com.syratec.cc.ui.control.campaign;

import com.syratec.cc.ui.i18n.common.Strings;

/** Resets the dialing position of the chosen campaign's lists. */
public class ResetListPosTask extends CampaignTask<ResetListPosCallback> {

    public ResetListPosTask(ResetListPosCallback callback) {
        super(callback, Strings.MENUITEM_RESET_LIST_POS);
    }

    @Override
    protected boolean execute() throws Exception {
        callback.resetDialingListsPosition();
        return true;
    }
}
