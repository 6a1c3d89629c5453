package com.syratec.inf.interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Several field values of a contact are not acceptable; holds every one of the failures, so all
 * can be reported at once.
 */
public class CRMFieldValueCompositeException extends CRMFieldValueIncorrectException {

    private static final long serialVersionUID = 1L;

    private final List<CRMFieldValueIncorrectException> errors;

    public CRMFieldValueCompositeException(List<CRMFieldValueIncorrectException> errors) {
        // The message joins every failure's message. For example, messages "A" and "B" give
        // "Incorrect field values: A; B;".
        super(describe(errors));
        // A copy, so adding to or clearing the collector after the throw leaves these failures
        // unchanged.
        this.errors = Collections.unmodifiableList(new ArrayList<CRMFieldValueIncorrectException>(errors));
    }

    private static String describe(List<CRMFieldValueIncorrectException> errors) {
        StringBuilder sb = new StringBuilder("Incorrect field values:");
        for (CRMFieldValueIncorrectException e : errors) {
            sb.append(' ').append(e.getMessage()).append(';');
        }
        return sb.toString();
    }

    public List<CRMFieldValueIncorrectException> getErrors() {
        return errors;
    }

    @Override
    public void accept(CrmFieldValueExceptionVisitor visitor) {
        // Visits as the composite; a visitor that wants each failure walks getErrors.
        visitor.visit(this);
    }

    public static ErrorCollector errorCollector() {
        return new ErrorCollector();
    }

    /**
     * Gathers the failures found while the fields of a contact are checked.
     */
    public static class ErrorCollector {

        private final List<CRMFieldValueIncorrectException> errors = new ArrayList<CRMFieldValueIncorrectException>();

        public void addError(CRMFieldValueIncorrectException error) {
            errors.add(error);
        }

        public boolean hasErrors() {
            return !errors.isEmpty();
        }

        public List<CRMFieldValueIncorrectException> getErrors() {
            // The live list; changing it changes what throwInCaseOfError throws.
            return errors;
        }

        public void clear() {
            errors.clear();
        }

        /**
         * Throws the failures gathered as one CRMFieldValueCompositeException; nothing when there
         * are none.
         */
        public void throwInCaseOfError() throws CRMFieldValueCompositeException {
            if (hasErrors()) {
                // The collector is not cleared after throwing, so a reused collector needs clear()
                // first or the old failures are thrown again.
                throw new CRMFieldValueCompositeException(errors);
            }
        }
    }
}
