/*
 * Provides one shared, stateless FieldValueGetter per country code property, each reading its
 * value straight from a CountryCodeLocal, plus an IdNameExtractor that derives both id and name
 * from the id getter. Logging code can pass these constants around instead of writing its own
 * accessors. Every getter calls into the object without a null check, so a null object throws
 * NullPointerException.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

import java.util.Collection;

public abstract class CountryCodeBeanFields {

    /**
     * The id is a String, which matches the type argument of ID_NAME_EXTRACTOR below.
     */
    public static final FieldValueGetter<CountryCodeLocal, String> ID_VALUE_GETTER = new FieldValueGetter<CountryCodeLocal, String>() {
        public String getValue(CountryCodeLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<CountryCodeLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<CountryCodeLocal, String>() {
        public String getValue(CountryCodeLocal object) {
            return object.getEntityVersion();
        }
    };

    /**
     * The value types follow the accessors: Integer for the GMT offset, Long for the flags and a
     * raw Collection for extentss.
     */
    public static final FieldValueGetter<CountryCodeLocal, Integer> GMTOFFSET_VALUE_GETTER = new FieldValueGetter<CountryCodeLocal, Integer>() {
        public Integer getValue(CountryCodeLocal object) {
            return object.getGmtOffset();
        }
    };

    public static final FieldValueGetter<CountryCodeLocal, String> COUNTRYNAME_VALUE_GETTER = new FieldValueGetter<CountryCodeLocal, String>() {
        public String getValue(CountryCodeLocal object) {
            return object.getCountryName();
        }
    };

    public static final FieldValueGetter<CountryCodeLocal, String> NATIONALPREFIX_VALUE_GETTER = new FieldValueGetter<CountryCodeLocal, String>() {
        public String getValue(CountryCodeLocal object) {
            return object.getNationalPrefix();
        }
    };

    public static final FieldValueGetter<CountryCodeLocal, String> INTERNATIONALPREFIX_VALUE_GETTER = new FieldValueGetter<CountryCodeLocal, String>() {
        public String getValue(CountryCodeLocal object) {
            return object.getInternationalPrefix();
        }
    };

    public static final FieldValueGetter<CountryCodeLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<CountryCodeLocal, Long>() {
        public Long getValue(CountryCodeLocal object) {
            return object.getFlags();
        }
    };

    public static final FieldValueGetter<CountryCodeLocal, String> ALPHA2CODE_VALUE_GETTER = new FieldValueGetter<CountryCodeLocal, String>() {
        public String getValue(CountryCodeLocal object) {
            return object.getAlpha2Code();
        }
    };

    public static final FieldValueGetter<CountryCodeLocal, Collection> EXTENTSS_VALUE_GETTER = new FieldValueGetter<CountryCodeLocal, Collection>() {
        public Collection getValue(CountryCodeLocal object) {
            return object.getExtentss();
        }
    };

    /**
     * Uses the String id for both roles: getId returns it unchanged, and getName passes it through
     * StrUtils.valueOf instead of reading the country name.
     */
    public static IdNameExtractor<CountryCodeLocal, String> ID_NAME_EXTRACTOR = new IdNameExtractor<CountryCodeLocal, String>() {
        @Override
        public String getId(CountryCodeLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(CountryCodeLocal object) {
            return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
        }
    };
}
