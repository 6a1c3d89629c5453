/*
 * Same frame as CampaignManagerDetailsFrame except that exporting the worksheet writes no file and
 * only shows an error message saying that export is not available.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.ui.UIUtils;

import javax.swing.JFrame;

public class CampaignManagerDetailsFrameWOExport extends CampaignManagerDetailsFrameBase {
    private static final long serialVersionUID = 1L;

    public CampaignManagerDetailsFrameWOExport (JFrame parent, Long campaignId, UserFormat uf, SupervisorObjectsCache objectsCache,
            CampaignManagerDetailsCallback callback) {
        super(parent, campaignId, uf, objectsCache, callback);
    }

    @Override
    protected void exportWorksheet() {
        UIUtils.showErrorMessage(this, Messages.WARN_EXPORT_IS_NOT_AVAILABLE);
    }
}
