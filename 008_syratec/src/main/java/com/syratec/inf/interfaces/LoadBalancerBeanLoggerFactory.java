/*
 * Builds the audit-logging factories for load balancer entities: one for creation, one for update
 * and one for removal, and bundles them with their Action codes into a single logger definition.
 * The creation and update factories share one helper. It lists a field logger for each logged
 * attribute by pairing a meta field from the load balancer meta object with a value getter.
 * Callers may append extra field loggers after those defaults. The removal factory records only
 * identity, through the id/name extractor.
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
 * Load balancer logger factory.
 */
public abstract class LoadBalancerBeanLoggerFactory {

    /**
     * Calling with no arguments passes an empty array, not null, so only the default field loggers
     * are used.
     */
    public static final ObjectCreationLoggerFactory<LoadBalancerLocal> LOADBALANCER_CREATION_LOGGER_FACTORY =
            createLoadBalancerCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<LoadBalancerLocal> LOADBALANCER_UPDATE_LOGGER_FACTORY =
            createLoadBalancerUpdateLoggerFactory();

    /**
     * Unlike creation and update, removal gets no field loggers; it is built from the meta object
     * and the id/name extractor alone.
     */
    public static final ObjectRemovalLoggerFactory<LoadBalancerLocal> LOADBALANCER_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<LoadBalancerLocal>(
                    LoadBalancerBeanMetaObject.META_OBJECT, LoadBalancerBeanFields.ID_NAME_EXTRACTOR
            );

    /**
     * Static fields initialize in textual order, so the three factories above must stay declared
     * before this definition or it would receive nulls.
     */
    public static BeanLoggerDefinition<LoadBalancerLocal> LOGGER_DEFINITION = BeanLoggerDefinition
            .create(
                    Action.LOADBALANCER_CREATE, LOADBALANCER_CREATION_LOGGER_FACTORY,
                    Action.LOADBALANCER_UPDATE, LOADBALANCER_UPDATE_LOGGER_FACTORY,
                    Action.LOADBALANCER_REMOVAL, LOADBALANCER_REMOVAL_LOGGER_FACTORY);

    /**
     * Each call builds a fresh default list, so extras given to one logger never appear in
     * another, and extras are appended after the defaults in the order passed. The null check
     * covers a caller passing an explicit null array, which would otherwise make Arrays.asList
     * throw.
     */
    public static ObjectCreationLoggerFactory<LoadBalancerLocal> createLoadBalancerCreationLoggerFactory(
            FieldLoggerFactory<LoadBalancerLocal>... additionalFieldLoggerFactories) {
        LoadBalancerBeanMetaObject metaObject = LoadBalancerBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<LoadBalancerLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(
                metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<LoadBalancerLocal>(
                metaObject,
                LoadBalancerBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories
        );
    }

    /**
     * Follows the same steps as the creation method, so both loggers cover identical default
     * fields unless callers pass different extras.
     */
    public static ObjectUpdateLoggerFactory<LoadBalancerLocal> createLoadBalancerUpdateLoggerFactory(
            FieldLoggerFactory<LoadBalancerLocal>... additionalFieldLoggerFactories) {
        LoadBalancerBeanMetaObject metaObject = LoadBalancerBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<LoadBalancerLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(
                metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<LoadBalancerLocal>(
                metaObject,
                LoadBalancerBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories
        );
    }

    /**
     * Returns a mutable ArrayList so the callers can append to it. Fifteen attributes are logged,
     * in the order added here; the meta object also defines a user password field, which gets no
     * logger in this list.
     */
    private static List<FieldLoggerFactory<LoadBalancerLocal>> createDefaultFieldsLoggerFactories(
            LoadBalancerBeanMetaObject metaObject) {
        List<FieldLoggerFactory<LoadBalancerLocal>> result = new ArrayList<FieldLoggerFactory<LoadBalancerLocal>>();
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD,
                LoadBalancerBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD,
                LoadBalancerBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.VERSION_META_FIELD,
                LoadBalancerBeanFields.VERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.STATE_META_FIELD,
                LoadBalancerBeanFields.STATE_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.INTERNALTRAFFIC_META_FIELD,
                LoadBalancerBeanFields.INTERNALTRAFFIC_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.INTERNALHOST_META_FIELD,
                LoadBalancerBeanFields.INTERNALHOST_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.INTERNALPORT_META_FIELD,
                LoadBalancerBeanFields.INTERNALPORT_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.EXTERNALTRAFFIC_META_FIELD,
                LoadBalancerBeanFields.EXTERNALTRAFFIC_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.EXTERNALHOST_META_FIELD,
                LoadBalancerBeanFields.EXTERNALHOST_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.EXTERNALPORT_META_FIELD,
                LoadBalancerBeanFields.EXTERNALPORT_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.APIURL_META_FIELD,
                LoadBalancerBeanFields.APIURL_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.HOST_META_FIELD,
                LoadBalancerBeanFields.HOST_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.USERNAME_META_FIELD,
                LoadBalancerBeanFields.USERNAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.FAILOVERGROUP_META_FIELD,
                LoadBalancerBeanFields.FAILOVERGROUP_VALUE_GETTER));
        // Data center is a reference to another entity, so it uses a lookup logger given the data
        // center's id/name extractor instead of a simple value logger.
        result.add(new LookupFieldLogger(metaObject.DATACENTER_META_FIELD,
                LoadBalancerBeanFields.DATACENTER_VALUE_GETTER, DataCenterBeanFields.ID_NAME_EXTRACTOR));

        return result;
    }
}
