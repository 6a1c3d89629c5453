/*
 * Exception saying a field value cannot be disabled; only the field name goes into the message,
 * while the restriction item name is kept for callers through its getter.
 */
package com.syratec.inf.interfaces;

public class CanNotDisableFieldValueException extends InfException {
    private final String fieldName;
    private final String restrictionItemName;

    public CanNotDisableFieldValueException(String fieldName, String restrictionItemName) {
        super("Field value \"" + fieldName + "\" can not be disabled");
        this.fieldName = fieldName;
        this.restrictionItemName = restrictionItemName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getRestrictionItemName() {
        return restrictionItemName;
    }
}
