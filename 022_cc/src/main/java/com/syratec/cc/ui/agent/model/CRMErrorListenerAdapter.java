package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.inf.interfaces.CRMRecordValue;

/** A contact data error listener that does nothing; subclasses handle what they need. */
public class CRMErrorListenerAdapter implements CRMErrorListener {

    /**
     * Ignoring the failure leaves the record in the lists, because the lists change only after the
     * server has removed it.
     */
    public void failedRemovingCustomer(ErrorCause cause, Throwable details, CRMRecordValue value, CRMManager manager) {
    }
}
