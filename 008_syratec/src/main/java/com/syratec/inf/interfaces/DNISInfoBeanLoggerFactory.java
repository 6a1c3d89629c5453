/*
 * Builds the field loggers for a DNISInfo sub-record embedded in an owner of type T; here that is
 * only the E.164 number.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.SubFieldValueGetter;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class DNISInfoBeanLoggerFactory {


    // Default MetaField loggers for DNISInfoBeanLoggerFactory classes
    public static <T> List<FieldLoggerFactory<T>> createDefaultFieldsLoggerFactories(DNISInfoBeanMetaObject<T> metaObject, FieldValueGetter<T, DNISInfoLocal> DNISInfoFromOwnerGetter) {
        List<FieldLoggerFactory<T>> result = new ArrayList<FieldLoggerFactory<T>>();

        // SubFieldValueGetter chains the owner-to-DNISInfo getter with the E.164 getter, so the
        // logger reads from the owner T.
        result.add(new SimpleFieldLogger(metaObject.E164NUMBER_META_FIELD, new SubFieldValueGetter<>(DNISInfoFromOwnerGetter, DNISInfoBeanFields.E164NUMBER_VALUE_GETTER)));

        return result;
    }
}
