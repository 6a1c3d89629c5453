/*
 * Builds the audit-logging setup for SBCEntityEndpointLocal beans. It follows the same steps as
 * the SBCEntity logger factory, with six default fields instead of five. Creation and update
 * factories are assembled from the META_OBJECT meta fields and the SBCEntityEndpointBeanFields
 * value getters. The removal factory only identifies the bean. All three go into LOGGER_DEFINITION
 * with their matching actions. Because statics initialize in textual order, the factory fields
 * must stay above LOGGER_DEFINITION.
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

public abstract class SBCEntityEndpointBeanLoggerFactory {
    /**
     * No extra loggers are passed, so this factory logs only the six defaults.
     */
    public static final ObjectCreationLoggerFactory<SBCEntityEndpointLocal> SBCENTITYENDPOINT_CREATION_LOGGER_FACTORY =
            createSBCEntityEndpointCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<SBCEntityEndpointLocal> SBCENTITYENDPOINT_UPDATE_LOGGER_FACTORY =
            createSBCEntityEndpointUpdateLoggerFactory();

    /**
     * Removal records only id and name, through the endpoint id/name extractor. No field values
     * are logged.
     */
    public static final ObjectRemovalLoggerFactory<SBCEntityEndpointLocal> SBCENTITYENDPOINT_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<SBCEntityEndpointLocal>(
                    SBCEntityEndpointBeanMetaObject.META_OBJECT,
                    SBCEntityEndpointBeanFields.ID_NAME_EXTRACTOR);

    /**
     * If you need custom logger factories than use
     * one of the
     * {@link SBCEntityEndpointBeanLoggerFactory#createSBCEntityEndpointCreationLoggerFactory(com.syratec.logging.fieldlogger.FieldLoggerFactory...)}
     * and
     * {@link SBCEntityEndpointBeanLoggerFactory#createSBCEntityEndpointUpdateLoggerFactory(com.syratec.logging.fieldlogger.FieldLoggerFactory...)}
     * to initialize this field.
     */
    public static BeanLoggerDefinition<SBCEntityEndpointLocal> LOGGER_DEFINITION =
            BeanLoggerDefinition.create(
                    Action.SBCENTITYENDPOINT_CREATE,
                    SBCENTITYENDPOINT_CREATION_LOGGER_FACTORY,
                    Action.SBCENTITYENDPOINT_UPDATE,
                    SBCENTITYENDPOINT_UPDATE_LOGGER_FACTORY,
                    Action.SBCENTITYENDPOINT_REMOVAL,
                    SBCENTITYENDPOINT_REMOVAL_LOGGER_FACTORY);

    /**
     * Appends caller-supplied field loggers after the six defaults in a newly built list.
     * Supplying one extra gives seven.
     */
    public static ObjectCreationLoggerFactory<SBCEntityEndpointLocal> createSBCEntityEndpointCreationLoggerFactory(
            FieldLoggerFactory<SBCEntityEndpointLocal>... additionalFieldLoggerFactories) {
        final SBCEntityEndpointBeanMetaObject metaObject = SBCEntityEndpointBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<SBCEntityEndpointLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // Guards against an explicit null array, which Arrays.asList would reject with
        // NullPointerException. Null elements inside the array are not filtered.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<SBCEntityEndpointLocal>(metaObject,
                com.syratec.inf.interfaces.SBCEntityEndpointBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * Shares the default list with creation, so an update compares the same fields that creation
     * records.
     */
    public static ObjectUpdateLoggerFactory<SBCEntityEndpointLocal> createSBCEntityEndpointUpdateLoggerFactory(
            FieldLoggerFactory<SBCEntityEndpointLocal>... additionalFieldLoggerFactories) {
        final SBCEntityEndpointBeanMetaObject metaObject = SBCEntityEndpointBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<SBCEntityEndpointLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<SBCEntityEndpointLocal>(metaObject,
                com.syratec.inf.interfaces.SBCEntityEndpointBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * Creates a new ArrayList per call, so each factory owns its own list and appending to one
     * never leaks into another.
     */
    private static List<FieldLoggerFactory<SBCEntityEndpointLocal>> createDefaultFieldsLoggerFactories(SBCEntityEndpointBeanMetaObject metaObject) {
        List<FieldLoggerFactory<SBCEntityEndpointLocal>> result = new ArrayList<FieldLoggerFactory<SBCEntityEndpointLocal>>();
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, SBCEntityEndpointBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, SBCEntityEndpointBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ADDRESS_META_FIELD, SBCEntityEndpointBeanFields.ADDRESS_VALUE_GETTER));
        // Type is logged through the boxed Integer getter, since the bean exposes it as a
        // primitive int.
        result.add(new SimpleFieldLogger(metaObject.TYPE_META_FIELD, SBCEntityEndpointBeanFields.TYPE_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.DESCRIPTION_META_FIELD, SBCEntityEndpointBeanFields.DESCRIPTION_VALUE_GETTER));
        // The parent SBCEntity is a bean reference. It is logged as a lookup using the SBCEntity
        // id/name extractor, not as a raw value.
        result.add(new LookupFieldLogger(metaObject.SBCENTITY_META_FIELD, SBCEntityEndpointBeanFields.SBCENTITY_VALUE_GETTER, SBCEntityBeanFields.ID_NAME_EXTRACTOR));
        return result;
    }

}
