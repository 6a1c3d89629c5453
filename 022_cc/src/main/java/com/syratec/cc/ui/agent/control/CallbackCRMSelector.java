/*
 * Acts as a CRMSelector for choosing the CRM record of a callback. Selecting a record writes its
 * ID onto the callback, passes the callback and record to the callback manager's updateCallback,
 * and adds the record to the recent customer list as selected. Selecting none is not offered, and
 * window management does nothing.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.CRMManager;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.agent.ui.selectcrm.CRMSelector;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.awt.Window;

class CallbackCRMSelector implements CRMSelector {

    private final AgentCallback agentCallback;
    private final CallbackValue callback;

    public CallbackCRMSelector(AgentCallback agentCallback, CallbackValue callback) {
        this.agentCallback = agentCallback;
        this.callback = callback;
    }

    @Override
    public void setSelected(CRMRecordValue record) {
        // The record ID is set on the callback before updateCallback is called, so the update
        // already holds the chosen record's ID.
        callback.setCRMId(record.getRecordID());
        agentCallback.getCallbackManager().updateCallback(callback, record, new RequestAdapter());
        agentCallback.getCRMManager().addToCustomerList(CRMManager.CustomerList.RECENT,
                record, CRMManager.CustomerSelection.SELECT);
    }

    @Override
    public boolean isCurrentRecordModified() {
        return agentCallback.getCRMManager().getActiveRecordManager().isRecordModified();
    }

    @Override
    public boolean canSelectNone() {
        // Always false, so the selector offers no choice without a record.
        return false;
    }

    @Override
    public void manageWindow(Window window) {
        // This method is intentionally empty.
    }
}
