/*
 * Holds static accessor objects that each read one field from a phone time-zone correction record,
 * used by the logging framework to read logged values and to identify the record by id and name.
 * The class is abstract and has only static members.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class PhoneTzCorrBeanFields {
    public static final FieldValueGetter<PhoneTzCorrLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<PhoneTzCorrLocal, Long>() {
        @Override
        public Long getValue(PhoneTzCorrLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<PhoneTzCorrLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<PhoneTzCorrLocal, String>() {
        @Override
        public String getValue(PhoneTzCorrLocal object) {
            return object.getName();
        }
    };
    
    /**
     * Unlike the other getters, this returns the related time-zone entity rather than a plain
     * value; the logger factory pairs it with that type's own id-name extractor.
     */
    public static final FieldValueGetter<PhoneTzCorrLocal, OlsonTzLocal> TIMEZONE_VALUE_GETTER = new FieldValueGetter<PhoneTzCorrLocal, OlsonTzLocal>() {
        @Override
        public OlsonTzLocal getValue(PhoneTzCorrLocal object) {
            return object.getTimeZone();
        }
    };
    
    public static final FieldValueGetter<PhoneTzCorrLocal, String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<PhoneTzCorrLocal, String>() {
        @Override
        public String getValue(PhoneTzCorrLocal object) {
            return object.getDescription();
        }
    };

    public static IdNameExtractor<PhoneTzCorrLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<PhoneTzCorrLocal, Long>() {
        @Override
        public Long getId(PhoneTzCorrLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(PhoneTzCorrLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
