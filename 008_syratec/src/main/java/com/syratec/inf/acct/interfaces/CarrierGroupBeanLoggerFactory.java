/*
 * Builds the audit-logging factories for carrier groups. The creation and update loggers record a
 * default list of four field loggers, plus any the caller adds. The removal logger gets only the
 * meta object and the id/name extractor. All three share CarrierGroupBeanMetaObject.META_OBJECT
 * and CarrierGroupBeanFields.ID_NAME_EXTRACTOR, and LOGGER_DEFINITION binds the prebuilt instances
 * to their create, update and removal actions.
 */
package com.syratec.inf.acct.interfaces;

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

public abstract class CarrierGroupBeanLoggerFactory {
    /**
     * Called with no arguments, so the varargs array is empty rather than null, and only the
     * default field loggers apply.
     */
    public static final ObjectCreationLoggerFactory<CarrierGroupLocal> CARRIERGROUP_CREATION_LOGGER_FACTORY 
                = createCarrierGroupCreationLoggerFactory();

    /**
     * Gets a fresh list from createDefaultFieldsLoggerFactories on every call, so extras added
     * here never reach the prebuilt factories or other callers' results.
     */
    public static ObjectCreationLoggerFactory<CarrierGroupLocal> createCarrierGroupCreationLoggerFactory(
                FieldLoggerFactory<CarrierGroupLocal>... additionalFieldLoggerFactories) {
        CarrierGroupBeanMetaObject metaObject = CarrierGroupBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<CarrierGroupLocal>> fieldLoggerFactories 
                = createDefaultFieldsLoggerFactories(metaObject);
        // Only an explicitly passed null array skips this step; extras are placed after the four
        // defaults in the list.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<CarrierGroupLocal>(
                metaObject, CarrierGroupBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static final ObjectUpdateLoggerFactory<CarrierGroupLocal> CARRIERGROUP_UPDATE_LOGGER_FACTORY 
                = createCarrierGroupUpdateLoggerFactory();

    /**
     * Same assembly as the creation method, but the list is wrapped in an update logger instead.
     */
    public static ObjectUpdateLoggerFactory<CarrierGroupLocal> createCarrierGroupUpdateLoggerFactory(
            FieldLoggerFactory<CarrierGroupLocal>... additionalFieldLoggerFactories) {
        CarrierGroupBeanMetaObject metaObject = CarrierGroupBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<CarrierGroupLocal>> fieldLoggerFactories 
                = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<CarrierGroupLocal>(
                metaObject, CarrierGroupBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static final ObjectRemovalLoggerFactory<CarrierGroupLocal> CARRIERGROUP_REMOVAL_LOGGER_FACTORY 
                = new ObjectRemovalBaseLogger<CarrierGroupLocal>(
                CarrierGroupBeanMetaObject.META_OBJECT, CarrierGroupBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Returns a new mutable ArrayList in the order id, entity version, name, carrier; callers rely
     * on it being mutable because they append to it.
     */
    private static List<FieldLoggerFactory<CarrierGroupLocal>> createDefaultFieldsLoggerFactories(
                CarrierGroupBeanMetaObject metaObject) {
        List<FieldLoggerFactory<CarrierGroupLocal>> result 
                = new ArrayList<FieldLoggerFactory<CarrierGroupLocal>>();
        result.add(new SimpleFieldLogger<CarrierGroupLocal, Long>(
            metaObject.ID_META_FIELD,
            CarrierGroupBeanFields.ID_VALUE_GETTER));
        result.add(new SimpleFieldLogger<CarrierGroupLocal, String>(
            metaObject.ENTITYVERSION_META_FIELD,
            CarrierGroupBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<CarrierGroupLocal, String>(
            metaObject.NAME_META_FIELD,
            CarrierGroupBeanFields.NAME_VALUE_GETTER));
        // The carrier is another bean, so it gets a lookup logger that is also handed the
        // carrier's own id/name extractor, not a plain value logger.
        result.add(new LookupFieldLogger<CarrierGroupLocal, CarrierLocal>(
            metaObject.CARRIER_META_FIELD,
            CarrierGroupBeanFields.CARRIER_VALUE_GETTER,
            CarrierBeanFields.ID_NAME_EXTRACTOR));
        return result;
    }

    /**
     * Must stay below the three factory fields: static initialisers run top to bottom, so moving
     * it up would pass nulls to BeanLoggerDefinition.create.
     */
    public static BeanLoggerDefinition<CarrierGroupLocal>
            LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.CARRIERGROUP_CREATE, CARRIERGROUP_CREATION_LOGGER_FACTORY,
            Action.CARRIERGROUP_UPDATE, CARRIERGROUP_UPDATE_LOGGER_FACTORY,
            Action.CARRIERGROUP_REMOVAL, CARRIERGROUP_REMOVAL_LOGGER_FACTORY);
}
