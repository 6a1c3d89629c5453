/*
 * Shows a SelectCRMRecordPane in a dialog owned by the controller's parent window; the pane's
 * close callback disposes the dialog, as closing the window does.
 */
package com.syratec.cc.ui.agent.ui.selectcrm;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.EscapeDialog;

@SuppressWarnings("serial")
public class SelectCRMRecordDialog extends EscapeDialog {
    private final SelectCRMRecordPane pane;

    public SelectCRMRecordDialog(SelectCRMRecordController controller, PhoneUtils.NumberFormat nf) {
        super(controller.getParent(), Strings.CAPTION_SELECT_CRM_RECORD);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        pane = new SelectCRMRecordPane(this, controller, new Runnable() {
            public void run() {
                dispose();
            }
        }, nf);

        add(pane);
        // Packed before positioning so the dialog is centered using its final size.
        pack();
        setLocationRelativeTo(getParent());
        new WindowPersistence(this);
    }

    public SelectCRMRecordPane getPane() {
        return pane;
    }
}
