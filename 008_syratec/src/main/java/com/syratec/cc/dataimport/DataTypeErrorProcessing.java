package com.syratec.cc.dataimport;

/**
 * What the import does with a value that does not fit the type of its field.
 */
public enum DataTypeErrorProcessing {
    /** The whole record is rejected. */
    REPORT_AS_ERROR,
    /** Only the field is left empty; the record is imported if anything else remains. */
    TREAT_AS_BLANK
}
