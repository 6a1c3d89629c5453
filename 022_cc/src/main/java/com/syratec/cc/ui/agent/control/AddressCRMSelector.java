/*
 * Applies an agent's CRM record choice to an external address and then hands that address to an
 * executor to run the action again. Choosing a record stores its id on the external address, while
 * choosing none turns off the multiple-CRM check instead. In both cases the executor runs.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.ui.agent.ui.selectcrm.CRMSelector;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.awt.Window;

/**
 * CRM Selector implementation that executes an AddressExecutor for the selected CRM record.
 */
class AddressCRMSelector implements CRMSelector {

    private final Address address;
    private final AddressExecutor executor;

    public AddressCRMSelector(Address address, AddressExecutor executor) {
        this.address = address;
        this.executor = executor;
    }

    @Override
    public void setSelected(CRMRecordValue record) {
        // Null means no record was chosen, which canSelectNone permits.
        if (record == null) {
            address.getExternal().setCheckMultipleCRM(false);
        } else {
            address.getExternal().setCRMRecordId(record.getRecordID());
        }
        executor.execute(address);
    }

    @Override
    public boolean isCurrentRecordModified() {
        return false;
    }

    @Override
    public boolean canSelectNone() {
        return true;
    }

    @Override
    public void manageWindow(Window window) {
    }
}
