/*
 * Builds the creation, update and removal loggers for locations and bundles them into one
 * definition keyed by action. Creation and update loggers share a default field list holding only
 * the name logger, extended by any extra field loggers passed in. The removal logger has no field
 * loggers and identifies the location through the id and name extractor. All of it is built once,
 * during class initialization.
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

public abstract class LocationBeanLoggerFactory {
    /**
     * Built with an empty varargs array, so only the default name logger is used.
     */
    public static final ObjectCreationLoggerFactory<LocationLocal> LOCATION_CREATION_LOGGER_FACTORY = createLocationCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<LocationLocal> LOCATION_UPDATE_LOGGER_FACTORY = createLocationUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<LocationLocal> LOCATION_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<LocationLocal>(LocationBeanMetaObject.META_OBJECT, LocationBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Must stay below the three factories, because static fields initialize in textual order.
     */
    public static BeanLoggerDefinition<LocationLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
        Action.LOCATION_CREATE, LOCATION_CREATION_LOGGER_FACTORY,
        Action.LOCATION_UPDATE, LOCATION_UPDATE_LOGGER_FACTORY,
        Action.LOCATION_REMOVAL, LOCATION_REMOVAL_LOGGER_FACTORY);


    /**
     * Extra field loggers are appended after the name logger, in the order passed; an explicit
     * null array adds nothing.
     */
    public static ObjectCreationLoggerFactory<LocationLocal> createLocationCreationLoggerFactory(FieldLoggerFactory<LocationLocal> ... additionalFieldLoggerFactories) {
        LocationBeanMetaObject metaObject = LocationBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<LocationLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<LocationLocal>(metaObject, LocationBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }


    public static ObjectUpdateLoggerFactory<LocationLocal> createLocationUpdateLoggerFactory(FieldLoggerFactory<LocationLocal> ... additionalFieldLoggerFactories) {
        LocationBeanMetaObject metaObject = LocationBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<LocationLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<LocationLocal>(metaObject, LocationBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }


    /**
     * Only the name is logged as a field; the id reaches log entries through the extractor
     * instead, since the meta object defines no id field.
     */
    private static List<FieldLoggerFactory<LocationLocal>> createDefaultFieldsLoggerFactories(LocationBeanMetaObject metaObject) {
        List<FieldLoggerFactory<LocationLocal>> result = new ArrayList<FieldLoggerFactory<LocationLocal>>();
        // A new list on each call keeps the creation and update factories from sharing one mutable
        // list.
        result.add(new SimpleFieldLogger<LocationLocal, String>(metaObject.NAME_META_FIELD, LocationBeanFields.NAME_VALUE_GETTER));

        return result;
    }
}
