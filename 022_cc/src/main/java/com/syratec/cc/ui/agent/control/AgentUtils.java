/*
 * Uses confirmation dialogs to ask the agent what to do with CRM records found to be obsolete,
 * duplicated or similar. Obsolete records are fetched again by id and added to the recent customer
 * list. Duplicate and similar records are attached to a call or voicemail task once the agent
 * agrees. The public overloads choose the call or voicemail message by task type, and all of them
 * lead into one private method that does the confirming and attaching.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.CRMManager;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.VoicemailTask;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.Five9OptionPane;

import java.awt.Component;
import java.util.Collection;

public class AgentUtils {
    public static void obsoleteCrmRecord(Component parent, Long id, final CRMManager manager) {
        // Reload is the preselected button; any other answer, including Cancel, skips the lookup.
        if (Five9OptionPane.showConfirmDialog(parent, Messages.QUEST_REREAD_OBSOLETE_CRM_RECORD, Five9OptionPane.Button.RELOAD_CONTACT_RECORD,
                                              new Five9OptionPane.Button[]{Five9OptionPane.Button.RELOAD_CONTACT_RECORD,
                                              Five9OptionPane.Button.CANCEL}) == Five9OptionPane.Button.RELOAD_CONTACT_RECORD) {
            RequestListener<CRMRecordValue> listener = new RequestListener<CRMRecordValue>() {
                public void failed(ErrorCause error, Throwable details) {}

                @Override
                public void done(CRMRecordValue record) {
                    // The reloaded record is added to the recent list without being selected.
                    manager.addToCustomerList(CRMManager.CustomerList.RECENT, record, CRMManager.CustomerSelection.DONT_SELECT);
                }
            };
            manager.lookupCustomer(id, listener);
        }
    }

    public static void duplicateCrmRecord(Component parent, CallTask task, CRMRecordValue record) {
        duplicateCrmRecord(parent, task, record, true);
    }

    public static void duplicateCrmRecord(Component parent, VoicemailTask task, CRMRecordValue record) {
        duplicateCrmRecord(parent, task, record, false);
    }

    public static void similarCrmRecord(Component parent, CallTask task, Collection<CRMRecordValue> records) {
        similarCrmRecord(parent, task, records, true);
    }

    public static void similarCrmRecord(Component parent, VoicemailTask task, Collection<CRMRecordValue> records) {
        similarCrmRecord(parent, task, records, false);
    }

    private static void duplicateCrmRecord(Component parent, AgentTask task, CRMRecordValue record, boolean isCall) {
        String message = isCall
                ? com.syratec.cc.ui.i18n.agent.Messages.MSG_ATTACH_DUP_CRM_TO_CALL
                : com.syratec.cc.ui.i18n.agent.Messages.MSG_ATTACH_DUP_CRM_TO_VM;
        // No is preselected, and any answer other than Yes, such as closing the dialog, leaves the
        // task unchanged.
        if (Five9OptionPane.showConfirmDialog(parent, message, Five9OptionPane.Button.NO, Five9OptionPane.YES_NO)
            != Five9OptionPane.Button.YES) {
            return;
        }
        // Checked after the dialog returns because the task can end while the agent is still
        // answering.
        if (!task.isAlive()) { // the conversation has been terminated
            return;
        }
        task.setCRMRecord(record, AgentTask.SetCRMRecordOption.LEAVE_LOADED);
    }

    private static void similarCrmRecord(Component parent, AgentTask task, Collection<CRMRecordValue> records, boolean isCall) {
        // Only the first record the collection's iterator yields is offered, through the same
        // duplicate prompt. An empty collection makes next throw NoSuchElementException.
        duplicateCrmRecord(parent, task, records.iterator().next(), isCall);
    }
}
