package com.syratec.inf.acct.interfaces;

/**
 * No bill rate is set for the number called over the PSTN.
 */
public class PSTNBillRateNotFoundException extends AccountException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends AccountException, so handlers for that exception also catch this one.
     */
    public PSTNBillRateNotFoundException(String msg) {
        super(msg);
    }
}
