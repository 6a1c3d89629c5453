/*
 * Data fields controller for a CRM record. setRecordManager installs the manager, loads the fields
 * and updates availability, then notifies the listener, in that order. Field actions come from
 * CRMFieldActionController.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.DataFieldsPanel;
import com.syratec.cc.ui.agent.model.CRMRecordManager;
import com.syratec.util.Logger;

/**
 * Data fields controller for a CRM record, with CRM call actions on fields.
 */

public class CRMRecordController extends DataFieldsController {

    private static final Logger LOG = new Logger(CRMRecordController.class);

    public CRMRecordController(AgentCallback callback) {
        super(callback);
    }

    public void setRecordManager(CRMRecordManager recordManager) {
        LOG.entering("setRecordManager", new Object[] { recordManager });
        doSetRecordManager(recordManager);
        loadAndUpdateAvailability();
        notifyListener();
    }

    @Override
    protected DataFieldsPanel.Field createCAVField(FieldViewFullValue fieldView) {
        // CAV fields are not supported here, so the error is logged and null is returned in place
        // of a field.
        LOG.error("CAV field is not expected");
        return null;
    }

    @Override
    protected FieldActionController createActionController() {
        return new CRMFieldActionController(getCallback());
    }

}
