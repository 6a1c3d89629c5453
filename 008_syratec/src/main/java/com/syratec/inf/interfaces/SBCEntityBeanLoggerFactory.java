/*
 * Builds the audit-logging setup for SBCEntityLocal beans. Static creation, update and removal
 * logger factories are bundled into one BeanLoggerDefinition, each paired with its create, update
 * or removal action. The creation and update factories share one default list of per-field
 * loggers, built from the META_OBJECT meta fields and the SBCEntityBeanFields value getters, and
 * callers may append their own. Java runs static initializers in textual order, so the three
 * factory fields must stay declared above LOGGER_DEFINITION or it would be built from nulls.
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

public abstract class SBCEntityBeanLoggerFactory {
    /**
     * Called with no arguments, so the varargs array is empty rather than null and only the five
     * default fields are logged.
     */
    public static final ObjectCreationLoggerFactory<SBCEntityLocal> SBCENTITY_CREATION_LOGGER_FACTORY =
            createSBCEntityCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<SBCEntityLocal> SBCENTITY_UPDATE_LOGGER_FACTORY =
            createSBCEntityUpdateLoggerFactory();

    /**
     * Removal needs no field loggers: only the meta object and the id/name extractor identify the
     * removed bean.
     */
    public static final ObjectRemovalLoggerFactory<SBCEntityLocal> SBCENTITY_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<SBCEntityLocal>(
                    SBCEntityBeanMetaObject.META_OBJECT,
                    SBCEntityBeanFields.ID_NAME_EXTRACTOR);

    /**
     * If you need custom logger factories than use
     * one of the
     * {@link SBCEntityBeanLoggerFactory#createSBCEntityCreationLoggerFactory(com.syratec.logging.fieldlogger.FieldLoggerFactory...)}
     * and
     * {@link SBCEntityBeanLoggerFactory#createSBCEntityUpdateLoggerFactory(com.syratec.logging.fieldlogger.FieldLoggerFactory...)}
     * to initialize this field.
     */
    public static BeanLoggerDefinition<SBCEntityLocal> LOGGER_DEFINITION =
            BeanLoggerDefinition.create(
                    Action.SBCENTITY_CREATE,
                    SBCENTITY_CREATION_LOGGER_FACTORY,
                    Action.SBCENTITY_UPDATE,
                    SBCENTITY_UPDATE_LOGGER_FACTORY,
                    Action.SBCENTITY_REMOVAL,
                    SBCENTITY_REMOVAL_LOGGER_FACTORY);

    /**
     * Each call builds a new list: the defaults come first, then any extra loggers in the order
     * given. Passing two extras yields seven field loggers.
     */
    public static ObjectCreationLoggerFactory<SBCEntityLocal> createSBCEntityCreationLoggerFactory(
            FieldLoggerFactory<SBCEntityLocal>... additionalFieldLoggerFactories) {
        final SBCEntityBeanMetaObject metaObject = SBCEntityBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<SBCEntityLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // Skips an explicit null array, on which Arrays.asList would throw NullPointerException.
        // Null elements inside a non-null array are still added.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<SBCEntityLocal>(metaObject,
                com.syratec.inf.interfaces.SBCEntityBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * Uses the same default list builder as the creation factory, so updates track exactly the
     * fields that creation logs.
     */
    public static ObjectUpdateLoggerFactory<SBCEntityLocal> createSBCEntityUpdateLoggerFactory(
            FieldLoggerFactory<SBCEntityLocal>... additionalFieldLoggerFactories) {
        final SBCEntityBeanMetaObject metaObject = SBCEntityBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<SBCEntityLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<SBCEntityLocal>(metaObject,
                com.syratec.inf.interfaces.SBCEntityBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * Returns a new mutable ArrayList on every call, so a caller's addAll never alters the
     * defaults used by other factories.
     */
    private static List<FieldLoggerFactory<SBCEntityLocal>> createDefaultFieldsLoggerFactories(SBCEntityBeanMetaObject metaObject) {
        List<FieldLoggerFactory<SBCEntityLocal>> result = new ArrayList<FieldLoggerFactory<SBCEntityLocal>>();
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, SBCEntityBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, SBCEntityBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.DESCRIPTION_META_FIELD, SBCEntityBeanFields.DESCRIPTION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.RESTUSERNAME_META_FIELD, SBCEntityBeanFields.RESTUSERNAME_VALUE_GETTER));
        // Data center is a reference to another bean, so it gets
        // DataCenterBeanFields.ID_NAME_EXTRACTOR alongside its value getter, not a plain value
        // logger.
        result.add(new LookupFieldLogger(metaObject.DATACENTER_META_FIELD, SBCEntityBeanFields.DATACENTER_VALUE_GETTER, DataCenterBeanFields.ID_NAME_EXTRACTOR));
        return result;
    }

}
