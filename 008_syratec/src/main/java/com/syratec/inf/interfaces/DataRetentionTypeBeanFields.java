/*
 * Holds shared, stateless value getters that read the id, name and three day limits from a
 * DataRetentionTypeLocal entity, for use with the logging package's field-getter and id-name
 * abstractions. The id-name extractor does not read the entity itself. It delegates to the id and
 * name getters, so both paths return the same values.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class DataRetentionTypeBeanFields {

    public final static FieldValueGetter<DataRetentionTypeLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DataRetentionTypeLocal, Long>() {

        @Override
        public Long getValue(DataRetentionTypeLocal object) {
            return object.getId();
        }

    };

    public final static FieldValueGetter<DataRetentionTypeLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<DataRetentionTypeLocal, String>() {

        @Override
        public String getValue(DataRetentionTypeLocal object) {
            return object.getName();
        }

    };

    /**
     * The entity returns a primitive int, which is autoboxed here to Integer to fit the getter's
     * type.
     */
    public final static FieldValueGetter<DataRetentionTypeLocal, Integer> DEFAULTVALUEDAYS_VALUE_GETTER = new FieldValueGetter<DataRetentionTypeLocal, Integer>() {

        @Override
        public Integer getValue(DataRetentionTypeLocal object) {
            return object.getDefaultValueDays();
        }

    };

    public final static FieldValueGetter<DataRetentionTypeLocal, Integer> MINVALUEDAYS_VALUE_GETTER = new FieldValueGetter<DataRetentionTypeLocal, Integer>() {

        @Override
        public Integer getValue(DataRetentionTypeLocal object) {
            return object.getMinValueDays();
        }

    };

    public final static FieldValueGetter<DataRetentionTypeLocal, Integer> MAXVALUEDAYS_VALUE_GETTER = new FieldValueGetter<DataRetentionTypeLocal, Integer>() {

        @Override
        public Integer getValue(DataRetentionTypeLocal object) {
            return object.getMaxValueDays();
        }

    };

    /**
     * Extracts ID-NAME from bean. See {@link IdNameExtractor}.
     */
    public static IdNameExtractor<DataRetentionTypeLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DataRetentionTypeLocal, Long>() {

        // Delegates to ID_VALUE_GETTER instead of calling getId directly, so the id is read in
        // only one place. NAME_VALUE_GETTER plays the same role for getName below.
        @Override
        public Long getId(DataRetentionTypeLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(DataRetentionTypeLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }

    };

}
