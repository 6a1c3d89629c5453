package com.syratec.inf.interfaces;

/**
 * A contact (CRM record) of the given id does not exist.
 */
public class CRMRecordDoesNotExistException extends InfException {

    private static final long serialVersionUID = 1L;

    public CRMRecordDoesNotExistException(String msg) {
        // Message only; the missing id is known only if the message holds it.
        super(msg);
    }
}
