/*
 * Visitor over CRM field value errors, where Adapter ignores the too-long and empty cases by
 * default.
 */
package com.syratec.inf.interfaces;

public interface CrmFieldValueExceptionVisitor {
    void visit(CRMFieldValueCompositeException error);

    void visit(CRMFieldValueTooLongException error);

    void visit(CRMFieldsEmptyException error);

    class Adapter implements CrmFieldValueExceptionVisitor {

        /**
         * Final, so subclasses keep this walk, which calls accept with this visitor on each
         * contained error.
         */
        public final void visit(CRMFieldValueCompositeException error) {
            for (CRMFieldValueIncorrectException ex : error.getErrors()) {
                ex.accept(this);
            }
        }

        public void visit(CRMFieldValueTooLongException error) {
        }

        public void visit(CRMFieldsEmptyException error) {
        }
    }
}
