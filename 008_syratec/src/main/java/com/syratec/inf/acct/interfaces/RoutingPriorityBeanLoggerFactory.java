/*
 * Builds the audit loggers used when a routing priority entity is created, updated or removed, and
 * bundles them with their action codes into one definition. The creation and update loggers share
 * a default list of per-field loggers. That list is built from the meta fields of
 * RoutingPriorityBeanMetaObject and the value getters of RoutingPriorityBeanFields. Removal uses
 * only the meta object and the id/name extractor. The static fields depend on each other, so they
 * must be initialized in their written order.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.HostBeanFields;
import com.syratec.inf.interfaces.PartitionBeanFields;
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

public abstract class RoutingPriorityBeanLoggerFactory {

    /**
     * Built with no extra field loggers; the empty varargs array passes the null check and appends
     * nothing.
     */
    public static final ObjectCreationLoggerFactory<RoutingPriorityLocal> ROUTINGPRIORITY_CREATION_LOGGER_FACTORY = createRoutingPriorityCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<RoutingPriorityLocal>   ROUTINGPRIORITY_UPDATE_LOGGER_FACTORY   = createRoutingPriorityUpdateLoggerFactory();
    /**
     * Removal logging records no field values, only what the meta object and the id/name extractor
     * supply.
     */
    public static final ObjectRemovalLoggerFactory<RoutingPriorityLocal>  ROUTINGPRIORITY_REMOVAL_LOGGER_FACTORY  =
        new ObjectRemovalBaseLogger<RoutingPriorityLocal>(RoutingPriorityBeanMetaObject.META_OBJECT,
                                                          RoutingPriorityBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Must stay below the three factory fields: static initializers run top to bottom, so placing
     * it earlier would hand null factories to BeanLoggerDefinition.create.
     */
    public static BeanLoggerDefinition<RoutingPriorityLocal> LOGGER_DEFINITION =
        BeanLoggerDefinition.create(Action.ROUTINGPRIORITY_CREATE, ROUTINGPRIORITY_CREATION_LOGGER_FACTORY, Action.ROUTINGPRIORITY_UPDATE,
                                    ROUTINGPRIORITY_UPDATE_LOGGER_FACTORY, Action.ROUTINGPRIORITY_REMOVAL, ROUTINGPRIORITY_REMOVAL_LOGGER_FACTORY);

    /**
     * Callers can extend the default field list; extra loggers are appended after the eleven
     * defaults, so they always come last. Passing an explicit null array skips the append instead
     * of throwing.
     */
    public static ObjectCreationLoggerFactory<RoutingPriorityLocal> createRoutingPriorityCreationLoggerFactory(FieldLoggerFactory<RoutingPriorityLocal>...
                                                                                                                additionalFieldLoggerFactories) {
        RoutingPriorityBeanMetaObject META_OBJECT = RoutingPriorityBeanMetaObject.META_OBJECT;
        // A fresh list per call, so appending extras here cannot leak into the update factory's
        // list or the other way round.
        List<FieldLoggerFactory<RoutingPriorityLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(META_OBJECT);

        if (additionalFieldLoggerFactories != null)
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));

        return new ObjectCreationBaseLogger<RoutingPriorityLocal>(META_OBJECT, RoutingPriorityBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Same assembly as the creation factory, ending in an ObjectUpdateBaseLogger instead.
     */
    public static ObjectUpdateLoggerFactory<RoutingPriorityLocal> createRoutingPriorityUpdateLoggerFactory(FieldLoggerFactory<RoutingPriorityLocal>...
                                                                                                           additionalFieldLoggerFactories) {
        RoutingPriorityBeanMetaObject META_OBJECT = RoutingPriorityBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<RoutingPriorityLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(META_OBJECT);

        if (additionalFieldLoggerFactories != null)
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));

        return new ObjectUpdateBaseLogger<RoutingPriorityLocal>(META_OBJECT, RoutingPriorityBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }


    /**
     * Fixed order: entity version and name, then the five references (carrier group, location,
     * partition, host, dial plan), then priority, source, destination and the final flag. Plain
     * values use SimpleFieldLogger; references use LookupFieldLogger with the referenced bean's
     * own ID_NAME_EXTRACTOR.
     */
    private static List<FieldLoggerFactory<RoutingPriorityLocal>> createDefaultFieldsLoggerFactories(RoutingPriorityBeanMetaObject metaObject) {
        List<FieldLoggerFactory<RoutingPriorityLocal>> result = new ArrayList<FieldLoggerFactory<RoutingPriorityLocal>>();

        // Each meta field comes from the metaObject argument, which both callers pass as the
        // RoutingPriorityBeanMetaObject singleton.
        result.add(new SimpleFieldLogger<>(metaObject.ENTITYVERSION_META_FIELD,
                                                               RoutingPriorityBeanFields.ENTITYVERSION_VALUE_GETTER));

        result.add(new SimpleFieldLogger<>(metaObject.NAME_META_FIELD, RoutingPriorityBeanFields.NAME_VALUE_GETTER));

        result.add(new LookupFieldLogger<>(metaObject.CARRIERGROUP_META_FIELD, RoutingPriorityBeanFields.CARRIERGROUP_VALUE_GETTER,
                                                               CarrierGroupBeanFields.ID_NAME_EXTRACTOR));

        result.add(new LookupFieldLogger<>(metaObject.LOCATION_META_FIELD, RoutingPriorityBeanFields.LOCATION_VALUE_GETTER,
                                                               LocationBeanFields.ID_NAME_EXTRACTOR));

        result.add(new LookupFieldLogger<>(metaObject.PARTITION_META_FIELD, RoutingPriorityBeanFields.PARTITION_VALUE_GETTER,
                                                               PartitionBeanFields.ID_NAME_EXTRACTOR));

        result.add(new LookupFieldLogger<>(metaObject.HOST_META_FIELD, RoutingPriorityBeanFields.HOST_VALUE_GETTER,
                                                               HostBeanFields.ID_NAME_EXTRACTOR));

        result.add(new LookupFieldLogger<>(metaObject.DIALPLAN_META_FIELD, RoutingPriorityBeanFields.DIALPLAN_VALUE_GETTER,
                                                               DialPlanBeanFields.ID_NAME_EXTRACTOR));

        result.add(new SimpleFieldLogger<>(metaObject.PRIORITY_META_FIELD, RoutingPriorityBeanFields.PRIORITY_VALUE_GETTER));

        result.add(new SimpleFieldLogger<>(metaObject.SOURCE_META_FIELD, RoutingPriorityBeanFields.SOURCE_VALUE_GETTER));

        result.add(new SimpleFieldLogger<>(metaObject.DESTINATION_META_FIELD, RoutingPriorityBeanFields.DESTINATION_VALUE_GETTER));

        result.add(new SimpleFieldLogger<>(metaObject.ISFINAL_META_FIELD, RoutingPriorityBeanFields.ISFINAL_VALUE_GETTER));

        return result;
    }
}
