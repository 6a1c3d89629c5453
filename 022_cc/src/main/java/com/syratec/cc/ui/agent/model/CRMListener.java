package com.syratec.cc.ui.agent.model;

/** Told of the contact data of the agent: the fields, the customer lists and the call history. */
public interface CRMListener {

    void crmFieldsChanged();

    void customerListChanged(CRMManager.CustomerList customerList);

    /**
     * The contact panel is to show this list; this is sent when customers are added with SELECT.
     */
    void dataListSelectionForced(CRMManager.DataList selectedDataList);

    void callHistoryChanged();
}
