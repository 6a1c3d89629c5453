/*
 * Builds the creation, update and removal loggers for limit entries and bundles them with their
 * actions into LOGGER_DEFINITION. The creation and update loggers share the same default field
 * loggers, which cover entity version, name, value and domain. Callers can append extra field
 * loggers. The removal logger records only the id and name.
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

public abstract class DomainWSLimitBeanLoggerFactory {

    /**
     * These static fields must stay above LOGGER_DEFINITION. Static initializers run in textual
     * order, and moving them below it would pass nulls to BeanLoggerDefinition.create.
     */
    public static final ObjectCreationLoggerFactory<DomainWSLimitLocal> DOMAINWSLIMIT_CREATION_LOGGER_FACTORY = createDomainWSLimitCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<DomainWSLimitLocal> DOMAINWSLIMIT_UPDATE_LOGGER_FACTORY = createDomainWSLimitUpdateLoggerFactory();
    /**
     * Removal needs no field loggers, since only the removed entry's id and name are recorded.
     */
    public static final ObjectRemovalLoggerFactory<DomainWSLimitLocal> DOMAINWSLIMIT_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<DomainWSLimitLocal>(DomainWSLimitBeanMetaObject.META_OBJECT, DomainWSLimitBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Pairs each action with its factory: create, update, then removal.
     */
    public static BeanLoggerDefinition<DomainWSLimitLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.DOMAINWSLIMIT_CREATE, DOMAINWSLIMIT_CREATION_LOGGER_FACTORY,
            Action.DOMAINWSLIMIT_UPDATE, DOMAINWSLIMIT_UPDATE_LOGGER_FACTORY, Action.DOMAINWSLIMIT_REMOVAL, DOMAINWSLIMIT_REMOVAL_LOGGER_FACTORY);

    /**
     * Called with no arguments, the varargs parameter is an empty array, not null. The null check
     * below therefore only matters when a caller passes null explicitly, and then only the default
     * fields are logged.
     */
    public static ObjectCreationLoggerFactory<DomainWSLimitLocal> createDomainWSLimitCreationLoggerFactory(FieldLoggerFactory<DomainWSLimitLocal>... additionalFieldLoggerFactories) {
        DomainWSLimitBeanMetaObject metaObject = DomainWSLimitBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DomainWSLimitLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        // The extractor identifies the entry by id and name, while the list supplies the per-field
        // values.
        return new ObjectCreationBaseLogger<DomainWSLimitLocal>(metaObject, DomainWSLimitBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<DomainWSLimitLocal> createDomainWSLimitUpdateLoggerFactory(FieldLoggerFactory<DomainWSLimitLocal>... additionalFieldLoggerFactories) {
        DomainWSLimitBeanMetaObject metaObject = DomainWSLimitBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DomainWSLimitLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        // Gets the same default field list as the creation logger, each through its own call to
        // createDefaultFieldsLoggerFactories.
        return new ObjectUpdateBaseLogger<DomainWSLimitLocal>(metaObject, DomainWSLimitBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a new mutable ArrayList on each call, so extra factories added by one caller do not
     * leak into another logger. The id is not in this list because the id-name extractor covers
     * it.
     */
    private static List<FieldLoggerFactory<DomainWSLimitLocal>> createDefaultFieldsLoggerFactories(
            DomainWSLimitBeanMetaObject metaObject) {
        List<FieldLoggerFactory<DomainWSLimitLocal>> result = new ArrayList<FieldLoggerFactory<DomainWSLimitLocal>>();

        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, DomainWSLimitBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, DomainWSLimitBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.VALUE_META_FIELD, DomainWSLimitBeanFields.VALUE_VALUE_GETTER));
        // The domain is a reference, so it goes through a LookupFieldLogger given the domain's
        // id-name extractor, not a SimpleFieldLogger.
        result.add(new LookupFieldLogger(metaObject.DOMAIN_META_FIELD, DomainWSLimitBeanFields.DOMAIN_VALUE_GETTER, DomainBeanFields.ID_NAME_EXTRACTOR));

        return result;
    }


}
