/*
 * Assembles the change loggers for the replication entity, one each for creation, update and
 * removal, and bundles them into LOGGER_DEFINITION with their matching Action codes. Creation and
 * update loggers share the same default field list, built fresh for each factory from the meta
 * object's fields and the getters in NASFileReplicationBeanFields. Callers can append extra field
 * loggers through the varargs factory methods. Removal records only the entity identity through
 * the id and name extractor, with no per-field loggers.
 */
package com.syratec.filerepl.interfaces;

import com.syratec.inf.interfaces.NASBeanFields;
import com.syratec.inf.interfaces.NASLocal;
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

public abstract class NASFileReplicationBeanLoggerFactory {
    /**
     * Static fields initialize in textual order, so the three factories exist before
     * LOGGER_DEFINITION below reads them; moving LOGGER_DEFINITION above them would hand it null
     * factories.
     */
    public final static ObjectCreationLoggerFactory<NASFileReplicationLocal> NASFILEREPLICATION_CREATION_LOGGER_FACTORY = createNASFileReplicationCreationLoggerFactory();
    public final static ObjectUpdateLoggerFactory<NASFileReplicationLocal> NASFILEREPLICATION_UPDATE_LOGGER_FACTORY = createNASFileReplicationUpdateLoggerFactory();
    /**
     * The removal logger object also serves as its own factory; it receives no field loggers, so
     * removal records carry only id and name.
     */
    public final static ObjectRemovalLoggerFactory<NASFileReplicationLocal> NASFILEREPLICATION_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<NASFileReplicationLocal>(NASFileReplicationBeanMetaObject.META_OBJECT, NASFileReplicationBeanFields.ID_NAME_EXTRACTOR);

    public static BeanLoggerDefinition<NASFileReplicationLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.NASFILEREPLICATION_CREATE, NASFILEREPLICATION_CREATION_LOGGER_FACTORY,
            Action.NASFILEREPLICATION_UPDATE, NASFILEREPLICATION_UPDATE_LOGGER_FACTORY,
            Action.NASFILEREPLICATION_REMOVAL, NASFILEREPLICATION_REMOVAL_LOGGER_FACTORY);

    /**
     * When called with no arguments, as for the static field, the varargs array is empty rather
     * than null; the null check only matters when a caller passes null explicitly. Extra loggers
     * are placed after the five defaults in the list.
     */
    public static ObjectCreationLoggerFactory<NASFileReplicationLocal> createNASFileReplicationCreationLoggerFactory(FieldLoggerFactory<NASFileReplicationLocal> ... additionalFieldLoggerFactories) {
        NASFileReplicationBeanMetaObject metaObject = NASFileReplicationBeanMetaObject.META_OBJECT;
        // A new mutable list per call, so appending extras here never changes another factory's
        // list.
        List<FieldLoggerFactory<NASFileReplicationLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<NASFileReplicationLocal>(metaObject, NASFileReplicationBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Same construction as the creation factory, but the list is wrapped in an update logger.
     */
    public static ObjectUpdateLoggerFactory<NASFileReplicationLocal> createNASFileReplicationUpdateLoggerFactory(FieldLoggerFactory<NASFileReplicationLocal> ... additionalFieldLoggerFactories) {
        NASFileReplicationBeanMetaObject metaObject = NASFileReplicationBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<NASFileReplicationLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<NASFileReplicationLocal>(metaObject, NASFileReplicationBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Five defaults: entity version and the two flags are logged as plain values, while the two
     * NAS relations are lookup fields named through NASBeanFields.ID_NAME_EXTRACTOR. Domains,
     * schedule and id get no default field logger.
     */
    private static List<FieldLoggerFactory<NASFileReplicationLocal>> createDefaultFieldsLoggerFactories(NASFileReplicationBeanMetaObject metaObject) {
        List<FieldLoggerFactory<NASFileReplicationLocal>> result = new ArrayList<FieldLoggerFactory<NASFileReplicationLocal>>();
            result.add(new SimpleFieldLogger<NASFileReplicationLocal, String>(metaObject.ENTITYVERSION_META_FIELD, NASFileReplicationBeanFields.ENTITYVERSION_VALUE_GETTER));
            result.add(new LookupFieldLogger<NASFileReplicationLocal, NASLocal>(metaObject.PRIMARYNAS_META_FIELD, NASFileReplicationBeanFields.PRIMARYNAS_VALUE_GETTER, NASBeanFields.ID_NAME_EXTRACTOR));
            result.add(new LookupFieldLogger<NASFileReplicationLocal, NASLocal>(metaObject.BACKUPNAS_META_FIELD, NASFileReplicationBeanFields.BACKUPNAS_VALUE_GETTER, NASBeanFields.ID_NAME_EXTRACTOR));
            result.add(new SimpleFieldLogger<NASFileReplicationLocal, Boolean>(metaObject.ENABLED_META_FIELD, NASFileReplicationBeanFields.ENABLED_VALUE_GETTER));
            result.add(new SimpleFieldLogger<NASFileReplicationLocal, Boolean>(metaObject.ISBDCREPLICATION_META_FIELD, NASFileReplicationBeanFields.ISBDCREPLICATION_VALUE_GETTER));
        return result;
    }
}
