/*
 * Builds the creation, update and removal logger factories for phone time-zone correction records
 * and registers them with their actions in LOGGER_DEFINITION. Creation and update start from the
 * same default field loggers, for name, time zone and description, and accept extra field loggers
 * after them. Removal is built from the meta object and the id-name extractor alone.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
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

public abstract class PhoneTzCorrBeanLoggerFactory {

    public static final ObjectCreationLoggerFactory<PhoneTzCorrLocal> PHONETZCORR_CREATION_LOGGER_FACTORY = createPhoneTzCorrCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<PhoneTzCorrLocal> PHONETZCORR_UPDATE_LOGGER_FACTORY = createPhoneTzCorrUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<PhoneTzCorrLocal> PHONETZCORR_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<PhoneTzCorrLocal>(PhoneTzCorrBeanMetaObject.META_OBJECT,
            PhoneTzCorrBeanFields.ID_NAME_EXTRACTOR);
    
    /**
     * Relies on textual static initialization order: the three factories are declared first, so
     * they are non-null here, and moving this line above them would pass nulls to
     * BeanLoggerDefinition.create.
     */
    public static BeanLoggerDefinition<PhoneTzCorrLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.PHONETZCORR_CREATE, PHONETZCORR_CREATION_LOGGER_FACTORY, Action.PHONETZCORR_UPDATE,
            PHONETZCORR_UPDATE_LOGGER_FACTORY, Action.PHONETZCORR_REMOVAL, PHONETZCORR_REMOVAL_LOGGER_FACTORY);

    /**
     * A call with no arguments yields an empty varargs array, not null, so the null check guards
     * only an explicit null; with one extra, the list runs name, time zone, description, extra.
     */
    public static ObjectCreationLoggerFactory<PhoneTzCorrLocal> createPhoneTzCorrCreationLoggerFactory(FieldLoggerFactory<PhoneTzCorrLocal>... additionalFieldLoggerFactories) {
        PhoneTzCorrBeanMetaObject metaObject = PhoneTzCorrBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<PhoneTzCorrLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<PhoneTzCorrLocal>(metaObject, PhoneTzCorrBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<PhoneTzCorrLocal> createPhoneTzCorrUpdateLoggerFactory(FieldLoggerFactory<PhoneTzCorrLocal>... additionalFieldLoggerFactories) {
        PhoneTzCorrBeanMetaObject metaObject = PhoneTzCorrBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<PhoneTzCorrLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<PhoneTzCorrLocal>(metaObject, PhoneTzCorrBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Builds a new list on each call, so extras added for one factory stay out of the other
     * factory's list.
     */
    private static List<FieldLoggerFactory<PhoneTzCorrLocal>> createDefaultFieldsLoggerFactories(PhoneTzCorrBeanMetaObject metaObject) {
        List<FieldLoggerFactory<PhoneTzCorrLocal>> result = new ArrayList<FieldLoggerFactory<PhoneTzCorrLocal>>();
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, PhoneTzCorrBeanFields.NAME_VALUE_GETTER));
        // The time zone is a related entity, so it gets a LookupFieldLogger that also receives
        // OlsonTzBeanFields.ID_NAME_EXTRACTOR, while the plain text fields use SimpleFieldLogger.
        result.add(new LookupFieldLogger(metaObject.TIMEZONE_META_FIELD, PhoneTzCorrBeanFields.TIMEZONE_VALUE_GETTER, OlsonTzBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.DESCRIPTION_META_FIELD, PhoneTzCorrBeanFields.DESCRIPTION_VALUE_GETTER));
        return result;
    }

}
