/*
 * Assembles the farm's creation, update and removal loggers and registers them under the
 * FARM_CREATE, FARM_UPDATE and FARM_REMOVAL actions in LOGGER_DEFINITION. The creation and update
 * loggers each get a freshly built list of field loggers that pairs FarmBeanMetaObject fields with
 * FarmBeanFields getters, optionally extended by factories the caller supplies. The removal logger
 * gets only the meta object and the id/name extractor. Static initialization runs top to bottom,
 * so the three factory fields are set before LOGGER_DEFINITION reads them.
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

public abstract class FarmBeanLoggerFactory {

    /*
     * Statics
     */
    public static final ObjectCreationLoggerFactory<FarmLocal> FARM_CREATION_LOGGER_FACTORY = createFarmCreationLoggerFactory();
    /**
     * This must stay declared above LOGGER_DEFINITION, because moving it below would leave it null
     * when the definition is created.
     */
    public static final ObjectUpdateLoggerFactory<FarmLocal> FARM_UPDATE_LOGGER_FACTORY = createFarmUpdateLoggerFactory();
    /**
     * The removal logger is built with no field logger list, only the meta object and
     * ID_NAME_EXTRACTOR.
     */
    public static final ObjectRemovalLoggerFactory<FarmLocal> FARM_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<FarmLocal>(FarmBeanMetaObject.META_OBJECT, FarmBeanFields.ID_NAME_EXTRACTOR);

    //Common logger definition
    public static BeanLoggerDefinition<FarmLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.FARM_CREATE, FARM_CREATION_LOGGER_FACTORY,
            Action.FARM_UPDATE, FARM_UPDATE_LOGGER_FACTORY,
            Action.FARM_REMOVAL, FARM_REMOVAL_LOGGER_FACTORY);

    /**
     * When called with no arguments, Java passes an empty array, so the null check matters only
     * when a caller passes null explicitly. In both cases only the defaults are used.
     */
    public static ObjectCreationLoggerFactory<FarmLocal> createFarmCreationLoggerFactory(FieldLoggerFactory<FarmLocal>... additionalFieldLoggerFactories) {
        FarmBeanMetaObject metaObject = FarmBeanMetaObject.META_OBJECT;

        // A new list is built on every call, so extras added below never leak into another logger
        // or into the shared static factories.
        List<FieldLoggerFactory<FarmLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null) {
            // Extras are appended after the six defaults, keeping the defaults first and the
            // extras in the order they were given.
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<FarmLocal>(metaObject, FarmBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Follows the creation path step for step and differs only in the logger class it returns.
     */
    public static ObjectUpdateLoggerFactory<FarmLocal> createFarmUpdateLoggerFactory(FieldLoggerFactory<FarmLocal>... additionalFieldLoggerFactories) {
        FarmBeanMetaObject metaObject = FarmBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<FarmLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<FarmLocal>(metaObject, FarmBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * The id and the collection-valued properties (PDC farms, domains, clusters) get no field
     * logger here, so they stay out of creation and update logging unless passed in as extras.
     */
    private static List<FieldLoggerFactory<FarmLocal>> createDefaultFieldsLoggerFactories(FarmBeanMetaObject metaObject) {
        List<FieldLoggerFactory<FarmLocal>> result = new ArrayList<FieldLoggerFactory<FarmLocal>>();

        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, FarmBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, FarmBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.VERSION_META_FIELD, FarmBeanFields.VERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.STATE_META_FIELD, FarmBeanFields.STATE_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.TYPE_META_FIELD, FarmBeanFields.TYPE_VALUE_GETTER));
        // bdcFarm holds another FarmLocal, so it gets a LookupFieldLogger that also receives
        // ID_NAME_EXTRACTOR to apply to the referenced farm.
        result.add(new LookupFieldLogger(metaObject.BDCFARM_META_FIELD, FarmBeanFields.BDCFARM_VALUE_GETTER, FarmBeanFields.ID_NAME_EXTRACTOR));

        return result;
    }
}
