/*
 * Supplies shared, stateless accessors for the fields of a company property bean. Each
 * FieldValueGetter reads one property through CompanyPropertyLocal at call time, and
 * ID_NAME_EXTRACTOR combines the id and name getters to identify a record.
 * CompanyPropertyBeanLoggerFactory pairs these getters with the meta fields of
 * CompanyPropertyBeanMetaObject to build its field loggers.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class CompanyPropertyBeanFields {
    /**
     * Has no matching meta field; the id reaches the loggers only through ID_NAME_EXTRACTOR.
     */
    public static final FieldValueGetter<CompanyPropertyLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<CompanyPropertyLocal, Long>() {
        public Long getValue(final CompanyPropertyLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<CompanyPropertyLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<CompanyPropertyLocal, String>() {
        public String getValue(final CompanyPropertyLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<CompanyPropertyLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<CompanyPropertyLocal, String>() {
        public String getValue(final CompanyPropertyLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<CompanyPropertyLocal, String> VALUE_VALUE_GETTER = new FieldValueGetter<CompanyPropertyLocal, String>() {
        public String getValue(final CompanyPropertyLocal object) {
            return object.getValue();
        }
    };

    public static final FieldValueGetter<CompanyPropertyLocal, CompanyLocal> COMPANY_VALUE_GETTER = new FieldValueGetter<CompanyPropertyLocal, CompanyLocal>() {
        public CompanyLocal getValue(final CompanyPropertyLocal object) {
            return object.getCompany();
        }
    };

    /**
     * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER, so the extractor and the field loggers
     * read id and name the same way.
     */
    public static IdNameExtractor<CompanyPropertyLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<CompanyPropertyLocal, Long>() {
        public Long getId(final CompanyPropertyLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(final CompanyPropertyLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
