/*
 * Supplies one stateless value getter per data filter property. Each is a static anonymous
 * FieldValueGetter that calls the matching DataFilterLocal accessor. The logger factory pairs
 * these getters with the meta fields to read values for logging. ID_NAME_EXTRACTOR combines the id
 * and name getters to identify a data filter as a whole.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * Abstract and with no instance members; everything is reached statically.
 */
public abstract class DataFilterBeanFields {
    /**
     * Each getter dereferences its argument directly, so passing null throws NullPointerException.
     */
    public static final FieldValueGetter<DataFilterLocal, java.lang.Long> ID_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, Long>() {
        @Override
        public Long getValue(DataFilterLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<DataFilterLocal, java.lang.String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, String>() {
        @Override
        public String getValue(DataFilterLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<DataFilterLocal, java.lang.String> NAME_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, String>() {
        @Override
        public String getValue(DataFilterLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<DataFilterLocal, java.lang.String> EJBNAME_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, String>() {
        @Override
        public String getValue(DataFilterLocal object) {
            return object.getEjbName();
        }
    };

    public static final FieldValueGetter<DataFilterLocal, java.lang.String> FILTER_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, String>() {
        @Override
        public String getValue(DataFilterLocal object) {
            return object.getFilter();
        }
    };

    public static final FieldValueGetter<DataFilterLocal, java.lang.String> COMMENTS_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, String>() {
        @Override
        public String getValue(DataFilterLocal object) {
            return object.getComments();
        }
    };

    public static final FieldValueGetter<DataFilterLocal, java.lang.String> CREATEDBYUSERNAME_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, String>() {
        @Override
        public String getValue(DataFilterLocal object) {
            return object.getCreatedByUserName();
        }
    };

    /**
     * Returns the user entity rather than a plain value; the logger factory wraps this getter in a
     * LookupFieldLogger with the user extractor instead of a SimpleFieldLogger.
     */
    public static final FieldValueGetter<DataFilterLocal, UserMainLocal> CREATEDBYUSER_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, UserMainLocal>() {
        @Override
        public UserMainLocal getValue(DataFilterLocal object) {
            return object.getCreatedByUser();
        }
    };

    public static final FieldValueGetter<DataFilterLocal, java.lang.Long> CREATEDBYUSERID_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, Long>() {
        @Override
        public Long getValue(DataFilterLocal object) {
            return object.getCreatedByUserId();
        }
    };

    /**
     * getCreatedAt returns a primitive long that is boxed here, so this getter never yields null,
     * unlike MODIFIEDAT_VALUE_GETTER.
     */
    public static final FieldValueGetter<DataFilterLocal, java.lang.Long> CREATEDAT_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, Long>() {
        @Override
        public Long getValue(DataFilterLocal object) {
            return object.getCreatedAt();
        }
    };

    public static final FieldValueGetter<DataFilterLocal, java.lang.String> MODIFIEDBYUSERNAME_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, String>() {
        @Override
        public String getValue(DataFilterLocal object) {
            return object.getModifiedByUserName();
        }
    };

    public static final FieldValueGetter<DataFilterLocal, UserMainLocal> MODIFIEDBYUSER_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, UserMainLocal>() {
        @Override
        public UserMainLocal getValue(DataFilterLocal object) {
            return object.getModifiedByUser();
        }
    };

    public static final FieldValueGetter<DataFilterLocal, java.lang.Long> MODIFIEDBYUSERID_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, Long>() {
        @Override
        public Long getValue(DataFilterLocal object) {
            return object.getModifiedByUserId();
        }
    };

    /**
     * getModifiedAt already returns a Long, so the value passes straight through, and the type
     * allows null.
     */
    public static final FieldValueGetter<DataFilterLocal, java.lang.Long> MODIFIEDAT_VALUE_GETTER = new FieldValueGetter<DataFilterLocal, Long>() {
        @Override
        public Long getValue(DataFilterLocal object) {
            return object.getModifiedAt();
        }
    };

    /**
     * The methods read ID_VALUE_GETTER and NAME_VALUE_GETTER when they are invoked, not when the
     * class initializes. The creation, update and removal loggers all receive this extractor.
     */
    public static IdNameExtractor<DataFilterLocal, java.lang.Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DataFilterLocal, java.lang.Long>() {
        @Override
        public Long getId(DataFilterLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(DataFilterLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
