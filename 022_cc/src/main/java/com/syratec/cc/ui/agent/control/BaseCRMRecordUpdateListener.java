/*
 * Turns failed CRM record requests into dialogs on the agent's main frame. It keeps the record ID
 * given at construction for the obsolete case, and it passes the record from a duplicate or
 * similar-record failure to the abstract handleDuplicate that subclasses supply. Causes it does
 * not handle fall back to the generic error display in BaseRequestListener.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.SimilarCRMRecordException;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.Frame;

/**
 * Handles common errors resulting from a CRM Manager command.
 */

abstract class BaseCRMRecordUpdateListener<Type> extends BaseRequestListener<Type> {

    private static final Logger LOG = new Logger(BaseCRMRecordUpdateListener.class);

    /**
     * Only the OBSOLETE branch of failed reads this ID, passing it to
     * AgentUtils.obsoleteCrmRecord.
     */
    private final Long crmRecordID;

    public BaseCRMRecordUpdateListener(String operation, AgentCallback agentCallback, Long crmRecordID) {
        super(operation, agentCallback);
        this.crmRecordID = crmRecordID;

    }

    /**
     * Overridden to handle a number of error causes.
     */

    @Override
    public void failed(ErrorCause error, Throwable details) {
        LOG.entering("failed", new Object[] { error, details });
        // The main frame is the owner for the dialogs in every branch except default, where the
        // superclass looks it up again.
        Frame parent = getAgentCallback().getMainFrame();
        switch (error) {
            case OBSOLETE:
                AgentUtils.obsoleteCrmRecord(parent, crmRecordID, getAgentCallback().getCRMManager());
                break;
            case DUPLICATE:
                // For this cause the details must be a CRMRecordDuplicateException, or the cast
                // throws ClassCastException.
                handleDuplicate(parent, ((CRMRecordDuplicateException) details).getCrmRecord());
                break;
            case SIMILAR_CRM_RECORD:
                // Only the first of the similar records reaches handleDuplicate, and an empty
                // collection makes next() throw NoSuchElementException.
                handleDuplicate(parent,
                        ((SimilarCRMRecordException) details).getRecords().iterator().next());
                break;
            case INVALID_CRM_NUMBER:
                Five9OptionPane.showWarningDialog(parent, Messages.WARN_FIX_INVALID_NUMBER_IN_CRM_RECORD);
                break;
            case INVALID_DATA_FIELD:
                // The warning text is the exception's own message, so details must be non-null for
                // this cause.
                Five9OptionPane.showWarningDialog(parent, details.getMessage());
                break;
            default:
                super.failed(error, details);
                break;
        }
    }

    /**
     * Invoked to handle a duplicate CRM record.
     * 
     * @param parent
     *            The parent component to use for any popups.
     * @param crmRecord
     *            The duplicate CRM record.
     */

    protected abstract void handleDuplicate(Component parent, CRMRecordValue crmRecord);
}
