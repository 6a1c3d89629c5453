/*
 * Builds the creation, update and removal logger factories for migration batches and bundles them
 * with their actions into one BeanLoggerDefinition. Creation and update loggers each get a fresh
 * list of eight field loggers, each pairing a meta field from
 * MigrationBatchBeanMetaObject.META_OBJECT with a getter from MigrationBatchBeanFields, and
 * callers can extend that list with extra field loggers passed as varargs. The removal logger gets
 * only the meta object and the id-name extractor. The static fields depend on their textual order:
 * the three factories must be set before LOGGER_DEFINITION reads them.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds logger factories used for this bean object.
 */
public abstract class MigrationBatchBeanLoggerFactory {

    /**
     * Built with no extra field loggers, so only the eight default fields are covered.
     */
    public static final ObjectCreationLoggerFactory<MigrationBatchLocal> MIGRATIONBATCH_CREATION_LOGGER_FACTORY = createMigrationBatchCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<MigrationBatchLocal> MIGRATIONBATCH_UPDATE_LOGGER_FACTORY = createMigrationBatchUpdateLoggerFactory();

    /**
     * Receives no field logger list, only the meta object and the id-name extractor.
     */
    public static final ObjectRemovalLoggerFactory<MigrationBatchLocal> MIGRATIONBATCH_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<MigrationBatchLocal>(MigrationBatchBeanMetaObject.META_OBJECT, MigrationBatchBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Declared after the three factories so they already hold values when create runs; moving it
     * above them would pass null factories.
     */
    public static BeanLoggerDefinition<MigrationBatchLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            // creation related definitions
            Action.MIGRATIONBATCH_CREATE, MIGRATIONBATCH_CREATION_LOGGER_FACTORY,
            // update related definitions
            Action.MIGRATIONBATCH_UPDATE, MIGRATIONBATCH_UPDATE_LOGGER_FACTORY,
            // removal related definitions
            Action.MIGRATIONBATCH_REMOVAL, MIGRATIONBATCH_REMOVAL_LOGGER_FACTORY);

    public static ObjectCreationLoggerFactory<MigrationBatchLocal> createMigrationBatchCreationLoggerFactory(
            FieldLoggerFactory<MigrationBatchLocal>... additionalFieldLoggerFactories) {
        final MigrationBatchBeanMetaObject metaObject = MigrationBatchBeanMetaObject.META_OBJECT;
        final List<FieldLoggerFactory<MigrationBatchLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(
                metaObject);

        // A call with no extra arguments yields an empty array, not null, so this check only
        // guards an explicitly passed null array.
        if (additionalFieldLoggerFactories != null) {
            // Extras are appended after the eight defaults, so they come last in the list.
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<MigrationBatchLocal>(metaObject,
                MigrationBatchBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<MigrationBatchLocal> createMigrationBatchUpdateLoggerFactory(
            FieldLoggerFactory<MigrationBatchLocal>... additionalFieldLoggerFactories) {
        final MigrationBatchBeanMetaObject metaObject = MigrationBatchBeanMetaObject.META_OBJECT;
        final List<FieldLoggerFactory<MigrationBatchLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(
                metaObject);

        // Same handling as the creation factory: extras go into this call's own list, so they
        // never reach other factories.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<MigrationBatchLocal>(metaObject,
                MigrationBatchBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Builds a new ArrayList on each call, so callers can append to it without affecting other
     * factories. The id and the two collection getters get no logger here; the id reaches the
     * loggers only through the id-name extractor.
     */
    private static List<FieldLoggerFactory<MigrationBatchLocal>> createDefaultFieldsLoggerFactories(
            MigrationBatchBeanMetaObject metaObject) {
        List<FieldLoggerFactory<MigrationBatchLocal>> result = new ArrayList<FieldLoggerFactory<MigrationBatchLocal>>();
        result.add(new SimpleFieldLogger<MigrationBatchLocal, String>(metaObject.ENTITYVERSION_META_FIELD,
                MigrationBatchBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<MigrationBatchLocal, String>(metaObject.NAME_META_FIELD,
                MigrationBatchBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger<MigrationBatchLocal, Integer>(metaObject.MIGRATIONTYPE_META_FIELD,
                MigrationBatchBeanFields.MIGRATIONTYPE_VALUE_GETTER));
        result.add(new SimpleFieldLogger<MigrationBatchLocal, Integer>(metaObject.PRIORITY_META_FIELD,
                MigrationBatchBeanFields.PRIORITY_VALUE_GETTER));
        result.add(new SimpleFieldLogger<MigrationBatchLocal, Integer>(metaObject.STATUS_META_FIELD,
                MigrationBatchBeanFields.STATUS_VALUE_GETTER));
        // The data center is a bean reference, so it uses a lookup logger given
        // DataCenterBeanFields.ID_NAME_EXTRACTOR to identify the referenced data center, instead
        // of a simple value logger.
        result.add(new LookupFieldLogger<MigrationBatchLocal, DataCenterLocal>(metaObject.MGRTARGETDATACENTER_META_FIELD, MigrationBatchBeanFields.MGRTARGETDATACENTER_VALUE_GETTER,
                DataCenterBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger<MigrationBatchLocal, Long>(metaObject.CREATEDAT_META_FIELD,
                MigrationBatchBeanFields.CREATEDAT_VALUE_GETTER));
        result.add(new SimpleFieldLogger<MigrationBatchLocal, Boolean>(metaObject.PAUSED_META_FIELD,
                MigrationBatchBeanFields.PAUSED_VALUE_GETTER));
        return result;
    }
}
