package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.Logger;

import java.awt.Component;

/**
 * Handles common failure actions when finalizing a task.
 */

abstract class BaseTaskFinalizationListener extends BaseCRMRecordUpdateListener<Object> {

    private static final Logger LOG = new Logger(BaseTaskFinalizationListener.class);

    private final AgentTask task;

    public BaseTaskFinalizationListener(String operation, AgentCallback agentCallback, AgentTask task) {
        // The task must be non-null here; its CRM record ID becomes the one used for OBSOLETE
        // handling.
        super(operation, agentCallback, task.getCRMRecordID());
        this.task = task;
    }

    /**
     * Prompts the user whether to attach to a duplicate CRM record.
     */

    @Override
    protected void handleDuplicate(Component parent, CRMRecordValue crmRecord) {
        LOG.entering("handleDuplicate", new Object[] { crmRecord });
        // NO is the default button, so dismissing the dialog leaves the task's CRM record
        // unchanged.
        Five9OptionPane.Button answer = Five9OptionPane.showConfirmDialog(
                parent,
                attachCRMToTaskMessage(),
                Five9OptionPane.Button.NO,
                Five9OptionPane.YES_NO);
        if (answer == Five9OptionPane.Button.YES) {
            // LEAVE_LOADED is the option passed when the duplicate record is attached to the task.
            task.setCRMRecord(crmRecord, AgentTask.SetCRMRecordOption.LEAVE_LOADED);
        }
    }

    /**
     * Returns a message for a task to ask the agent whether to attach the
     * duplicated CRM record.
     */

    protected abstract String attachCRMToTaskMessage();

}
