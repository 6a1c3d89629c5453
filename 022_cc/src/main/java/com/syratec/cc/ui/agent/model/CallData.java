package com.syratec.cc.ui.agent.model;

/** What a list shows about a call: its session, the customer and the campaign. */
public interface CallData {

    String getCallSessionId();

    String getCustomerTitle();

    /**
     * May be null; setWorksheet then uses campaign 0.
     */
    Long getCampaignId();
}
