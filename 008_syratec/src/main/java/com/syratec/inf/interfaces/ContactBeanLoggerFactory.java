/*
 * Builds the default list of field loggers for a contact reached through some owner type T. The
 * caller passes the contact meta object, whose meta fields were created on the root owner, and a
 * getter that extracts the ContactLocal from an owner. Each of the eleven entries pairs one
 * contact meta field with a SubFieldValueGetter that chains that owner getter to the matching
 * ContactBeanFields getter. The list is new on each call, so callers can add or remove loggers
 * without affecting other callers.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.SubFieldValueGetter;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactBeanLoggerFactory {
    /**
     * Entries are added in a fixed order, entity version first and email last, so a caller that
     * relies on positions in the returned list depends on this order.
     */
    public static <T> List<FieldLoggerFactory<T>> createDefaultFieldsLoggerFactories(ContactBeanMetaObject<T> metaObject, FieldValueGetter<T, ContactLocal> ContactFromOwnerGetter) {
        List<FieldLoggerFactory<T>> result = new ArrayList<>();
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.ENTITYVERSION_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.NAME_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(metaObject.ADDR1_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.ADDR1_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(metaObject.ADDR2_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.ADDR2_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(metaObject.CITY_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.CITY_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(metaObject.STATE_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.STATE_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(metaObject.ZIP_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.ZIP_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(metaObject.COUNTRY_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.COUNTRY_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(metaObject.PHONE_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.PHONE_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(metaObject.FAX_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.FAX_VALUE_GETTER)));
        result.add(new SimpleFieldLogger(metaObject.EMAIL_META_FIELD, new SubFieldValueGetter<>(ContactFromOwnerGetter, ContactBeanFields.EMAIL_VALUE_GETTER)));
        return result;
    }
}
