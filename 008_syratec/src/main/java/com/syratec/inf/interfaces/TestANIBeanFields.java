/*
 * Stateless getters read a test ANI's id, entity version and ANI string, and an extractor reports
 * the ANI as its name. The logger factory and removal logger use these constants.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

/**
 * Holds all fields of TestANIBean. This can be used from wrapper classes in order to allow access to the information selectively with better control of object coupling.
 */
public abstract class TestANIBeanFields {
    public static final FieldValueGetter<TestANILocal, Long> ID_VALUE_GETTER = new FieldValueGetter<TestANILocal, Long>() {
        @Override
        public Long getValue(TestANILocal object) {
            return object.getId();
        }
    };

    /**
     * The entity version is read as a String, so it is logged as text next to the ANI field.
     */
    public static final FieldValueGetter<TestANILocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<TestANILocal, String>() {
        @Override
        public String getValue(TestANILocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<TestANILocal, String> ANI_VALUE_GETTER = new FieldValueGetter<TestANILocal, String>() {
        @Override
        public String getValue(TestANILocal object) {
            return object.getAni();
        }
    };

    public static IdNameExtractor<TestANILocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<TestANILocal, Long>() {
        @Override
        public Long getId(TestANILocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(TestANILocal object) {
            // Uses the ANI rather than getName as the display name, passed through
            // StrUtils.valueOf before it is returned.
            return StrUtils.valueOf(ANI_VALUE_GETTER.getValue(object));
        }
    };
}
