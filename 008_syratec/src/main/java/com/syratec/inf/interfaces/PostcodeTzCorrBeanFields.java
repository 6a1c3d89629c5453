/*
 * Gives logging code stateless accessor objects for each property of a postcode-to-time-zone
 * correction. The time zone getter returns the referenced OlsonTzLocal bean itself, not a string,
 * so the logger factory handles it differently from the other properties.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * Provides access to fields of objects of class PostcodeTzCorrLocal
 *
 */
public abstract class PostcodeTzCorrBeanFields {
    public static final FieldValueGetter<PostcodeTzCorrLocal,Long> ID_VALUE_GETTER = new FieldValueGetter<PostcodeTzCorrLocal,Long>() {
        public Long getValue(PostcodeTzCorrLocal object) {
             return object.getId();
        }
    };
    public static final FieldValueGetter<PostcodeTzCorrLocal,String> NAME_VALUE_GETTER = new FieldValueGetter<PostcodeTzCorrLocal,String>() {
        public String getValue(PostcodeTzCorrLocal object) {
             return object.getName();
        }
    };
    /**
     * Returns the bean reference, and turning it into an id and a name is left to the lookup field
     * logger that uses this getter.
     */
    public static final FieldValueGetter<PostcodeTzCorrLocal,OlsonTzLocal> TIMEZONE_VALUE_GETTER = new FieldValueGetter<PostcodeTzCorrLocal,OlsonTzLocal>() {
        public OlsonTzLocal getValue(PostcodeTzCorrLocal object) {
             return object.getTimeZone();
        }
    };
    public static final FieldValueGetter<PostcodeTzCorrLocal,String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<PostcodeTzCorrLocal,String>() {
        public String getValue(PostcodeTzCorrLocal object) {
             return object.getDescription();
        }
    };

    /**
     * Identifies the correction itself in log entries by delegating to ID_VALUE_GETTER and
     * NAME_VALUE_GETTER at each call.
     */
    public static IdNameExtractor<PostcodeTzCorrLocal,Long> ID_NAME_EXTRACTOR = new IdNameExtractor<PostcodeTzCorrLocal,Long>() {
        public Long getId(PostcodeTzCorrLocal object) {
             return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(PostcodeTzCorrLocal object) {
             return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
