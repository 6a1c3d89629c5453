/*
 * Immutable pair of a unified communication field id and the text a domain sets for that field.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;

/**
 * The value a domain gives to one field of a unified communication system; the id is the field's.
 */
public class UnifiedCommunicationFieldValue implements Serializable, IdObject<Long> {

    private static final long serialVersionUID = 1L;

    private final Long unifiedCommunicationFieldId;
    private final String value;

    public UnifiedCommunicationFieldValue(Long unifiedCommunicationFieldId, String value) {
        this.unifiedCommunicationFieldId = unifiedCommunicationFieldId;
        this.value = value;
    }

    public Long getUnifiedCommunicationFieldId() {
        return unifiedCommunicationFieldId;
    }

    public String getValue() {
        return value;
    }

    /**
     * The field id doubles as the IdObject id, so one domain's values are told apart by field
     * alone; equals is not overridden, so two instances with the same id and text still compare
     * unequal.
     */
    @Override
    public Long getId() {
        return unifiedCommunicationFieldId;
    }

    @Override
    public String toString() {
        return "UnifiedCommunicationFieldValue[unifiedCommunicationFieldId=" + unifiedCommunicationFieldId + ", value=" + value + "]";
    }
}
