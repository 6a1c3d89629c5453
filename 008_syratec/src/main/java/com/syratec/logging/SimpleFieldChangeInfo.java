/*
 * Immutable holder for one stored field change: all five values are set once in the constructor
 * and exposed only through getters, with no setters.
 */
package com.syratec.logging;

/**
 * Connects field changes with object changes.
 *
 */
final class SimpleFieldChangeInfo {

    private final long dbRecordId;
    private final ObjectChangeInfo object;
    private final MetaField<?> metaField;        
    private final String valueBeforeUpdate;
    private final String valueAfterUpdate;

    /**
     * Arguments are stored as given, without null checks; a null object or metaField is accepted
     * and later returned unchanged by its getter.
     */
    public SimpleFieldChangeInfo(long dbRecordId, ObjectChangeInfo object, MetaField<?> metaField, String valueBeforeUpdate, String valueAfterUpdate) {
        this.dbRecordId = dbRecordId;
        this.object = object;
        this.metaField = metaField;
        this.valueBeforeUpdate = valueBeforeUpdate;
        this.valueAfterUpdate = valueAfterUpdate;
    }

    public long getDbRecordId() {
        return dbRecordId;
    }

    public ObjectChangeInfo getObject() {
        return object;
    }

    public MetaField<?> getMetaField() {
        return metaField;
    }

    public String getValueBeforeUpdate() {
        return valueBeforeUpdate;
    }

    public String getValueAfterUpdate() {
        return valueAfterUpdate;
    }
    
    
}
