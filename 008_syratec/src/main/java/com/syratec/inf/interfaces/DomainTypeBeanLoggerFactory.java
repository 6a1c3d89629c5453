/*
 * Builds the loggers that record creation, update and removal of domain type entities, and bundles
 * them into one BeanLoggerDefinition keyed by the matching Action values. The creation and update
 * loggers share a default list of field loggers for id, entity version and name, and callers may
 * append extra field loggers to it. The removal logger gets only the meta object and the id/name
 * extractor. Static fields initialize in declaration order, so all three factories exist before
 * LOGGER_DEFINITION reads them.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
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

public abstract class DomainTypeBeanLoggerFactory
{
    /**
     * An empty extras array appends nothing, so this logger covers only the three default fields;
     * the update factory below is built the same way.
     */
    public static final ObjectCreationLoggerFactory<DomainTypeLocal> DOMAINTYPE_CREATION_LOGGER_FACTORY = createDomainTypeCreationLoggerFactory(new FieldLoggerFactory[0]);

    public static final ObjectUpdateLoggerFactory<DomainTypeLocal> DOMAINTYPE_UPDATE_LOGGER_FACTORY = createDomainTypeUpdateLoggerFactory(new FieldLoggerFactory[0]);

    public static final ObjectRemovalLoggerFactory<DomainTypeLocal> DOMAINTYPE_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger(DomainTypeBeanMetaObject.META_OBJECT, DomainTypeBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Pairs each Action with its factory: create, then update, then removal. The field is not
     * final, so the definition can be swapped at runtime.
     */
    public static BeanLoggerDefinition<DomainTypeLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.DOMAINTYPE_CREATE, DOMAINTYPE_CREATION_LOGGER_FACTORY, Action.DOMAINTYPE_UPDATE, DOMAINTYPE_UPDATE_LOGGER_FACTORY, Action.DOMAINTYPE_REMOVAL, DOMAINTYPE_REMOVAL_LOGGER_FACTORY);

    /**
     * Each call builds a fresh default list, so extra factories passed to one call never reach
     * loggers built by another call.
     */
    public static ObjectCreationLoggerFactory<DomainTypeLocal> createDomainTypeCreationLoggerFactory(FieldLoggerFactory<DomainTypeLocal>... additionalFieldLoggerFactories)
    {
        DomainTypeBeanMetaObject metaObject = DomainTypeBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DomainTypeLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        // An explicit null argument arrives as a null array and is treated like passing no extras.
        if (additionalFieldLoggerFactories != null)
        {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger(metaObject, DomainTypeBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<DomainTypeLocal> createDomainTypeUpdateLoggerFactory(FieldLoggerFactory<DomainTypeLocal>... additionalFieldLoggerFactories)
    {
        DomainTypeBeanMetaObject metaObject = DomainTypeBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DomainTypeLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null)
        {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger(metaObject, DomainTypeBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a new mutable list on every call, because both public builders append caller extras
     * to it.
     */
    private static List<FieldLoggerFactory<DomainTypeLocal>> createDefaultFieldsLoggerFactories(DomainTypeBeanMetaObject metaObject)
    {
        // The raw ArrayList assigned to a generic list only produces an unchecked warning; the
        // list must stay mutable for addAll.
        List<FieldLoggerFactory<DomainTypeLocal>> result = new ArrayList();

        // The add order sets the order of field loggers in the list: id, then entity version, then
        // name.
        result.add(new SimpleFieldLogger(metaObject.ID_META_FIELD, DomainTypeBeanFields.ID_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, DomainTypeBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, DomainTypeBeanFields.NAME_VALUE_GETTER));
        return result;
    }
}
