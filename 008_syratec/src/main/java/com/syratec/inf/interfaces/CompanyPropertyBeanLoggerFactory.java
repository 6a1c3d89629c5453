/*
 * Assembles the creation, update and removal logger factories for company property beans and
 * bundles them, each paired with its Action, into LOGGER_DEFINITION. Creation and update loggers
 * record the same default fields: entity version, name, value and owning company. These come from
 * CompanyPropertyBeanMetaObject and are read with the CompanyPropertyBeanFields getters, and
 * callers may append further field loggers through the varargs factory methods. The removal logger
 * gets only the meta object and the id/name extractor, with no field loggers.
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

public abstract class CompanyPropertyBeanLoggerFactory {

    public static final ObjectCreationLoggerFactory<CompanyPropertyLocal> COMPANYPROPERTY_CREATION_LOGGER_FACTORY = createCompanyPropertyCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<CompanyPropertyLocal> COMPANYPROPERTY_UPDATE_LOGGER_FACTORY = createCompanyPropertyUpdateLoggerFactory();

    /**
     * Unlike creation and update, this factory is built directly and receives no field logger
     * list.
     */
    public static final ObjectRemovalLoggerFactory<CompanyPropertyLocal> COMPANYPROPERTY_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<CompanyPropertyLocal>(
            CompanyPropertyBeanMetaObject.META_OBJECT, CompanyPropertyBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Declared after the three factory constants because static fields initialize in textual
     * order; placed above them, it would receive null factories.
     */
    public static BeanLoggerDefinition<CompanyPropertyLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.COMPANYPROPERTY_CREATE, COMPANYPROPERTY_CREATION_LOGGER_FACTORY, Action.COMPANYPROPERTY_UPDATE,
            COMPANYPROPERTY_UPDATE_LOGGER_FACTORY, Action.COMPANYPROPERTY_REMOVAL, COMPANYPROPERTY_REMOVAL_LOGGER_FACTORY);

    /**
     * Calling with no arguments passes an empty array, not null, so the null check only catches an
     * explicit null. Extra factories are appended after the four defaults, so they come last in
     * the list.
     */
    public static ObjectCreationLoggerFactory<CompanyPropertyLocal> createCompanyPropertyCreationLoggerFactory(
            final FieldLoggerFactory<CompanyPropertyLocal>... additionalFieldLoggerFactories) {
        final CompanyPropertyBeanMetaObject metaObject = CompanyPropertyBeanMetaObject.META_OBJECT;
        // Each call builds a fresh list, so appending here never changes the list used by the
        // update factory or by other callers.
        final List<FieldLoggerFactory<CompanyPropertyLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<CompanyPropertyLocal>(metaObject, CompanyPropertyBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<CompanyPropertyLocal> createCompanyPropertyUpdateLoggerFactory(
            final FieldLoggerFactory<CompanyPropertyLocal>... additionalFieldLoggerFactories) {
        final CompanyPropertyBeanMetaObject metaObject = CompanyPropertyBeanMetaObject.META_OBJECT;
        final List<FieldLoggerFactory<CompanyPropertyLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<CompanyPropertyLocal>(metaObject, CompanyPropertyBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * Entity version, name and value go to SimpleFieldLogger. Company is a reference to another
     * bean, so its LookupFieldLogger is given CompanyBeanFields.ID_NAME_EXTRACTOR, the
     * company-side extractor, along with the getter that returns the CompanyLocal.
     */
    private static List<FieldLoggerFactory<CompanyPropertyLocal>> createDefaultFieldsLoggerFactories(
            final CompanyPropertyBeanMetaObject metaObject) {
        final List<FieldLoggerFactory<CompanyPropertyLocal>> result = new ArrayList<FieldLoggerFactory<CompanyPropertyLocal>>();
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD,
                CompanyPropertyBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD,
                CompanyPropertyBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.VALUE_META_FIELD,
                CompanyPropertyBeanFields.VALUE_VALUE_GETTER));
        result.add(new LookupFieldLogger(metaObject.COMPANY_META_FIELD,
                CompanyPropertyBeanFields.COMPANY_VALUE_GETTER, CompanyBeanFields.ID_NAME_EXTRACTOR));
        return result;
    }
}
