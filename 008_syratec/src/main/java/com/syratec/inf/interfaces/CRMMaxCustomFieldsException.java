package com.syratec.inf.interfaces;

/**
 * No more contact fields can be added: the table holds as many as it can.
 */
public class CRMMaxCustomFieldsException extends InfException {

    private static final long serialVersionUID = 1L;

    public CRMMaxCustomFieldsException(String msg) {
        // Message only; the limit that was reached is not carried.
        super(msg);
    }
}
