/*
 * Builds the creation, update and removal logger factories for cluster property beans and binds
 * them to their actions in LOGGER_DEFINITION. Creation and update share a default field list,
 * built on each call from the singleton ClusterPropertiesBeanMetaObject and the getters in
 * ClusterPropertiesBeanFields, and callers may append their own field loggers after it. Removal
 * gets only the meta object and the id-name extractor, without any field loggers. The definition
 * reads the three factories declared above it, so declaration order matters.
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

@SuppressWarnings("all")
public abstract class ClusterPropertiesBeanLoggerFactory {

    /**
     * An empty varargs call, so only the default field loggers below are used.
     */
    public static final ObjectCreationLoggerFactory<ClusterPropertiesLocal> CLUSTERPROPERTIES_CREATION_LOGGER_FACTORY = createClusterPropertiesCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<ClusterPropertiesLocal> CLUSTERPROPERTIES_UPDATE_LOGGER_FACTORY = createClusterPropertiesUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<ClusterPropertiesLocal> CLUSTERPROPERTIES_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<>(ClusterPropertiesBeanMetaObject.META_OBJECT, ClusterPropertiesBeanFields.ID_NAME_EXTRACTOR);
    public static BeanLoggerDefinition<ClusterPropertiesLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.CLUSTERPROPERTIES_CREATE,
            CLUSTERPROPERTIES_CREATION_LOGGER_FACTORY, Action.CLUSTERPROPERTIES_UPDATE,
            CLUSTERPROPERTIES_UPDATE_LOGGER_FACTORY, Action.CLUSTERPROPERTIES_REMOVAL,
            CLUSTERPROPERTIES_REMOVAL_LOGGER_FACTORY);

    /**
     * Omitted varargs arrive as a non-null empty array, so the null check matters only for an
     * explicit null. Each call builds its own list, so extras never reach another factory.
     */
    public static ObjectCreationLoggerFactory<ClusterPropertiesLocal> createClusterPropertiesCreationLoggerFactory(FieldLoggerFactory<ClusterPropertiesLocal>... additionalFieldLoggerFactories) {
        ClusterPropertiesBeanMetaObject metaObject = ClusterPropertiesBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<ClusterPropertiesLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<>(metaObject,
                ClusterPropertiesBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<ClusterPropertiesLocal> createClusterPropertiesUpdateLoggerFactory(FieldLoggerFactory<ClusterPropertiesLocal>... additionalFieldLoggerFactories) {
        ClusterPropertiesBeanMetaObject metaObject = ClusterPropertiesBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<ClusterPropertiesLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<>(metaObject,
                ClusterPropertiesBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Six loggers, in this order: entity version, the cluster and data center lookups, then group,
     * name and encrypted. The lookups take the related type's id-name extractor from that type's
     * fields class.
     */
    private static List<FieldLoggerFactory<ClusterPropertiesLocal>> createDefaultFieldsLoggerFactories(ClusterPropertiesBeanMetaObject metaObject) {
        List<FieldLoggerFactory<ClusterPropertiesLocal>> result = new ArrayList<FieldLoggerFactory<ClusterPropertiesLocal>>();
        // simple fields
    result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, ClusterPropertiesBeanFields.ENTITYVERSION_VALUE_GETTER));
        // many-to-one fields
    result.add(new LookupFieldLogger(metaObject.CLUSTER_META_FIELD, ClusterPropertiesBeanFields.CLUSTER_VALUE_GETTER, ClusterBeanFields.ID_NAME_EXTRACTOR));
    result.add(new LookupFieldLogger(metaObject.DATACENTER_META_FIELD, ClusterPropertiesBeanFields.DATACENTER_VALUE_GETTER, DataCenterBeanFields.ID_NAME_EXTRACTOR));
        // simple fields
    result.add(new SimpleFieldLogger(metaObject.GROUP_META_FIELD, ClusterPropertiesBeanFields.GROUP_VALUE_GETTER));
    // metaObject is always META_OBJECT here, so these are the singleton's MetaFields, the same
    // ones the removal logger receives.
    result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, ClusterPropertiesBeanFields.NAME_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.ENCRYPTED_META_FIELD, ClusterPropertiesBeanFields.ENCRYPTED_VALUE_GETTER));

        return result;
    }

}
