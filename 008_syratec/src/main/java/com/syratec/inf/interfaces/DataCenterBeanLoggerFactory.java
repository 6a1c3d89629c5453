/*
 * Builds the audit loggers for a data center entity. Creation and update loggers record each field
 * listed in createDefaultFieldsLoggerFactories, while the removal logger only needs the entity's
 * id and name. LOGGER_DEFINITION binds all three to their actions. The public create methods let
 * callers append extra field loggers after the defaults, each call producing a new logger with its
 * own list.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.FieldValueGetter;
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
 * DataCenter logger factory.
 *
 * DataCenterLocal instance factories are named by the following convention:
 * ${EntityName}_${OperationType}_LOGGER_FACTORY i.e. DATACENTER_CREATION_LOGGER_FACTORY
 */
public abstract class DataCenterBeanLoggerFactory {
    /** DataCenter creation logger factory. */
    public static final ObjectCreationLoggerFactory<DataCenterLocal> DATACENTER_CREATION_LOGGER_FACTORY = createDataCenterCreationLoggerFactory();

    /** DataCenter update logger factory. */
    public static final ObjectUpdateLoggerFactory<DataCenterLocal> DATACENTER_UPDATE_LOGGER_FACTORY = createDataCenterUpdateLoggerFactory();

    /** DataCenter removal logger factory. */
    public static final ObjectRemovalLoggerFactory<DataCenterLocal> DATACENTER_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<DataCenterLocal>(DataCenterBeanMetaObject.META_OBJECT, DataCenterBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Static fields initialise in textual order, so this definition must stay below the three
     * factories it reads; moved above them, it would capture nulls.
     */
    public static BeanLoggerDefinition<DataCenterLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.DATACENTER_CREATE, DATACENTER_CREATION_LOGGER_FACTORY,
            Action.DATACENTER_UPDATE, DATACENTER_UPDATE_LOGGER_FACTORY,
            Action.DATACENTER_REMOVAL, DATACENTER_REMOVAL_LOGGER_FACTORY
    );

    /**
     * Called with no arguments, the varargs array is empty rather than null, so the result is the
     * default field list alone.
     */
    public static ObjectCreationLoggerFactory<DataCenterLocal> createDataCenterCreationLoggerFactory(FieldLoggerFactory<DataCenterLocal>... additionalFieldLoggerFactories) {
        DataCenterBeanMetaObject metaObject = DataCenterBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<DataCenterLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // Guards against an explicit null array, on which Arrays.asList would throw
        // NullPointerException.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        // The update factory below differs only in building an ObjectUpdateBaseLogger from the
        // same fields.
        return new ObjectCreationBaseLogger<DataCenterLocal>(metaObject, DataCenterBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<DataCenterLocal> createDataCenterUpdateLoggerFactory(FieldLoggerFactory<DataCenterLocal>... additionalFieldLoggerFactories) {
        DataCenterBeanMetaObject metaObject = DataCenterBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<DataCenterLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<DataCenterLocal>(metaObject, DataCenterBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    private static List<FieldLoggerFactory<DataCenterLocal>> createDefaultFieldsLoggerFactories(DataCenterBeanMetaObject metaObject) {
        // A fresh list on each call lets the create methods append extra loggers without affecting
        // any other factory's fields.
        List<FieldLoggerFactory<DataCenterLocal>> result = new ArrayList<FieldLoggerFactory<DataCenterLocal>>();
        // Each entry pairs a meta field with the getter for the same property; a mismatched pair
        // would log one property's value under another's name.
        result.add(new SimpleFieldLogger(metaObject.ID_META_FIELD, DataCenterBeanFields.ID_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, DataCenterBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, DataCenterBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.COMMENTS_META_FIELD, DataCenterBeanFields.COMMENTS_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.SCCADMINSERVERURL_META_FIELD, DataCenterBeanFields.SCCADMINSERVERURL_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.SCCAUTHORIZATIONTOKEN_META_FIELD, new FieldValueGetter<DataCenterLocal, String>() {
            @Override
            public String getValue(DataCenterLocal object) {
                // The token is never logged: a non-null token becomes a fixed mask and null stays
                // null, so records show only whether a token is set.
                return object.getSccAuthorizationToken() == null ? null : "********";
            }
        }));
        result.add(new SimpleFieldLogger(metaObject.TYPE_META_FIELD, DataCenterBeanFields.TYPE_VALUE_GETTER));
        // Related entities go through LookupFieldLogger, given the related entity's own id/name
        // extractor to identify the region or coordinator provider.
        result.add(new LookupFieldLogger(metaObject.REGION_META_FIELD, DataCenterBeanFields.REGION_VALUE_GETTER, RegionBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger(metaObject.COORDINATORPROVIDER_META_FIELD, DataCenterBeanFields.COORDINATORPROVIDER_VALUE_GETTER, ProviderBeanFields.ID_NAME_EXTRACTOR));
        // The providers and TTS servers collections have getters but no entry here, so the default
        // list does not record changes to them.
        result.add(new SimpleFieldLogger(metaObject.REPLICATORSETTINGS_META_FIELD, DataCenterBeanFields.REPLICATORSETTINGS_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.RTCPXRCONFIG_META_FIELD, DataCenterBeanFields.RTCPXRCONFIG_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.RTCPXRPERIOD_META_FIELD, DataCenterBeanFields.RTCPXRPERIOD_VALUE_GETTER));
        return result;
    }



}
