/*
 * Shared, stateless constants that read a carrier group's id, entity version, name and carrier,
 * plus an extractor that pairs id with name. The carrier getter returns the related CarrierLocal
 * object itself rather than its id, so its own fields can be read with the CarrierBeanFields
 * getters, which take that type.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * Accessors for the logged fields of CarrierGroupLocal.
 */
public abstract class CarrierGroupBeanFields {
    /**
     * Like every getter here, it calls straight through to the group, so a null group throws
     * NullPointerException.
     */
    public static final FieldValueGetter<CarrierGroupLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<CarrierGroupLocal, Long>() {
        @Override
        public Long getValue(CarrierGroupLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<CarrierGroupLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<CarrierGroupLocal, String>() {
        @Override
        public String getValue(CarrierGroupLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<CarrierGroupLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<CarrierGroupLocal, String>() {
        @Override
        public String getValue(CarrierGroupLocal object) {
            return object.getName();
        }
    };
    /**
     * Returns whatever the group returns, null included; no lookup or copy is made.
     */
    public static final FieldValueGetter<CarrierGroupLocal, CarrierLocal> CARRIER_VALUE_GETTER = new FieldValueGetter<CarrierGroupLocal, CarrierLocal>() {
        @Override
        public CarrierLocal getValue(CarrierGroupLocal object) {
            return object.getCarrier();
        }
    };

    /**
     * Delegates to the getter constants, so the id and name it reports always match those getters.
     */
    public static final IdNameExtractor<CarrierGroupLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<CarrierGroupLocal, Long>() {
        @Override
        public Long getId(CarrierGroupLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(CarrierGroupLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
