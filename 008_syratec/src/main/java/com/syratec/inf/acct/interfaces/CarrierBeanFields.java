/*
 * Shared, stateless constants that read a carrier's id, entity version and name, plus an extractor
 * that pairs id with name. The extractor goes through the getter constants rather than calling the
 * carrier itself, so it always reports the same values those getters do.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * Accessors for the logged fields of CarrierLocal.
 */
public abstract class CarrierBeanFields {
    /**
     * Each getter calls straight through to the carrier, so passing null throws
     * NullPointerException; no null check is made here.
     */
    public static final FieldValueGetter<CarrierLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<CarrierLocal, Long>() {
        @Override
        public Long getValue(CarrierLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<CarrierLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<CarrierLocal, String>() {
        @Override
        public String getValue(CarrierLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<CarrierLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<CarrierLocal, String>() {
        @Override
        public String getValue(CarrierLocal object) {
            return object.getName();
        }
    };

    /**
     * The id and name getters are only read when a method runs, not when this constant is built,
     * so field order does not matter here.
     */
    public static final IdNameExtractor<CarrierLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<CarrierLocal, Long>() {
        @Override
        public Long getId(CarrierLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(CarrierLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
