package com.syratec.cc.ui.agent.model;

import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.Map;

/**
 * A task of the agent: a call, a preview, a voicemail or a callback. A task holds the contact
 * record it is about, the records found for its number, and the comments the agent typed.
 */
public abstract class AgentTask {

    /** What happens to the records found for the task's number when the agent picks one. */
    public enum SetCRMRecordOption {
        /** The found records are dropped: the choice is made. */
        REMOVE_LOADED,
        /** The found records are kept (the agent may choose again). */
        LEAVE_LOADED
    }

    /**
     * Several methods below call it without a null check, so it must not return null.
     */
    public abstract TaskInfo getTaskInfo();

    public abstract void visit(AgentTaskVisitor visitor);

    /** False once the task ended. */
    public abstract boolean isAlive();

    /** The records found for the task's number. */
    public abstract CRMLoader getCRMLoader();

    /** The record the task is about; its changes are kept here until saved. */
    public abstract CRMRecordManager getRecordManager();

    /**
     * Null when the task has no record yet.
     */
    public CRMRecordValue getCRMRecord() {
        return getRecordManager().getRecord();
    }

    public Long getCRMRecordID() {
        CRMRecordValue record = getCRMRecord();
        return record == null ? null : record.getRecordID();
    }

    /**
     * Loads the field views the task's campaign sets into its record manager, then runs the
     * runnable on the event thread.
     */
    public void loadCampaignFieldViews(Runnable loaded) {
        // The campaign comes from the task info, which must not be null.
        getRecordManager().loadCampaignFieldViews(getTaskInfo().getCampaignId(), loaded);
    }

    /** The call-attached variables of the task's call, by variable id (null for none). */
    public Map<Long, SecureValue> getCallAttachedVariables() {
        return getTaskInfo().getCallInfo().getCallAttachedVariables();
    }

    /** Makes the record the one the task is about. */
    public abstract void setCRMRecord(CRMRecordValue record, SetCRMRecordOption option);

    /** How the other party is named: the name of the record, else the number. */
    public String getCustomerTitle() {
        CRMRecordValue record = getCRMRecord();
        String name = com.syratec.cc.ui.Utils.fullName(record);
        // An empty full name, including when there is no record, falls back to the task info's
        // title.
        return name.isEmpty() ? getTaskInfo().getCustomerTitle() : name;
    }

    public abstract void addAgentTaskListener(AgentTaskListener listener);

    public abstract void removeAgentTaskListener(AgentTaskListener listener);
}
