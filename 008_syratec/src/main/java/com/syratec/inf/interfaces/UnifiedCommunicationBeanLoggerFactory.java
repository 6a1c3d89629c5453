/*
 * Builds the creation, update and removal logger factories for UnifiedCommunication entities and
 * bundles them with their Action constants into LOGGER_DEFINITION. Creation and update loggers
 * share one default set of field loggers built from the meta object's fields and the bean field
 * getters. Callers can append extra field loggers through the public create methods. The removal
 * logger records only the object's identity.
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

public abstract class UnifiedCommunicationBeanLoggerFactory {

    /**
     * Called with no arguments, so the varargs array is empty and only the default field loggers
     * apply.
     */
    public static final ObjectCreationLoggerFactory<UnifiedCommunicationLocal> UNIFIEDCOMMUNICATION_CREATION_LOGGER_FACTORY = createUnifiedCommunicationCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<UnifiedCommunicationLocal> UNIFIEDCOMMUNICATION_UPDATE_LOGGER_FACTORY = createUnifiedCommunicationUpdateLoggerFactory();

    /**
     * Gets no field loggers, only the meta object and the id/name extractor.
     */
    public static final ObjectRemovalLoggerFactory<UnifiedCommunicationLocal> UNIFIEDCOMMUNICATION_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<UnifiedCommunicationLocal>(UnifiedCommunicationBeanMetaObject.META_OBJECT, UnifiedCommunicationBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Static fields initialize in text order, so this must stay below the three factories; moved
     * above them, it would receive nulls.
     */
    public static BeanLoggerDefinition<UnifiedCommunicationLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.UNIFIEDCOMMUNICATION_CREATE, UNIFIEDCOMMUNICATION_CREATION_LOGGER_FACTORY, Action.UNIFIEDCOMMUNICATION_UPDATE, UNIFIEDCOMMUNICATION_UPDATE_LOGGER_FACTORY, Action.UNIFIEDCOMMUNICATION_REMOVAL, UNIFIEDCOMMUNICATION_REMOVAL_LOGGER_FACTORY);

    /**
     * Creates ObjectCreationLogger for UnifiedCommunication.
     * @param additionalFieldLoggerFactories field loggers that are added to the default loggers.
     * @return the creation logger factory
     */
    public static ObjectCreationLoggerFactory<UnifiedCommunicationLocal> createUnifiedCommunicationCreationLoggerFactory(FieldLoggerFactory<UnifiedCommunicationLocal> ... additionalFieldLoggerFactories) {
        UnifiedCommunicationBeanMetaObject metaObject = UnifiedCommunicationBeanMetaObject.META_OBJECT;
        // A new list on each call, so extra loggers appended here never leak into another
        // factory's list.
        List<FieldLoggerFactory<UnifiedCommunicationLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // Omitting the varargs gives an empty array; the null check covers a caller that passes an
        // explicit null array.
        if(additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<UnifiedCommunicationLocal>(metaObject, UnifiedCommunicationBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }
    /**
     * Creates ObjectUpdateLogger for UnifiedCommunication.
     * @param additionalFieldLoggerFactories field loggers that are added to the default loggers.
     * @return the update logger factory
     */
    public static ObjectUpdateLoggerFactory<UnifiedCommunicationLocal> createUnifiedCommunicationUpdateLoggerFactory(FieldLoggerFactory<UnifiedCommunicationLocal> ... additionalFieldLoggerFactories) {
        UnifiedCommunicationBeanMetaObject metaObject = UnifiedCommunicationBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<UnifiedCommunicationLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if(additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<UnifiedCommunicationLocal>(metaObject, UnifiedCommunicationBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Logs entityVersion, name and uiName. Neither the id nor the fields collection gets a field
     * logger. Each SimpleFieldLogger pairs a MetaField, which supplies the label, with the getter
     * that reads the value.
     */
    private static List<FieldLoggerFactory<UnifiedCommunicationLocal>> createDefaultFieldsLoggerFactories(UnifiedCommunicationBeanMetaObject metaObject) {
        List<FieldLoggerFactory<UnifiedCommunicationLocal>> result = new ArrayList<FieldLoggerFactory<UnifiedCommunicationLocal>>();
        result.add(new SimpleFieldLogger<UnifiedCommunicationLocal, java.lang.String>(metaObject.ENTITYVERSION_META_FIELD,UnifiedCommunicationBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<UnifiedCommunicationLocal, java.lang.String>(metaObject.NAME_META_FIELD,UnifiedCommunicationBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger<UnifiedCommunicationLocal, java.lang.String>(metaObject.UINAME_META_FIELD,UnifiedCommunicationBeanFields.UINAME_VALUE_GETTER));
        return result;
    }
}
