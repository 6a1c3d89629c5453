/*
 * Exposes the international bill rate's fields as shared, stateless getter objects, so the logging
 * code can read any field of an IntlBillRateLocal without knowing its getter. Each getter calls
 * the matching accessor on the object it is given, and the extractor below is built from the id
 * and name getters. IntlBillRateBeanLoggerFactory pairs each getter with a meta field to build its
 * field loggers.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * The class is abstract and has only static members, so it is used as a holder and never
 * instantiated.
 */
public abstract class IntlBillRateBeanFields {
    /**
     * Passing a null object to this or any getter here throws NullPointerException, because each
     * getter dereferences its argument directly.
     */
    public static final FieldValueGetter<IntlBillRateLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, Long>() {
        @Override
        public Long getValue(IntlBillRateLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<IntlBillRateLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, String>() {
        @Override
        public String getValue(IntlBillRateLocal object) {
            return object.getName();
        }
    };
    /**
     * getGmtOffset returns a primitive int, which is autoboxed here, so this getter never returns
     * null for a non-null object.
     */
    public static final FieldValueGetter<IntlBillRateLocal, Integer> GMTOFFSET_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, Integer>() {
        @Override
        public Integer getValue(IntlBillRateLocal object) {
            return object.getGmtOffset();
        }
    };
    public static final FieldValueGetter<IntlBillRateLocal, String> TIMEZONE_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, String>() {
        @Override
        public String getValue(IntlBillRateLocal object) {
            return object.getTimeZone();
        }
    };
    public static final FieldValueGetter<IntlBillRateLocal, String> COUNTRYCODE_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, String>() {
        @Override
        public String getValue(IntlBillRateLocal object) {
            return object.getCountryCode();
        }
    };
    public static final FieldValueGetter<IntlBillRateLocal, String> CITYCODE_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, String>() {
        @Override
        public String getValue(IntlBillRateLocal object) {
            return object.getCityCode();
        }
    };
    /**
     * City code length is also a primitive int that is autoboxed, so a rate whose length was never
     * set reads as whatever the bean stores, not as null.
     */
    public static final FieldValueGetter<IntlBillRateLocal, Integer> CITYCODELEN_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, Integer>() {
        @Override
        public Integer getValue(IntlBillRateLocal object) {
            return object.getCityCodeLen();
        }
    };
    /**
     * The double accessors for rate, minimum, increment and surcharge are autoboxed to Double in
     * the same way, so each of these getters returns a non-null value.
     */
    public static final FieldValueGetter<IntlBillRateLocal, Double> MINUTERATE_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, Double>() {
        @Override
        public Double getValue(IntlBillRateLocal object) {
            return object.getMinuteRate();
        }
    };
    public static final FieldValueGetter<IntlBillRateLocal, Double> SECMINIMUM_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, Double>() {
        @Override
        public Double getValue(IntlBillRateLocal object) {
            return object.getSecMinimum();
        }
    };
    public static final FieldValueGetter<IntlBillRateLocal, Double> SECINCREMENT_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, Double>() {
        @Override
        public Double getValue(IntlBillRateLocal object) {
            return object.getSecIncrement();
        }
    };
    public static final FieldValueGetter<IntlBillRateLocal, String> GROUP_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, String>() {
        @Override
        public String getValue(IntlBillRateLocal object) {
            return object.getGroup();
        }
    };
    public static final FieldValueGetter<IntlBillRateLocal, Double> SURCHARGE_VALUE_GETTER = new FieldValueGetter<IntlBillRateLocal, Double>() {
        @Override
        public Double getValue(IntlBillRateLocal object) {
            return object.getSurcharge();
        }
    };

    /**
     * Gives the logging code an id and a display name for one bill rate, which the creation,
     * update and removal loggers use to identify the object in a log entry.
     */
    public static IdNameExtractor<IntlBillRateLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<IntlBillRateLocal, Long>() {
        @Override
        public Long getId(IntlBillRateLocal object)
        {
            // Delegates to the shared getter so that the id comes from the same code path as the
            // logged id field.
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(IntlBillRateLocal object) {
            // The name comes from getName, which the entity declares both itself and through
            // NamedObject.
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
