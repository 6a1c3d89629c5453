package com.syratec.inf.interfaces;

/**
 * A value is longer than its contact field can hold.
 */
public class CRMFieldValueTooLongException extends CRMFieldValueIncorrectException {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final int maxAllowedLength;

    /**
     * @param id               id of the field
     * @param fieldName        name of the field
     * @param maxAllowedLength the most characters the field holds
     */
    public CRMFieldValueTooLongException(Long id, String fieldName, int maxAllowedLength) {
        // For example, field "city" with a limit of 50 gives "Value of field 'city' is longer than
        // 50 characters".
        super("Value of field '" + fieldName + "' is longer than " + maxAllowedLength + " characters");
        this.id = id;
        // The field's limit, not the length of the value given.
        this.maxAllowedLength = maxAllowedLength;
    }

    /**
     * The id of the field.
     */
    public Long getId() {
        return id;
    }

    public int getMaxAllowedLength() {
        return maxAllowedLength;
    }

    @Override
    public void accept(CrmFieldValueExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
