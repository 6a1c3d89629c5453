/*
 * Publishes one FieldValueGetter constant per AnalyticsSpaceLocal property, each reading that
 * property straight from the local object, plus an IdNameExtractor built from the id and name
 * getters. Getters for primitive properties box their result, so isDefault and activeSpace come
 * back as Boolean and Integer.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class AnalyticsSpaceBeanFields {
    /**
     * Each getter dereferences its argument, so passing null throws NullPointerException.
     */
    public static final FieldValueGetter<AnalyticsSpaceLocal,Long> ID_VALUE_GETTER = new FieldValueGetter<AnalyticsSpaceLocal,Long>() {
        @Override
        public Long getValue(AnalyticsSpaceLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<AnalyticsSpaceLocal,String> NAME_VALUE_GETTER = new FieldValueGetter<AnalyticsSpaceLocal,String>() {
        @Override
        public String getValue(AnalyticsSpaceLocal object) {
            return object.getName();
        }
    };
    /**
     * The URL, space id and SSO password getters come in numbered pairs, 1 and 2, and each reads
     * the accessor with the matching suffix.
     */
    public static final FieldValueGetter<AnalyticsSpaceLocal,String> ANALYTICSURL1_VALUE_GETTER = new FieldValueGetter<AnalyticsSpaceLocal,String>() {
        @Override
        public String getValue(AnalyticsSpaceLocal object) {
            return object.getAnalyticsUrl1();
        }
    };
    public static final FieldValueGetter<AnalyticsSpaceLocal,String> ANALYTICSURL2_VALUE_GETTER = new FieldValueGetter<AnalyticsSpaceLocal,String>() {
        @Override
        public String getValue(AnalyticsSpaceLocal object) {
            return object.getAnalyticsUrl2();
        }
    };
    public static final FieldValueGetter<AnalyticsSpaceLocal,String> SPACEID1_VALUE_GETTER = new FieldValueGetter<AnalyticsSpaceLocal,String>() {
        @Override
        public String getValue(AnalyticsSpaceLocal object) {
            return object.getSpaceId1();
        }
    };
    public static final FieldValueGetter<AnalyticsSpaceLocal,String> SPACEID2_VALUE_GETTER = new FieldValueGetter<AnalyticsSpaceLocal,String>() {
        @Override
        public String getValue(AnalyticsSpaceLocal object) {
            return object.getSpaceId2();
        }
    };
    public static final FieldValueGetter<AnalyticsSpaceLocal,String> SSOPASSWORD1_VALUE_GETTER = new FieldValueGetter<AnalyticsSpaceLocal,String>() {
        @Override
        public String getValue(AnalyticsSpaceLocal object) {
            return object.getSSOPassword1();
        }
    };
    public static final FieldValueGetter<AnalyticsSpaceLocal,String> SSOPASSWORD2_VALUE_GETTER = new FieldValueGetter<AnalyticsSpaceLocal,String>() {
        @Override
        public String getValue(AnalyticsSpaceLocal object) {
            return object.getSSOPassword2();
        }
    };
    /**
     * The primitive boolean is autoboxed, so for a non-null object the result is never null.
     */
    public static final FieldValueGetter<AnalyticsSpaceLocal,Boolean> ISDEFAULT_VALUE_GETTER = new FieldValueGetter<AnalyticsSpaceLocal,Boolean>() {
        @Override
        public Boolean getValue(AnalyticsSpaceLocal object) {
            return object.getIsDefault();
        }
    };
    public static final FieldValueGetter<AnalyticsSpaceLocal,Integer> ACTIVESPACE_VALUE_GETTER = new FieldValueGetter<AnalyticsSpaceLocal,Integer>() {
        @Override
        public Integer getValue(AnalyticsSpaceLocal object) {
            return object.getActiveSpace();
        }
    };


    /**
     * Delegates to the two final getters above, so the id and name read here always match what
     * those getters return.
     */
    public static IdNameExtractor<AnalyticsSpaceLocal,Long> ID_NAME_EXTRACTOR = new IdNameExtractor<AnalyticsSpaceLocal,Long>() {
        @Override
        public Long getId(AnalyticsSpaceLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(AnalyticsSpaceLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }

    };



}
