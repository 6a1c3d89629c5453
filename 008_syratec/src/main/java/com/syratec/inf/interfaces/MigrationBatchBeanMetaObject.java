/*
 * Describes the MigrationBatch bean for logging as one shared instance that holds a meta field for
 * each logged property. The private constructor registers the eight fields through the base
 * class's createMetaField, each with the object's meta name, the bean property name and a readable
 * label built by generateFieldName. The logger factory reads these fields and pairs each with a
 * value getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * This class is meant to keep footprints of MigrationBatchLocal bean object in logs.
 */
public class MigrationBatchBeanMetaObject extends MetaObject<MigrationBatchLocal> {

    /**
     * The only instance; because the constructor is private, every logger shares these meta
     * fields.
     */
    public static final MigrationBatchBeanMetaObject META_OBJECT = new MigrationBatchBeanMetaObject();

    public final MetaField<MigrationBatchLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<MigrationBatchLocal> NAME_META_FIELD;
    public final MetaField<MigrationBatchLocal> MIGRATIONTYPE_META_FIELD;
    public final MetaField<MigrationBatchLocal> PRIORITY_META_FIELD;
    public final MetaField<MigrationBatchLocal> STATUS_META_FIELD;
    public final MetaField<MigrationBatchLocal> MGRTARGETDATACENTER_META_FIELD;
    public final MetaField<MigrationBatchLocal> CREATEDAT_META_FIELD;
    public final MetaField<MigrationBatchLocal> PAUSED_META_FIELD;

    // prefix for field names
    final String fieldNamePrefix = null;

    private MigrationBatchBeanMetaObject() {
        super("MigrationBatch", "Migration Batch");

        final MetaObject<MigrationBatchLocal> metaObject = this;
        // Read after the super call, once the base class holds the names passed to it; every field
        // below is created with this value.
        final String fullMetaName = getMetaName();

        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(
                fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(
                fieldNamePrefix, "Name"));
        MIGRATIONTYPE_META_FIELD = metaObject.createMetaField(fullMetaName, "migrationType", generateFieldName(
                fieldNamePrefix, "Migration Type"));
        PRIORITY_META_FIELD = metaObject.createMetaField(fullMetaName, "priority", generateFieldName(
                fieldNamePrefix, "Priority"));
        STATUS_META_FIELD = metaObject.createMetaField(fullMetaName, "status", generateFieldName(
                fieldNamePrefix, "Status"));
        MGRTARGETDATACENTER_META_FIELD = metaObject.createMetaField(fullMetaName, "mgrTargetDataCenter", generateFieldName(
                fieldNamePrefix, "Mgr Target Data Center"));
        CREATEDAT_META_FIELD = metaObject.createMetaField(fullMetaName, "createdAt", generateFieldName(
                fieldNamePrefix, "Created At"));
        PAUSED_META_FIELD = metaObject.createMetaField(fullMetaName, "paused", generateFieldName(
                fieldNamePrefix, "Paused"));
    }
}
