package com.syratec.inf.interfaces;

/**
 * A contact would be stored without any field value.
 */
public class CRMFieldsEmptyException extends CRMFieldValueIncorrectException {

    private static final long serialVersionUID = 1L;

    public CRMFieldsEmptyException(String msg) {
        super(msg);
    }

    @Override
    public void accept(CrmFieldValueExceptionVisitor visitor) {
        // Dispatches as its own kind, so a visitor can report a wholly empty contact separately.
        visitor.visit(this);
    }
}
