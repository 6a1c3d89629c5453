package com.syratec.inf.interfaces;

/**
 * The contact was changed by someone else since it was read (its modification time differs).
 */
public class CRMRecordObsoleteException extends InfException {

    private static final long serialVersionUID = 1L;

    public CRMRecordObsoleteException(String msg) {
        // Message only; the newer modification time is not carried.
        super(msg);
    }
}
