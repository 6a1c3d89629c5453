package com.syratec.inf.interfaces;

/**
 * A lookup expected to find one contact found several; gives them.
 */
public class MultipleCRMLookupException extends Exception {

    private static final long serialVersionUID = 1L;

    private final CRMLookupResult lookupResult;

    public MultipleCRMLookupException(CRMLookupResult lookupResult) {
        // The message is fixed; the records found are read through getCRMLookupResult.
        super("More than one CRM record found");
        this.lookupResult = lookupResult;
    }

    public CRMLookupResult getCRMLookupResult() {
        return lookupResult;
    }
}
