package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * A Salesforce case that changed: the case, its last e-mail message and the agent who owns it.
 */
public class SalesforceCase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields are final and set only by the constructor. toString prints all three as they are,
     * nulls included.
     */
    public final String caseId;
    public final String lastEmailMessageId;
    public final String agent;

    public SalesforceCase(String caseId, String lastEmailMessageId, String agent) {
        this.caseId = caseId;
        this.lastEmailMessageId = lastEmailMessageId;
        this.agent = agent;
    }

    @Override
    public String toString() {
        return "SalesforceCase[caseId=" + caseId + ", lastEmailMessageId=" + lastEmailMessageId + ", agent=" + agent
                + "]";
    }
}
