/*
 * Adapts each TtsVoiceLocal property to a stateless FieldValueGetter and combines the id and name
 * getters into an IdNameExtractor. TtsVoiceBeanLoggerFactory pairs these getters with
 * TtsVoiceBeanMetaObject fields to build its field loggers. It uses the extractor to identify a
 * voice in its creation, update and removal loggers.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class TtsVoiceBeanFields {
    /**
     * Every getter here forwards to one accessor of the voice, so a null voice makes the call
     * throw NullPointerException.
     */
    public static final FieldValueGetter<TtsVoiceLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<TtsVoiceLocal, Long>() {
        public Long getValue(TtsVoiceLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<TtsVoiceLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<TtsVoiceLocal, String>() {
        public String getValue(TtsVoiceLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<TtsVoiceLocal, String> GENDER_VALUE_GETTER = new FieldValueGetter<TtsVoiceLocal, String>() {
        public String getValue(TtsVoiceLocal object) {
            return object.getGender();
        }
    };
    public static final FieldValueGetter<TtsVoiceLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<TtsVoiceLocal, String>() {
        public String getValue(TtsVoiceLocal object) {
            return object.getName();
        }
    };
    public static final FieldValueGetter<TtsVoiceLocal, String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<TtsVoiceLocal, String>() {
        public String getValue(TtsVoiceLocal object) {
            return object.getDescription();
        }
    };
    /**
     * Passes on the Boolean from getDefaultFlag as it is, so a null flag comes back as null.
     */
    public static final FieldValueGetter<TtsVoiceLocal, Boolean> DEFAULTFLAG_VALUE_GETTER = new FieldValueGetter<TtsVoiceLocal, Boolean>() {
        public Boolean getValue(TtsVoiceLocal object) {
            return object.getDefaultFlag();
        }
    };
    /**
     * Returns the related TtsLanguageLocal entity, which the logger factory pairs with
     * TtsLanguageBeanFields' id/name extractor.
     */
    public static final FieldValueGetter<TtsVoiceLocal, TtsLanguageLocal> TTSLANGUAGE_VALUE_GETTER = new FieldValueGetter<TtsVoiceLocal, TtsLanguageLocal>() {
        public TtsLanguageLocal getValue(TtsVoiceLocal object) {
            return object.getTtsLanguage();
        }
    };

    /**
     * Uses the raw Collection type because getProviders declares no element type.
     */
    public static final FieldValueGetter<TtsVoiceLocal, Collection> PROVIDERS_VALUE_GETTER = new FieldValueGetter<TtsVoiceLocal, Collection>() {
        public Collection getValue(TtsVoiceLocal object) {
            return object.getProviders();
        }
    };

    /**
     * Delegates to the getters above, so a voice's identity in every logger built with this
     * extractor follows whatever ID_VALUE_GETTER and NAME_VALUE_GETTER return.
     */
    public static IdNameExtractor<TtsVoiceLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<TtsVoiceLocal, Long>() {
        public Long getId(TtsVoiceLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(TtsVoiceLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
