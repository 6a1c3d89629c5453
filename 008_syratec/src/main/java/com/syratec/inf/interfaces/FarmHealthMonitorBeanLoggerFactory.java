/*
 * Builds the audit-logging setup for farm health monitor beans from three loggers: one for
 * creation, one for update and one for removal. The creation and update loggers each log the same
 * default list of sixteen bean fields. The removal logger gets no field loggers, only the meta
 * object and the id/name extractor. LOGGER_DEFINITION bundles the three with their Action codes.
 * The two public factory methods let callers build variants that append extra fields after the
 * defaults. The password is logged only through a masking getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.FieldValueGetter;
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

public abstract class FarmHealthMonitorBeanLoggerFactory {

    /**
     * Calling the factory method with no arguments passes an empty varargs array, not null, so
     * these shared instances log only the default fields.
     */
    public static final ObjectCreationLoggerFactory<FarmHealthMonitorLocal> FARMHEALTHMONITOR_CREATION_LOGGER_FACTORY = createFarmHealthMonitorCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<FarmHealthMonitorLocal> FARMHEALTHMONITOR_UPDATE_LOGGER_FACTORY = createFarmHealthMonitorUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<FarmHealthMonitorLocal> FARMHEALTHMONITOR_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<FarmHealthMonitorLocal>(FarmHealthMonitorBeanMetaObject.META_OBJECT, FarmHealthMonitorBeanFields.ID_NAME_EXTRACTOR);

    /**
     * This needs the three factories above to be assigned already. Static fields initialize in
     * textual order, so that holds only while this declaration follows them; moved above, it would
     * pass nulls to BeanLoggerDefinition.create.
     */
    public static BeanLoggerDefinition<FarmHealthMonitorLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.FARMHEALTHMONITOR_CREATE, FARMHEALTHMONITOR_CREATION_LOGGER_FACTORY, Action.FARMHEALTHMONITOR_UPDATE, FARMHEALTHMONITOR_UPDATE_LOGGER_FACTORY, Action.FARMHEALTHMONITOR_REMOVAL, FARMHEALTHMONITOR_REMOVAL_LOGGER_FACTORY);

    /**
     * Each call starts from a freshly built default list, so extras never leak into other loggers,
     * and the extras follow the defaults in the order given. The null check matters only when a
     * caller passes an explicit null array, because a call with no arguments gets an empty array.
     */
    public static ObjectCreationLoggerFactory<FarmHealthMonitorLocal> createFarmHealthMonitorCreationLoggerFactory(FieldLoggerFactory<FarmHealthMonitorLocal>... additionalFieldLoggerFactories) {
        FarmHealthMonitorBeanMetaObject metaObject = FarmHealthMonitorBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<FarmHealthMonitorLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<FarmHealthMonitorLocal>(metaObject, FarmHealthMonitorBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * This builds its field list exactly as the creation factory does, so a field added to the
     * defaults is logged on both creation and update.
     */
    public static ObjectUpdateLoggerFactory<FarmHealthMonitorLocal> createFarmHealthMonitorUpdateLoggerFactory(FieldLoggerFactory<FarmHealthMonitorLocal>... additionalFieldLoggerFactories) {
        FarmHealthMonitorBeanMetaObject metaObject = FarmHealthMonitorBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<FarmHealthMonitorLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<FarmHealthMonitorLocal>(metaObject, FarmHealthMonitorBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * This returns a mutable ArrayList because the public factories append to it. Each entry pairs
     * a meta field of the given meta object with the getter that reads that property. A new field
     * needs a meta field in FarmHealthMonitorBeanMetaObject and a line here.
     */
    private static List<FieldLoggerFactory<FarmHealthMonitorLocal>> createDefaultFieldsLoggerFactories(FarmHealthMonitorBeanMetaObject _metaObject) {
        List<FieldLoggerFactory<FarmHealthMonitorLocal>> result = new ArrayList<FieldLoggerFactory<FarmHealthMonitorLocal>>();

        result.add(new SimpleFieldLogger(_metaObject.ENTITYVERSION_META_FIELD, FarmHealthMonitorBeanFields.ENTITYVERSION_VALUE_GETTER));

        result.add(new SimpleFieldLogger(_metaObject.NAME_META_FIELD, FarmHealthMonitorBeanFields.NAME_VALUE_GETTER));

        result.add(new SimpleFieldLogger(_metaObject.DESCRIPTION_META_FIELD, FarmHealthMonitorBeanFields.DESCRIPTION_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.PARTITIONPATH_META_FIELD, FarmHealthMonitorBeanFields.PARTITIONPATH_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.TYPE_META_FIELD, FarmHealthMonitorBeanFields.TYPE_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.INTERVAL_META_FIELD, FarmHealthMonitorBeanFields.INTERVAL_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.TIMEOUT_META_FIELD, FarmHealthMonitorBeanFields.TIMEOUT_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.REQUESTURL_META_FIELD, FarmHealthMonitorBeanFields.REQUESTURL_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.REQUESTPAYLOAD_META_FIELD, FarmHealthMonitorBeanFields.REQUESTPAYLOAD_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.SUCCESSRESPONSE_META_FIELD, FarmHealthMonitorBeanFields.SUCCESSRESPONSE_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.FAILURERESPONSE_META_FIELD, FarmHealthMonitorBeanFields.FAILURERESPONSE_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.USERNAME_META_FIELD, FarmHealthMonitorBeanFields.USERNAME_VALUE_GETTER));


        // This is the only entry that does not use its FarmHealthMonitorBeanFields getter
        // directly. It goes through the masking wrapper instead, so the stored password text never
        // reaches the log.
        result.add(new SimpleFieldLogger(_metaObject.PASSWORD_META_FIELD, createMaskedPasswordValueGetter()));


        result.add(new SimpleFieldLogger(_metaObject.LOADBALANCERSYNCEDAT_META_FIELD, FarmHealthMonitorBeanFields.LOADBALANCERSYNCEDAT_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.LOADBALANCERSYNCED_META_FIELD, FarmHealthMonitorBeanFields.LOADBALANCERSYNCED_VALUE_GETTER));


        result.add(new SimpleFieldLogger(_metaObject.LOADBALANCERSYNCINFO_META_FIELD, FarmHealthMonitorBeanFields.LOADBALANCERSYNCINFO_VALUE_GETTER));

        return result;
    }

    /**
     * Maps any non-null password to the fixed string "********", so the log shows only whether a
     * password is set, never its content or length.
     */
    private static FieldValueGetter<FarmHealthMonitorLocal, String> createMaskedPasswordValueGetter() {
        return new FieldValueGetter<FarmHealthMonitorLocal, String>() {
            public String getValue(FarmHealthMonitorLocal object) {
                String value = FarmHealthMonitorBeanFields.PASSWORD_VALUE_GETTER.getValue(object);
                return value == null ? null : "********";
            }
        };
    }

}
