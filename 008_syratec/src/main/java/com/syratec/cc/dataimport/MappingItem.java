package com.syratec.cc.dataimport;

/**
 * Which column of the imported file fills which contact field (or import attribute, such as the
 * disposition).
 */
public interface MappingItem {

    String getCrmFieldName();

    SourceField getSourceField();

    /**
     * Setting SourceField.NULL_SOURCE_FIELD makes the item take nothing from the file.
     */
    void setSourceField(SourceField sourceField);
}
