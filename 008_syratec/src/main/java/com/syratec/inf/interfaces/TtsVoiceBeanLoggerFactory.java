/*
 * Builds the creation, update and removal logger factories for TTS voice entities and registers
 * them under their Action constants in one BeanLoggerDefinition. The creation and update factories
 * start from a default set of six field loggers, which is rebuilt on every call and can be
 * extended by the caller. The removal logger uses only the meta object and the id/name extractor.
 * The static fields rely on textual initialization order, so the factories are ready when
 * LOGGER_DEFINITION is built.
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

public abstract class TtsVoiceBeanLoggerFactory {
    /**
     * A varargs call with no arguments passes an empty array, so only the six default field
     * loggers apply.
     */
    public static final ObjectCreationLoggerFactory<TtsVoiceLocal> TTSVOICE_CREATION_LOGGER_FACTORY = createTtsVoiceCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<TtsVoiceLocal> TTSVOICE_UPDATE_LOGGER_FACTORY = createTtsVoiceUpdateLoggerFactory();

    public static final ObjectRemovalLoggerFactory<TtsVoiceLocal> TTSVOICE_REMOVAL_LOGGER_FACTORY =
        new ObjectRemovalBaseLogger<TtsVoiceLocal>(TtsVoiceBeanMetaObject.META_OBJECT, TtsVoiceBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Built after the three factories above, because the order of their declarations is the order
     * of their initialization.
     */
    public static BeanLoggerDefinition<TtsVoiceLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
        Action.TTSVOICE_CREATE, TTSVOICE_CREATION_LOGGER_FACTORY,
        Action.TTSVOICE_UPDATE, TTSVOICE_UPDATE_LOGGER_FACTORY,
        Action.TTSVOICE_REMOVAL, TTSVOICE_REMOVAL_LOGGER_FACTORY
    );

    /**
     * Extra field loggers are appended after the six defaults in the list passed to
     * ObjectCreationBaseLogger.
     */
    public static ObjectCreationLoggerFactory<TtsVoiceLocal> createTtsVoiceCreationLoggerFactory(FieldLoggerFactory<TtsVoiceLocal>... additionalFieldLoggerFactories) {
        TtsVoiceBeanMetaObject metaObject = TtsVoiceBeanMetaObject.META_OBJECT;
        // A fresh list is built on each call, so extras added for one factory never reach another.
        List<FieldLoggerFactory<TtsVoiceLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // Skips the append only for an explicitly null array. With no extras the array is empty
        // and addAll adds nothing.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<TtsVoiceLocal>(metaObject, TtsVoiceBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Follows the same steps as the creation factory, ending in an ObjectUpdateBaseLogger.
     */
    public static ObjectUpdateLoggerFactory<TtsVoiceLocal> createTtsVoiceUpdateLoggerFactory(FieldLoggerFactory<TtsVoiceLocal>... additionalFieldLoggerFactories) {
        TtsVoiceBeanMetaObject metaObject = TtsVoiceBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<TtsVoiceLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<TtsVoiceLocal>(metaObject, TtsVoiceBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Adds five plain-property loggers, then one lookup logger for the language reference. The
     * list keeps the order of these calls.
     */
    private static List<FieldLoggerFactory<TtsVoiceLocal>> createDefaultFieldsLoggerFactories(TtsVoiceBeanMetaObject metaObject) {
        List<FieldLoggerFactory<TtsVoiceLocal>> result = new ArrayList<FieldLoggerFactory<TtsVoiceLocal>>();
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, TtsVoiceBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.GENDER_META_FIELD, TtsVoiceBeanFields.GENDER_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, TtsVoiceBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.DESCRIPTION_META_FIELD, TtsVoiceBeanFields.DESCRIPTION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.DEFAULTFLAG_META_FIELD, TtsVoiceBeanFields.DEFAULTFLAG_VALUE_GETTER));
        // The language reference gets TtsLanguageBeanFields' id/name extractor along with its meta
        // field and getter.
        result.add(new LookupFieldLogger(metaObject.TTSLANGUAGE_META_FIELD, TtsVoiceBeanFields.TTSLANGUAGE_VALUE_GETTER, TtsLanguageBeanFields.ID_NAME_EXTRACTOR));
        return result;
    }
}
