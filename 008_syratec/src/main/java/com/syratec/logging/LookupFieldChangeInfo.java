/*
 * Immutable value object recording a changed lookup field for one stored record id. It keeps the
 * referenced object ids before and after the change as strings. No constructor argument is
 * checked.
 */
package com.syratec.logging;

final class LookupFieldChangeInfo {

    /**
     * Primitive long, so unlike ObjectChangeInfo this id can never be null.
     */
    private final long dbRecordId;
    private final SimpleFieldChangeInfo field;
    private final String refObjIdBeforeChange;
    private final String refObjIdAfterChange;

    public LookupFieldChangeInfo(long dbRecordId, SimpleFieldChangeInfo field, String refObjIdBeforeChange, String refObjIdAfterChange) {
        this.dbRecordId = dbRecordId;
        this.field = field;
        this.refObjIdBeforeChange = refObjIdBeforeChange;
        this.refObjIdAfterChange = refObjIdAfterChange;
    }

    public long getDbRecordId() {
        return dbRecordId;
    }

    public SimpleFieldChangeInfo getField() {
        return field;
    }

    public String getRefObjIdBeforeChange() {
        return refObjIdBeforeChange;
    }

    public String getRefObjIdAfterChange() {
        return refObjIdAfterChange;
    }

}
