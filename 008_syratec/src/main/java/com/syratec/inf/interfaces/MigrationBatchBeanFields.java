/*
 * Supplies one stateless value getter per MigrationBatchLocal property, each a single call to the
 * matching bean accessor, plus an id-name extractor built from the id and name getters. The logger
 * factory pairs these getters with meta fields from MigrationBatchBeanMetaObject to build field
 * loggers, and gives the extractor to the creation, update and removal loggers. The getters hold
 * no state, so one instance can be shared, but each needs a non-null bean because a null one
 * raises NullPointerException on the accessor call.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Encapsulates all MigrationBatchLocal fields extractors as well as id-name extractors.
 */
@SuppressWarnings("unchecked")
public abstract class MigrationBatchBeanFields {

    /**
     * Returns the primary key as the Long the bean gives; ID_NAME_EXTRACTOR uses it for the id
     * half.
     */
    public static final FieldValueGetter<MigrationBatchLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, Long>() {
        @Override
        public Long getValue(MigrationBatchLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<MigrationBatchLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, String>() {
        @Override
        public String getValue(MigrationBatchLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<MigrationBatchLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, String>() {
        @Override
        public String getValue(MigrationBatchLocal object) {
            return object.getName();
        }
    };

    /**
     * getMigrationType returns an int, so the value is autoboxed to Integer; the priority and
     * status getters work the same way, and none of the three can yield null.
     */
    public static final FieldValueGetter<MigrationBatchLocal, Integer> MIGRATIONTYPE_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, Integer>() {
        @Override
        public Integer getValue(MigrationBatchLocal object) {
            return object.getMigrationType();
        }
    };

    public static final FieldValueGetter<MigrationBatchLocal, Integer> PRIORITY_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, Integer>() {
        @Override
        public Integer getValue(MigrationBatchLocal object) {
            return object.getPriority();
        }
    };

    public static final FieldValueGetter<MigrationBatchLocal, Integer> STATUS_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, Integer>() {
        @Override
        public Integer getValue(MigrationBatchLocal object) {
            return object.getStatus();
        }
    };

    /**
     * Returns the referenced data center bean itself, not its id; the logger factory pairs this
     * getter with a lookup field logger and the data center's id-name extractor.
     */
    public static final FieldValueGetter<MigrationBatchLocal, DataCenterLocal> MGRTARGETDATACENTER_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, DataCenterLocal>() {
        @Override
        public DataCenterLocal getValue(MigrationBatchLocal object) {
            return object.getMgrTargetDataCenter();
        }
    };

    /**
     * createdAt is a primitive long, boxed to Long, and the bean interface offers no setter for
     * it.
     */
    public static final FieldValueGetter<MigrationBatchLocal, Long> CREATEDAT_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, Long>() {
        @Override
        public Long getValue(MigrationBatchLocal object) {
            return object.getCreatedAt();
        }
    };

    /**
     * Returns the bean's domain collection as a raw Collection with no declared element type.
     */
    public static final FieldValueGetter<MigrationBatchLocal, Collection> MIGRATIONBATCHDOMAINS_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, Collection>() {
        @Override
        public Collection getValue(MigrationBatchLocal object) {
            return object.getMigrationBatchDomains();
        }
    };

    public static final FieldValueGetter<MigrationBatchLocal, Collection> MIGRATIONBATCHMAINTENANCEGROUPS_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, Collection>() {
        @Override
        public Collection getValue(MigrationBatchLocal object) {
            return object.getMigrationBatchMaintenanceGroups();
        }
    };

    /**
     * Boxes the primitive boolean flag, so the result is never null.
     */
    public static final FieldValueGetter<MigrationBatchLocal, Boolean> PAUSED_VALUE_GETTER = new FieldValueGetter<MigrationBatchLocal, Boolean>() {
        @Override
        public Boolean getValue(MigrationBatchLocal object) {
            return object.getPaused();
        }
    };


    // definition of ID-name extractor to use in creation/update/removal flows logging.
    public static IdNameExtractor<MigrationBatchLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<MigrationBatchLocal, Long>() {
        @Override
        public Long getId(MigrationBatchLocal object) {
            // Delegates to ID_VALUE_GETTER when the method runs, not when the field is built, so
            // the order in which the static fields are declared does not matter here.
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(MigrationBatchLocal object) {
            // Uses the same getter as the name field logger, so the name that identifies a batch
            // matches the logged name field.
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
