/*
 * Builds SelectCRMRecordDialog instances for the window handler base class; setup passes the
 * controller to the pane again and lets the controller's selector manage the dialog window.
 */
package com.syratec.cc.ui.agent.ui.selectcrm;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.ui.BaseWindowHandler;

public class SelectCRMRecordHandler extends BaseWindowHandler<SelectCRMRecordDialog> {
    private final SelectCRMRecordController controller;
    private final PhoneUtils.NumberFormat nf;

    public SelectCRMRecordHandler(SelectCRMRecordController controller, PhoneUtils.NumberFormat nf) {
        this.controller = controller;
        this.nf = nf;
    }

    @Override
    public SelectCRMRecordDialog doCreate() {
        return new SelectCRMRecordDialog(controller, nf);
    }

    @Override
    public void doSetup(SelectCRMRecordDialog dialog) {
        // setController reruns the pane's view update against this controller.
        dialog.getPane().setController(controller);
        controller.getSelector().manageWindow(dialog);
    }
}
