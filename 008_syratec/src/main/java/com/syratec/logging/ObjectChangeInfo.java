/*
 * Immutable value object describing one change to a logged object: its meta object, change type,
 * identifier and name, plus a stored record id.
 */
package com.syratec.logging;

final class ObjectChangeInfo {

    /**
     * Boxed Long, so unlike LookupFieldChangeInfo this id may be null; no constructor argument is
     * checked.
     */
    private final Long dbRecordId;
    private final MetaObject<?> metaObject;
    private final ChangeType changeType;
    private final String objectId;
    private final String objectName;

    public ObjectChangeInfo(Long dbRecordId, MetaObject<?> metaObject, ChangeType changeType, String objectId, String objectName) {
        this.dbRecordId = dbRecordId;
        this.metaObject = metaObject;
        this.changeType = changeType;
        this.objectId = objectId;
        this.objectName = objectName;
    }

    public Long getDbRecordId() {
        return dbRecordId;
    }

    public MetaObject<?> getMetaObject() {
        return metaObject;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectName() {
        return objectName;
    }

}
