package com.syratec.inf.interfaces;

import java.util.List;

/**
 * Cursor of a contact lookup: the id of the last contact returned and its values of the sort
 * fields, in sort order. The empty cursor (no id) starts from the first page.
 */
public class CRMCursorImpl implements CRMCursor {

    private static final long serialVersionUID = 1L;

    private final Long crmRecordId;
    private final List<String> fieldValues;

    public CRMCursorImpl() {
        // With a null id, isEmpty is true and the lookup starts at the first page.
        this(null, null);
    }

    public CRMCursorImpl(Long crmRecordId, List<String> fieldValues) {
        this.crmRecordId = crmRecordId;
        // The list is kept as given, not copied.
        this.fieldValues = fieldValues;
    }

    /**
     * Only the id decides emptiness; field values without an id are ignored.
     */
    public boolean isEmpty() {
        return crmRecordId == null;
    }

    public Long getCRMRecordId() {
        return crmRecordId;
    }

    public List<String> getFieldValues() {
        return fieldValues;
    }

    @Override
    public String toString() {
        return "CRMCursorImpl[crmRecordId=" + crmRecordId + ", fieldValues=" + fieldValues + "]";
    }
}
