package com.syratec.inf.interfaces;

/**
 * A value given for contact fields is not acceptable. The kinds of failure are the subclasses; a
 * visitor tells them apart.
 */
public abstract class CRMFieldValueIncorrectException extends InfException {

    private static final long serialVersionUID = 1L;

    protected CRMFieldValueIncorrectException(String msg) {
        super(msg);
    }

    /**
     * Each subclass passes itself to the visit for its own type, so a visitor handles every kind
     * without instanceof checks.
     */
    public abstract void accept(CrmFieldValueExceptionVisitor visitor);
}
