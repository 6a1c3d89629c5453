/*
 * Builds the loggers that record creation, update and removal of partition groups, and ties them
 * to the PARTITIONGROUP actions in one definition. The creation and update loggers each take a
 * fresh default list of three field loggers (id, entity version and name), plus any extras a
 * caller appends. The removal logger uses only the meta object and the id/name extractor. Static
 * fields initialize top to bottom, so the definition comes after the factories.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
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

public abstract class PartitionGroupBeanLoggerFactory {

    /**
     * Built with no extras, so it logs only the three default fields.
     */
    public static final ObjectCreationLoggerFactory<PartitionGroupLocal> PARTITIONGROUP_CREATION_LOGGER_FACTORY = createPartitionGroupCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<PartitionGroupLocal> PARTITIONGROUP_UPDATE_LOGGER_FACTORY = createPartitionGroupUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<PartitionGroupLocal> PARTITIONGROUP_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<PartitionGroupLocal>(PartitionGroupBeanMetaObject.META_OBJECT, PartitionGroupBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Must follow the three factories, because it reads them during static initialization.
     */
    public static BeanLoggerDefinition<PartitionGroupLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.PARTITIONGROUP_CREATE, PARTITIONGROUP_CREATION_LOGGER_FACTORY,
            Action.PARTITIONGROUP_UPDATE, PARTITIONGROUP_UPDATE_LOGGER_FACTORY, Action.PARTITIONGROUP_REMOVAL, PARTITIONGROUP_REMOVAL_LOGGER_FACTORY);


    /**
     * Extras are appended after the defaults. The null check only matters for an explicit null
     * argument, since an empty varargs call passes an empty array.
     */
    public static ObjectCreationLoggerFactory<PartitionGroupLocal> createPartitionGroupCreationLoggerFactory(FieldLoggerFactory<PartitionGroupLocal>... additionalFieldLoggerFactories) {
        PartitionGroupBeanMetaObject metaObject = PartitionGroupBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<PartitionGroupLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<PartitionGroupLocal>(metaObject, PartitionGroupBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }


    /**
     * Same as the creation factory, but wraps the fields in an update logger. Each call gets its
     * own list.
     */
    public static ObjectUpdateLoggerFactory<PartitionGroupLocal> createPartitionGroupUpdateLoggerFactory(FieldLoggerFactory<PartitionGroupLocal>... additionalFieldLoggerFactories) {
        PartitionGroupBeanMetaObject metaObject = PartitionGroupBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<PartitionGroupLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<PartitionGroupLocal>(metaObject, PartitionGroupBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }


    /**
     * Returns a new mutable ArrayList, so callers can append to it safely. Unlike the partition
     * factory, this one logs the id as an ordinary field.
     */
    private static List<FieldLoggerFactory<PartitionGroupLocal>> createDefaultFieldsLoggerFactories(PartitionGroupBeanMetaObject metaObject) {
        List<FieldLoggerFactory<PartitionGroupLocal>> result = new ArrayList<FieldLoggerFactory<PartitionGroupLocal>>();

        result.add(new SimpleFieldLogger<PartitionGroupLocal, Long>(metaObject.ID_META_FIELD, PartitionGroupBeanFields.ID_VALUE_GETTER));
        result.add(new SimpleFieldLogger<PartitionGroupLocal, String>(metaObject.ENTITYVERSION_META_FIELD, PartitionGroupBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<PartitionGroupLocal, String>(metaObject.NAME_META_FIELD, PartitionGroupBeanFields.NAME_VALUE_GETTER));

        return result;
    }

}
