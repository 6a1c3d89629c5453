package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.inf.interfaces.CRMRecordValue;

/** Told of the failures of the contact data requests. */
public interface CRMErrorListener {

    /**
     * Removing a record failed; value is the record that was to be removed.
     */
    void failedRemovingCustomer(ErrorCause cause, Throwable details, CRMRecordValue value, CRMManager manager);
}
