/*
 * Singleton metadata that describes the TtsVoice entity to the logging framework under the meta
 * name "TtsVoice" and display name "TTS Voice". The private constructor registers one MetaField
 * for each logged property: entity version, gender, name, description, default flag and language.
 * Code that logs TtsVoiceLocal changes reads these fields from META_OBJECT.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class TtsVoiceBeanMetaObject extends MetaObject<TtsVoiceLocal> {
    /**
     * The only instance, because the constructor is private; it is built when the class
     * initializes.
     */
    public static final TtsVoiceBeanMetaObject META_OBJECT = new TtsVoiceBeanMetaObject();


    public final MetaField<TtsVoiceLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<TtsVoiceLocal> GENDER_META_FIELD;
    public final MetaField<TtsVoiceLocal> NAME_META_FIELD;
    public final MetaField<TtsVoiceLocal> DESCRIPTION_META_FIELD;
    public final MetaField<TtsVoiceLocal> DEFAULTFLAG_META_FIELD;
    public final MetaField<TtsVoiceLocal> TTSLANGUAGE_META_FIELD;

    /**
     * This instance field is set to null after super() returns and before the rest of the
     * constructor runs, so every generateFieldName call below gets a null prefix.
     */
    final String fieldNamePrefix = null;

    private TtsVoiceBeanMetaObject() { 
        super("TtsVoice", "TTS Voice");
        final MetaObject<TtsVoiceLocal> $this = this;
        final String fullMetaName = $this.getMetaName();

        // Each call pairs the object's full meta name with a property key and a human-readable
        // label.
        ENTITYVERSION_META_FIELD = $this.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        GENDER_META_FIELD = $this.createMetaField(fullMetaName, "gender", generateFieldName(fieldNamePrefix, "Gender"));
        NAME_META_FIELD = $this.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        DESCRIPTION_META_FIELD = $this.createMetaField(fullMetaName, "description", generateFieldName(fieldNamePrefix, "Description"));
        DEFAULTFLAG_META_FIELD = $this.createMetaField(fullMetaName, "defaultFlag", generateFieldName(fieldNamePrefix, "Default Flag"));
        TTSLANGUAGE_META_FIELD = $this.createMetaField(fullMetaName, "ttsLanguage", generateFieldName(fieldNamePrefix, "Tts Language"));
    }
}
