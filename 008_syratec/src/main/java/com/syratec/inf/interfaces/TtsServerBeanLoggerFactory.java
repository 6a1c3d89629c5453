/*
 * Builds the creation, update and removal logger factories for TTS server entities and registers
 * them under their Action constants in one BeanLoggerDefinition. The creation and update loggers
 * each get a fresh list of nine default field loggers, one for each meta field of
 * TtsServerBeanMetaObject. Callers can extend that list with their own field loggers. The removal
 * logger needs only the meta object and the id/name extractor. Static fields initialize from top
 * to bottom, so all three factories exist before LOGGER_DEFINITION reads them.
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

public abstract class TtsServerBeanLoggerFactory {
    /**
     * Calling the varargs method with no arguments passes an empty array, not null, so only the
     * default field loggers are used.
     */
    public static final ObjectCreationLoggerFactory<TtsServerLocal> TTSSERVER_CREATION_LOGGER_FACTORY = createTtsServerCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<TtsServerLocal> TTSSERVER_UPDATE_LOGGER_FACTORY = createTtsServerUpdateLoggerFactory();

    public static final ObjectRemovalLoggerFactory<TtsServerLocal> TTSSERVER_REMOVAL_LOGGER_FACTORY =
        new ObjectRemovalBaseLogger<TtsServerLocal>(TtsServerBeanMetaObject.META_OBJECT, TtsServerBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Depends on the three factories above being set first, because the order of these static
     * declarations is the order in which they are initialized.
     */
    public static BeanLoggerDefinition<TtsServerLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
        Action.TTSSERVER_CREATE, TTSSERVER_CREATION_LOGGER_FACTORY,
        Action.TTSSERVER_UPDATE, TTSSERVER_UPDATE_LOGGER_FACTORY,
        Action.TTSSERVER_REMOVAL, TTSSERVER_REMOVAL_LOGGER_FACTORY
    );

    /**
     * Extra field loggers let callers log more than the defaults. They are appended after the nine
     * defaults in the list handed to the logger.
     */
    public static ObjectCreationLoggerFactory<TtsServerLocal> createTtsServerCreationLoggerFactory(FieldLoggerFactory<TtsServerLocal>... additionalFieldLoggerFactories) {
        TtsServerBeanMetaObject metaObject = TtsServerBeanMetaObject.META_OBJECT;
        // A new list is built on every call, so appending extras here never changes the list used
        // by another factory.
        List<FieldLoggerFactory<TtsServerLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // Guards against an explicitly null array, such as a call cast to (FieldLoggerFactory[])
        // null. With no extras the array is empty and addAll adds nothing.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<TtsServerLocal>(metaObject, TtsServerBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Assembles the list the same way as the creation factory, but wraps it in an
     * ObjectUpdateBaseLogger.
     */
    public static ObjectUpdateLoggerFactory<TtsServerLocal> createTtsServerUpdateLoggerFactory(FieldLoggerFactory<TtsServerLocal>... additionalFieldLoggerFactories) {
        TtsServerBeanMetaObject metaObject = TtsServerBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<TtsServerLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<TtsServerLocal>(metaObject, TtsServerBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * The order of these calls sets the order of the list: seven plain-property loggers first,
     * then two loggers for references.
     */
    private static List<FieldLoggerFactory<TtsServerLocal>> createDefaultFieldsLoggerFactories(TtsServerBeanMetaObject metaObject) {
        List<FieldLoggerFactory<TtsServerLocal>> result = new ArrayList<FieldLoggerFactory<TtsServerLocal>>();
        // Each SimpleFieldLogger pairs one meta field with the getter that reads the same
        // property.
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, TtsServerBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, TtsServerBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ADDRESS_META_FIELD, TtsServerBeanFields.ADDRESS_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.PROTO_META_FIELD, TtsServerBeanFields.PROTO_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.MAXTTSCAPACITY_META_FIELD, TtsServerBeanFields.MAXTTSCAPACITY_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.MAXRECGCAPACITY_META_FIELD, TtsServerBeanFields.MAXRECGCAPACITY_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ACTIVEFLAG_META_FIELD, TtsServerBeanFields.ACTIVEFLAG_VALUE_GETTER));
        // Reference fields use LookupFieldLogger, which also receives the id/name extractor of the
        // referenced type.
        result.add(new LookupFieldLogger(metaObject.DATACENTER_META_FIELD, TtsServerBeanFields.DATACENTER_VALUE_GETTER, DataCenterBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger(metaObject.PROVIDER_META_FIELD, TtsServerBeanFields.PROVIDER_VALUE_GETTER, ProviderBeanFields.ID_NAME_EXTRACTOR));
        return result;
    }
}
