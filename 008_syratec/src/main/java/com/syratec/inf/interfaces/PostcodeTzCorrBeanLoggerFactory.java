/*
 * Builds the loggers that record creation, update and removal of postcode-to-time-zone
 * corrections. Creation and update loggers each get a fresh list of field loggers: name, time zone
 * and description, then any extras the caller passes. The time zone is a reference to another
 * bean, so it uses a lookup logger instead of a simple one. LOGGER_DEFINITION pairs the three
 * loggers with their Action codes.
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
import java.util.List;

/**
 * Logger factories for objects of class PostcodeTzCorrLocal.
 * This class handles log business operations on objects of class PostcodeTzCorrLocal.
 * You can use this class to perform creation, update and removal loggings of various objects
 * of class PostcodeTzCorrLocal.
 *
 */
public abstract class PostcodeTzCorrBeanLoggerFactory {

    /**
     * Built with no extra arguments, which passes an empty array, so only the three default field
     * loggers are used.
     */
    public final static ObjectCreationLoggerFactory<PostcodeTzCorrLocal> POSTCODETZCORR_CREATION_LOGGER_FACTORY =
            createPostcodeTzCorrCreationLoggerFactory();

    public final static ObjectUpdateLoggerFactory<PostcodeTzCorrLocal> POSTCODETZCORR_UPDATE_LOGGER_FACTORY =
            createPostcodeTzCorrUpdateLoggerFactory();

    /**
     * Takes no field loggers, only the meta object and the id/name extractor that identifies the
     * removed row.
     */
    public final static ObjectRemovalLoggerFactory<PostcodeTzCorrLocal> POSTCODETZCORR_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<PostcodeTzCorrLocal>(PostcodeTzCorrBeanMetaObject.META_OBJECT,
                                                      PostcodeTzCorrBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Must stay below the three factories it refers to, because static fields initialize in
     * textual order and an earlier position would read null values.
     */
    public static BeanLoggerDefinition<PostcodeTzCorrLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.POSTCODETZCORR_CREATE,
            POSTCODETZCORR_CREATION_LOGGER_FACTORY,
            Action.POSTCODETZCORR_UPDATE,
            POSTCODETZCORR_UPDATE_LOGGER_FACTORY,
            Action.POSTCODETZCORR_REMOVAL,
            POSTCODETZCORR_REMOVAL_LOGGER_FACTORY
    );

    /**
     * Returns a new creation logger whose field loggers are name, time zone and description,
     * followed by any extras in the given order. For example, two extras give five field loggers.
     */
    public static ObjectCreationLoggerFactory<PostcodeTzCorrLocal> createPostcodeTzCorrCreationLoggerFactory(FieldLoggerFactory<PostcodeTzCorrLocal>... additionalFieldLoggerFactories) {
        PostcodeTzCorrBeanMetaObject postcodeTzCorrMetaObject = PostcodeTzCorrBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<PostcodeTzCorrLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(postcodeTzCorrMetaObject);

        // An empty varargs array adds nothing, and only an explicit null array skips this step.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(java.util.Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<PostcodeTzCorrLocal>(postcodeTzCorrMetaObject, PostcodeTzCorrBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Works like the creation builder but returns an update logger. It builds its own list on each
     * call, so extras never leak into other loggers.
     */
    public static ObjectUpdateLoggerFactory<PostcodeTzCorrLocal> createPostcodeTzCorrUpdateLoggerFactory(FieldLoggerFactory<PostcodeTzCorrLocal>... additionalFieldLoggerFactories) {
        PostcodeTzCorrBeanMetaObject postcodeTzCorrMetaObject = PostcodeTzCorrBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<PostcodeTzCorrLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(postcodeTzCorrMetaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(java.util.Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<PostcodeTzCorrLocal>(postcodeTzCorrMetaObject, PostcodeTzCorrBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a new mutable list on every call, so appending extras in the two builders is safe to
     * do.
     */
    private static List<FieldLoggerFactory<PostcodeTzCorrLocal>> createDefaultFieldsLoggerFactories(
            PostcodeTzCorrBeanMetaObject postcodeTzCorrMetaObject) {
        List<FieldLoggerFactory<PostcodeTzCorrLocal>> result = new ArrayList<FieldLoggerFactory<PostcodeTzCorrLocal>>();

        result.add(new SimpleFieldLogger<PostcodeTzCorrLocal,String>(postcodeTzCorrMetaObject.NAME_META_FIELD,
                                                                     PostcodeTzCorrBeanFields.NAME_VALUE_GETTER));
        // The time zone is given to a lookup logger along with
        // OlsonTzBeanFields.ID_NAME_EXTRACTOR, so the referenced time zone bean is read through
        // its own id and name extractor.
        result.add(new LookupFieldLogger<PostcodeTzCorrLocal,OlsonTzLocal>(postcodeTzCorrMetaObject.TIMEZONE_META_FIELD,
                                                                      PostcodeTzCorrBeanFields.TIMEZONE_VALUE_GETTER, OlsonTzBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger<PostcodeTzCorrLocal,String>(postcodeTzCorrMetaObject.DESCRIPTION_META_FIELD,
                                                                     PostcodeTzCorrBeanFields.DESCRIPTION_VALUE_GETTER));
        return result;
    }

}
