/*
 * Builds the loggers that record creation, update and removal of postcode-to-region corrections.
 * Creation and update loggers each get a fresh list of field loggers for name, region and
 * description, and any extra field loggers a caller passes are appended after those three. The
 * removal logger gets only the meta object and the id/name extractor. LOGGER_DEFINITION pairs all
 * three with their Action codes.
 */
package com.syratec.inf.interfaces;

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
import java.util.List;

/**
 * Logger factories for objects of class PostcodeRegionCorrLocal.
 * This class handles log business operations on objects of class PostcodeRegionCorrLocal.
 * You can use this class to perform creation, update and removal loggings of various objects
 * of class PostcodeRegionCorrLocal.
 *
 *
 */
public abstract class PostcodeRegionCorrBeanLoggerFactory {

    /**
     * Default creation logger with no extras: the call passes an empty varargs array, not null, so
     * only the three default field loggers are used.
     */
    public final static ObjectCreationLoggerFactory<PostcodeRegionCorrLocal> POSTCODEREGIONCORR_CREATION_LOGGER_FACTORY =
            createPostcodeRegionCorrCreationLoggerFactory();

    public final static ObjectUpdateLoggerFactory<PostcodeRegionCorrLocal> POSTCODEREGIONCORR_UPDATE_LOGGER_FACTORY =
            createPostcodeRegionCorrUpdateLoggerFactory();

    /**
     * No field loggers are passed here, so unlike the other two it is built from the meta object
     * and the id/name extractor alone.
     */
    public final static ObjectRemovalLoggerFactory<PostcodeRegionCorrLocal> POSTCODEREGIONCORR_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<PostcodeRegionCorrLocal>(PostcodeRegionCorrBeanMetaObject.META_OBJECT,
                                                      PostcodeRegionCorrBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Static fields initialize in textual order, so this must stay below the three factories it
     * pairs with the create, update and removal actions. Placed above them, it would capture null
     * values.
     */
    public static BeanLoggerDefinition<PostcodeRegionCorrLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.POSTCODEREGIONCORR_CREATE,
            POSTCODEREGIONCORR_CREATION_LOGGER_FACTORY,
            Action.POSTCODEREGIONCORR_UPDATE,
            POSTCODEREGIONCORR_UPDATE_LOGGER_FACTORY,
            Action.POSTCODEREGIONCORR_REMOVAL,
            POSTCODEREGIONCORR_REMOVAL_LOGGER_FACTORY
    );

    /**
     * Returns a new creation logger whose field loggers are name, region and description, followed
     * by any extras in the given order. For example, passing one extra factory gives a list of
     * four.
     */
    public static ObjectCreationLoggerFactory<PostcodeRegionCorrLocal> createPostcodeRegionCorrCreationLoggerFactory(FieldLoggerFactory<PostcodeRegionCorrLocal>... additionalFieldLoggerFactories) {
        PostcodeRegionCorrBeanMetaObject postcodeRegionCorrMetaObject = PostcodeRegionCorrBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<PostcodeRegionCorrLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(postcodeRegionCorrMetaObject);

        // Calling with no extras passes an empty array, which adds nothing. This test only skips
        // the step when a caller passes an explicit null array.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(java.util.Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<PostcodeRegionCorrLocal>(postcodeRegionCorrMetaObject, PostcodeRegionCorrBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Works like the creation builder but returns an update logger. Each call builds its own list,
     * so extras given here never reach POSTCODEREGIONCORR_UPDATE_LOGGER_FACTORY or any other
     * logger.
     */
    public static ObjectUpdateLoggerFactory<PostcodeRegionCorrLocal> createPostcodeRegionCorrUpdateLoggerFactory(FieldLoggerFactory<PostcodeRegionCorrLocal>... additionalFieldLoggerFactories) {
        PostcodeRegionCorrBeanMetaObject postcodeRegionCorrMetaObject = PostcodeRegionCorrBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<PostcodeRegionCorrLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(postcodeRegionCorrMetaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(java.util.Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<PostcodeRegionCorrLocal>(postcodeRegionCorrMetaObject, PostcodeRegionCorrBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Makes a new mutable ArrayList on every call, so callers can append extras without touching
     * the lists held by other loggers.
     */
    private static List<FieldLoggerFactory<PostcodeRegionCorrLocal>> createDefaultFieldsLoggerFactories(
            PostcodeRegionCorrBeanMetaObject postcodeRegionCorrMetaObject) {
        List<FieldLoggerFactory<PostcodeRegionCorrLocal>> result = new ArrayList<FieldLoggerFactory<PostcodeRegionCorrLocal>>();

        // Each simple logger pairs a meta field with the getter for the same property, and the
        // list order sets the order in which fields are handed to the object logger.
        result.add(new SimpleFieldLogger<PostcodeRegionCorrLocal,String>(postcodeRegionCorrMetaObject.NAME_META_FIELD,
                                                                         PostcodeRegionCorrBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger<PostcodeRegionCorrLocal,String>(postcodeRegionCorrMetaObject.REGION_META_FIELD,
                                                                         PostcodeRegionCorrBeanFields.REGION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<PostcodeRegionCorrLocal,String>(postcodeRegionCorrMetaObject.DESCRIPTION_META_FIELD,
                                                                         PostcodeRegionCorrBeanFields.DESCRIPTION_VALUE_GETTER));
        return result;
    }

}
