package com.syratec.cc.ui.agent.model;

/** A contact data listener that does nothing; subclasses handle what they need. */
public class CRMListenerAdapter implements CRMListener {

    public void crmFieldsChanged() {
    }

    public void customerListChanged(CRMManager.CustomerList customerList) {
    }

    /**
     * Ignored by default; override it to follow SELECT additions to a list.
     */
    public void dataListSelectionForced(CRMManager.DataList selectedDataList) {
    }

    public void callHistoryChanged() {
    }
}
