/*
 * Builds the creation, update and removal logger factories for UnifiedCommunicationFieldLocal
 * beans and bundles them with their matching Action constants into one BeanLoggerDefinition. The
 * creation and update factories start from the same default field loggers: three plain string
 * fields (entity version, name, UI name) and a lookup field for the owning unified communication.
 * Callers may pass extra field logger factories, which are appended after the defaults. The
 * removal factory takes only the meta object and the id/name extractor, so it logs no fields.
 * LOGGER_DEFINITION reads the three factory constants, so they must stay declared above it for
 * static initialization to see them non-null.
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

public abstract class UnifiedCommunicationFieldBeanLoggerFactory {

    /**
     * Called with no arguments, so the varargs parameter is an empty array rather than null and
     * only the default field loggers are used.
     */
    public static final ObjectCreationLoggerFactory<UnifiedCommunicationFieldLocal> UNIFIEDCOMMUNICATIONFIELD_CREATION_LOGGER_FACTORY = createUnifiedCommunicationFieldCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<UnifiedCommunicationFieldLocal> UNIFIEDCOMMUNICATIONFIELD_UPDATE_LOGGER_FACTORY = createUnifiedCommunicationFieldUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<UnifiedCommunicationFieldLocal> UNIFIEDCOMMUNICATIONFIELD_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<UnifiedCommunicationFieldLocal>(
        UnifiedCommunicationFieldBeanMetaObject.META_OBJECT, UnifiedCommunicationFieldBeanFields.ID_NAME_EXTRACTOR
    );

    /**
     * Not final, so it can be reassigned at runtime; anything that already copied the reference
     * keeps the old definition.
     */
    public static BeanLoggerDefinition<UnifiedCommunicationFieldLocal> LOGGER_DEFINITION =
	BeanLoggerDefinition.<UnifiedCommunicationFieldLocal>create(Action.UNIFIEDCOMMUNICATIONFIELD_CREATE, UNIFIEDCOMMUNICATIONFIELD_CREATION_LOGGER_FACTORY,
																 Action.UNIFIEDCOMMUNICATIONFIELD_UPDATE, UNIFIEDCOMMUNICATIONFIELD_UPDATE_LOGGER_FACTORY,
																 Action.UNIFIEDCOMMUNICATIONFIELD_REMOVAL, UNIFIEDCOMMUNICATIONFIELD_REMOVAL_LOGGER_FACTORY);


    /**
     * Each call builds a fresh default list, so extra loggers passed here never leak into other
     * factories built by this class.
     */
    public static ObjectCreationLoggerFactory<UnifiedCommunicationFieldLocal> createUnifiedCommunicationFieldCreationLoggerFactory(FieldLoggerFactory<UnifiedCommunicationFieldLocal>... additionalFieldLoggerFactories) {
        UnifiedCommunicationFieldBeanMetaObject metaObject = UnifiedCommunicationFieldBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<UnifiedCommunicationFieldLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // The varargs array is null only when a caller passes an explicit null; in that case only
        // the defaults are used.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<UnifiedCommunicationFieldLocal>(
            metaObject, UnifiedCommunicationFieldBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories
        );
    }

    /**
     * Mirrors the creation factory and uses the same default and extra field loggers, but wraps
     * them in an update logger.
     */
    public static ObjectUpdateLoggerFactory<UnifiedCommunicationFieldLocal> createUnifiedCommunicationFieldUpdateLoggerFactory(FieldLoggerFactory<UnifiedCommunicationFieldLocal>... additionalFieldLoggerFactories) {
        UnifiedCommunicationFieldBeanMetaObject metaObject = UnifiedCommunicationFieldBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<UnifiedCommunicationFieldLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<UnifiedCommunicationFieldLocal>(
            metaObject, UnifiedCommunicationFieldBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories
        );
    }

    /**
     * Returns a new mutable ArrayList on every call, because both callers append extra factories
     * to it. The order of adds is the order the fields are logged in.
     */
    private static List<FieldLoggerFactory<UnifiedCommunicationFieldLocal>> createDefaultFieldsLoggerFactories(
        UnifiedCommunicationFieldBeanMetaObject metaObject
    ) {
        List<FieldLoggerFactory<UnifiedCommunicationFieldLocal>> result = new ArrayList<FieldLoggerFactory<UnifiedCommunicationFieldLocal>>();
        result.add(new SimpleFieldLogger<UnifiedCommunicationFieldLocal, String>(
            metaObject.ENTITYVERSION_META_FIELD, UnifiedCommunicationFieldBeanFields.ENTITYVERSION_VALUE_GETTER
        ));
        result.add(new SimpleFieldLogger<UnifiedCommunicationFieldLocal, String>(
            metaObject.NAME_META_FIELD, UnifiedCommunicationFieldBeanFields.NAME_VALUE_GETTER
        ));
        result.add(new SimpleFieldLogger<UnifiedCommunicationFieldLocal, String>(
            metaObject.UINAME_META_FIELD, UnifiedCommunicationFieldBeanFields.UINAME_VALUE_GETTER
        ));
        // The referenced unified communication is logged through that bean's own id/name
        // extractor, not through this bean's extractor.
        result.add(new LookupFieldLogger<UnifiedCommunicationFieldLocal, UnifiedCommunicationLocal>(
            metaObject.UNIFIEDCOMMUNICATION_META_FIELD, UnifiedCommunicationFieldBeanFields.UNIFIEDCOMMUNICATION_VALUE_GETTER, UnifiedCommunicationBeanFields.ID_NAME_EXTRACTOR
        ));
        return result;
    }
    
}
