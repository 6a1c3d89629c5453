/*
 * Gives the logging code one stateless FieldValueGetter per contact property: id, entity version,
 * name, two address lines, city, state, zip, country, phone, fax and email. Each getter calls the
 * matching ContactLocal accessor when asked. ID_NAME_EXTRACTOR pairs the id and name getters to
 * identify a contact, the same shape as CompanyPropertyBeanFields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class ContactBeanFields {
    /**
     * Each getter dereferences its argument, so passing a null contact throws
     * NullPointerException; values are read live from the bean each time, not cached.
     */
    public static final FieldValueGetter<ContactLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<ContactLocal, Long>() {
        public Long getValue(final ContactLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<ContactLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<ContactLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getName();
        }
    };

    /**
     * ADDR1 and ADDR2 map to getAddr1 and getAddr2 separately; the two lines are never joined
     * here.
     */
    public static final FieldValueGetter<ContactLocal, String> ADDR1_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getAddr1();
        }
    };

    public static final FieldValueGetter<ContactLocal, String> ADDR2_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getAddr2();
        }
    };

    public static final FieldValueGetter<ContactLocal, String> CITY_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getCity();
        }
    };

    public static final FieldValueGetter<ContactLocal, String> STATE_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getState();
        }
    };

    public static final FieldValueGetter<ContactLocal, String> ZIP_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getZip();
        }
    };

    /**
     * Country, like state and zip, comes back as the bean's String with no normalization or
     * validation.
     */
    public static final FieldValueGetter<ContactLocal, String> COUNTRY_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getCountry();
        }
    };

    public static final FieldValueGetter<ContactLocal, String> PHONE_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getPhone();
        }
    };

    public static final FieldValueGetter<ContactLocal, String> FAX_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getFax();
        }
    };

    /**
     * Returns the email string as the bean holds it; nothing here checks its format.
     */
    public static final FieldValueGetter<ContactLocal, String> EMAIL_VALUE_GETTER = new FieldValueGetter<ContactLocal, String>() {
        public String getValue(final ContactLocal object) {
            return object.getEmail();
        }
    };

    /**
     * Reaches the contact only through ID_VALUE_GETTER and NAME_VALUE_GETTER, so a change to how
     * either field is read affects both that getter and this extractor.
     */
    public static IdNameExtractor<ContactLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<ContactLocal, Long>() {
        public Long getId(final ContactLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(final ContactLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
