package com.syratec.cc.ui.model;

import com.syratec.cc.interfaces.SalesforceCase;

/** Told that a Salesforce case changed (its e-mails or its owner). */
public interface SalesforceListener {

    /**
     * One call for either kind of change; the kind of change is not passed.
     */
    void onSalesforceCaseUpdated(SalesforceCase salesforceCase);
}
