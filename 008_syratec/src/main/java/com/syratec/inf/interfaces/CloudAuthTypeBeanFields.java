/*
 * Provides reusable static accessors for the id and name of a cloud auth type entity. The id-name
 * extractor is built from those two getters, so changing how either field is read also changes
 * what the extractor reports.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class CloudAuthTypeBeanFields {

    public static final FieldValueGetter<CloudAuthTypeLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<CloudAuthTypeLocal, Long>() {
        @Override
        public Long getValue(CloudAuthTypeLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<CloudAuthTypeLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<CloudAuthTypeLocal, String>() {
        @Override
        public String getValue(CloudAuthTypeLocal object) {
            return object.getName();
        }
    };

    /**
     * Not final, unlike the two getters, so the static field itself can be reassigned.
     */
    public static IdNameExtractor<CloudAuthTypeLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<CloudAuthTypeLocal, Long>() {

        @Override
        public Long getId(CloudAuthTypeLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(CloudAuthTypeLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
