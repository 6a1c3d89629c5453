/*
 * Collects stateless accessor objects that each read one field from a phone-region correction
 * record, giving the logging framework getters it can pair with meta fields. Being abstract, the
 * class is not instantiated, and all of its members are static.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class PhoneRegionCorrBeanFields {
    public static final FieldValueGetter<PhoneRegionCorrLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<PhoneRegionCorrLocal, Long>() {
        @Override
        public Long getValue(PhoneRegionCorrLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<PhoneRegionCorrLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<PhoneRegionCorrLocal, String>() {
        @Override
        public String getValue(PhoneRegionCorrLocal object) {
            return object.getName();
        }
    };
    
    public static final FieldValueGetter<PhoneRegionCorrLocal, String> REGION_VALUE_GETTER = new FieldValueGetter<PhoneRegionCorrLocal, String>() {
        @Override
        public String getValue(PhoneRegionCorrLocal object) {
            return object.getRegion();
        }
    };
    
    public static final FieldValueGetter<PhoneRegionCorrLocal, String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<PhoneRegionCorrLocal, String>() {
        @Override
        public String getValue(PhoneRegionCorrLocal object) {
            return object.getDescription();
        }
    };

    /**
     * Delegates to the id and name getters above instead of calling the record directly, so
     * changing either getter also changes how creation, update and removal loggers identify the
     * record.
     */
    public static IdNameExtractor<PhoneRegionCorrLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<PhoneRegionCorrLocal, Long>() {
        @Override
        public Long getId(PhoneRegionCorrLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(PhoneRegionCorrLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
