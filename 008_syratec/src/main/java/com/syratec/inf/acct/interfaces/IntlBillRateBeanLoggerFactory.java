/*
 * Builds the creation, update and removal loggers for international bill rates and bundles them
 * into one definition keyed by action. Creation and update loggers get one field logger per entity
 * field, each pairing a meta field from IntlBillRateBeanMetaObject with a getter from
 * IntlBillRateBeanFields, plus any extra field loggers the caller passes. The removal logger takes
 * no field loggers and only identifies the object through the id and name extractor. All of this
 * is built once, during class initialization.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class IntlBillRateBeanLoggerFactory {
    /**
     * Calling with no arguments passes an empty varargs array, not null, so the default twelve
     * field loggers are used with nothing added.
     */
    public static final ObjectCreationLoggerFactory<IntlBillRateLocal> INTLBILLRATE_CREATION_LOGGER_FACTORY = createIntlBillRateCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<IntlBillRateLocal> INTLBILLRATE_UPDATE_LOGGER_FACTORY = createIntlBillRateUpdateLoggerFactory();
    /**
     * The removal logger is given only the meta object and the extractor, so a removal records
     * which rate was removed but not its field values.
     */
    public static final ObjectRemovalLoggerFactory<IntlBillRateLocal> INTLBILLRATE_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<IntlBillRateLocal>(IntlBillRateBeanMetaObject.META_OBJECT, IntlBillRateBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Static fields initialize in textual order, so this must stay below the three factories;
     * moved above them, it would receive null factories.
     */
    public static BeanLoggerDefinition<IntlBillRateLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
        Action.INTLBILLRATE_CREATE, INTLBILLRATE_CREATION_LOGGER_FACTORY,
        Action.INTLBILLRATE_UPDATE, INTLBILLRATE_UPDATE_LOGGER_FACTORY,
        Action.INTLBILLRATE_REMOVAL, INTLBILLRATE_REMOVAL_LOGGER_FACTORY);


    /**
     * Callers can pass extra field loggers to build a variant factory; they are logged after the
     * twelve defaults, in the order given.
     */
    public static ObjectCreationLoggerFactory<IntlBillRateLocal> createIntlBillRateCreationLoggerFactory(FieldLoggerFactory<IntlBillRateLocal> ... additionalFieldLoggerFactories) {
        IntlBillRateBeanMetaObject metaObject = IntlBillRateBeanMetaObject.META_OBJECT;

        // A new list is built on each call, so adding the extra loggers never changes the list
        // held by another factory.
        List<FieldLoggerFactory<IntlBillRateLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        // The null check covers a caller passing an explicit null array; an empty call yields a
        // zero-length array and adds nothing.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<IntlBillRateLocal>(metaObject, IntlBillRateBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }


    /**
     * Built the same way as the creation factory, from the same default field list, but returns an
     * update logger.
     */
    public static ObjectUpdateLoggerFactory<IntlBillRateLocal> createIntlBillRateUpdateLoggerFactory(FieldLoggerFactory<IntlBillRateLocal> ... additionalFieldLoggerFactories) {
        IntlBillRateBeanMetaObject metaObject = IntlBillRateBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<IntlBillRateLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<IntlBillRateLocal>(metaObject, IntlBillRateBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }


    /**
     * Adds one field logger for each of the twelve fields, including id, in a fixed order that
     * sets the order of fields in a log entry.
     */
    private static List<FieldLoggerFactory<IntlBillRateLocal>> createDefaultFieldsLoggerFactories(IntlBillRateBeanMetaObject metaObject) {
        List<FieldLoggerFactory<IntlBillRateLocal>> result = new ArrayList<FieldLoggerFactory<IntlBillRateLocal>>();
        // The value type argument must match the getter's boxed type, for example Long for the id
        // getter and Integer for the int-based gmt offset.
        result.add(new SimpleFieldLogger<IntlBillRateLocal, Long>(metaObject.ID_META_FIELD, IntlBillRateBeanFields.ID_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, String>(metaObject.NAME_META_FIELD, IntlBillRateBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, Integer>(metaObject.GMTOFFSET_META_FIELD, IntlBillRateBeanFields.GMTOFFSET_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, String>(metaObject.TIMEZONE_META_FIELD, IntlBillRateBeanFields.TIMEZONE_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, String>(metaObject.COUNTRYCODE_META_FIELD, IntlBillRateBeanFields.COUNTRYCODE_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, String>(metaObject.CITYCODE_META_FIELD, IntlBillRateBeanFields.CITYCODE_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, Integer>(metaObject.CITYCODELEN_META_FIELD, IntlBillRateBeanFields.CITYCODELEN_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, Double>(metaObject.MINUTERATE_META_FIELD, IntlBillRateBeanFields.MINUTERATE_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, Double>(metaObject.SECMINIMUM_META_FIELD, IntlBillRateBeanFields.SECMINIMUM_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, Double>(metaObject.SECINCREMENT_META_FIELD, IntlBillRateBeanFields.SECINCREMENT_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, String>(metaObject.GROUP_META_FIELD, IntlBillRateBeanFields.GROUP_VALUE_GETTER));
        result.add(new SimpleFieldLogger<IntlBillRateLocal, Double>(metaObject.SURCHARGE_META_FIELD, IntlBillRateBeanFields.SURCHARGE_VALUE_GETTER));

        return result;
    }
}
