/*
 * Holds one e-mail case as plain fields filled through setters; the customer e-mail, agent name
 * and closed flag are read only by toString.
 */
package com.syratec.cc.ui.agent.sfemail.agentapi.api;

import java.util.Date;

/** An e-mail case: its id and number, the customer, when it was made, its agent and thread, whether it is closed. */
public class SFEmailCase {

    private String id;
    private String caseNumber;
    private String customerName;
    private String customerEmail;
    private Date createdDate;
    private String agentName;
    private String threadId;
    private boolean closed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public String toString() {
        // Null fields print as "null": a case with number 100 and nothing else set gives "100 null
        // <null>". The agent part is left out while agentName is null, and " closed" is added only
        // when closed.
        return caseNumber + " " + customerName + " <" + customerEmail + ">" + (closed ? " closed" : "")
                + (agentName == null ? "" : " by " + agentName);
    }
}
