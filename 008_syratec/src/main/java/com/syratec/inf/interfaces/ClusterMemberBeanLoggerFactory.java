/*
 * Builds the audit loggers for cluster member beans: one creation, one update and one removal
 * logger factory, bound to their actions in a single BeanLoggerDefinition. The creation and update
 * factories share a default list of field loggers, built fresh on each call from the singleton
 * meta object and the value getters of ClusterMemberBeanFields, and callers may append extra field
 * loggers to it. The removal factory gets only the meta object and the id-name extractor. Static
 * fields initialize in declaration order, so the three factory constants exist before
 * LOGGER_DEFINITION reads them.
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
public abstract class ClusterMemberBeanLoggerFactory {

    /**
     * Calling with no arguments passes an empty varargs array, not null, so this factory uses only
     * the default field loggers.
     */
    public static final ObjectCreationLoggerFactory<ClusterMemberLocal> CLUSTERMEMBER_CREATION_LOGGER_FACTORY = createClusterMemberCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<ClusterMemberLocal> CLUSTERMEMBER_UPDATE_LOGGER_FACTORY = createClusterMemberUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<ClusterMemberLocal> CLUSTERMEMBER_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<>(ClusterMemberBeanMetaObject.META_OBJECT, ClusterMemberBeanFields.ID_NAME_EXTRACTOR);
    /**
     * Must stay below the three factory constants, because a static initializer placed above them
     * would read null for them.
     */
    public static BeanLoggerDefinition<ClusterMemberLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.CLUSTERMEMBER_CREATE,
            CLUSTERMEMBER_CREATION_LOGGER_FACTORY, Action.CLUSTERMEMBER_UPDATE,
            CLUSTERMEMBER_UPDATE_LOGGER_FACTORY, Action.CLUSTERMEMBER_REMOVAL,
            CLUSTERMEMBER_REMOVAL_LOGGER_FACTORY);

    /**
     * Extra factories are appended after the defaults, so they come last in the list. The null
     * check covers an explicit null array; a call with no arguments adds nothing.
     */
    public static ObjectCreationLoggerFactory<ClusterMemberLocal> createClusterMemberCreationLoggerFactory(FieldLoggerFactory<ClusterMemberLocal>... additionalFieldLoggerFactories) {
        ClusterMemberBeanMetaObject metaObject = ClusterMemberBeanMetaObject.META_OBJECT;
        // A new ArrayList on every call, so extras added here never end up in the list held by
        // another factory.
        List<FieldLoggerFactory<ClusterMemberLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<>(metaObject,
                ClusterMemberBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Assembled the same way as the creation factory and differs only in the logger type returned,
     * so a field added to the defaults shows up in both.
     */
    public static ObjectUpdateLoggerFactory<ClusterMemberLocal> createClusterMemberUpdateLoggerFactory(FieldLoggerFactory<ClusterMemberLocal>... additionalFieldLoggerFactories) {
        ClusterMemberBeanMetaObject metaObject = ClusterMemberBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<ClusterMemberLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<>(metaObject,
                ClusterMemberBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    private static List<FieldLoggerFactory<ClusterMemberLocal>> createDefaultFieldsLoggerFactories(ClusterMemberBeanMetaObject metaObject) {
        // The list keeps the order of the add calls below: nine simple fields first, then the two
        // references.
        List<FieldLoggerFactory<ClusterMemberLocal>> result = new ArrayList<FieldLoggerFactory<ClusterMemberLocal>>();
        // simple fields
    result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, ClusterMemberBeanFields.ENTITYVERSION_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, ClusterMemberBeanFields.NAME_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.STATE_META_FIELD, ClusterMemberBeanFields.STATE_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.HOST_META_FIELD, ClusterMemberBeanFields.HOST_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.EXTERNALHOST_META_FIELD, ClusterMemberBeanFields.EXTERNALHOST_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.PORT_META_FIELD, ClusterMemberBeanFields.PORT_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.LOADBALANCERSYNCEDAT_META_FIELD, ClusterMemberBeanFields.LOADBALANCERSYNCEDAT_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.LOADBALANCERSYNCED_META_FIELD, ClusterMemberBeanFields.LOADBALANCERSYNCED_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.LOADBALANCERSYNCINFO_META_FIELD, ClusterMemberBeanFields.LOADBALANCERSYNCINFO_VALUE_GETTER));

        // many-to-one fields
    result.add(new LookupFieldLogger(metaObject.DATACENTER_META_FIELD, ClusterMemberBeanFields.DATACENTER_VALUE_GETTER, DataCenterBeanFields.ID_NAME_EXTRACTOR));
    // Lookup loggers take the referenced type's id-name extractor as well as the getter, and that
    // extractor comes from the related type's fields class, not from this bean's.
    result.add(new LookupFieldLogger(metaObject.CLUSTER_META_FIELD, ClusterMemberBeanFields.CLUSTER_VALUE_GETTER, ClusterBeanFields.ID_NAME_EXTRACTOR));

        return result;
    }

}
