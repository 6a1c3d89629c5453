/*
 * Builds the creation, update and removal loggers for cloud environment properties and combines
 * them into one BeanLoggerDefinition keyed by the matching Action constants. The creation and
 * update loggers start from a default list of field loggers, built from the shared meta object and
 * the getters in CloudEnvPropertyBeanFields, and callers can append more. The removal logger needs
 * only the meta object and the id-and-name extractor. The static constants are built once, in
 * declaration order, when the class is initialized. LOGGER_DEFINITION must therefore stay below
 * the three factories it reads, or it would capture nulls.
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

public abstract class CloudEnvPropertyBeanLoggerFactory {

    /**
     * Called with no extra loggers, so the varargs array is empty and only the default fields are
     * logged.
     */
    public static final ObjectCreationLoggerFactory<CloudEnvPropertyLocal> CLOUDENVPROPERTY_CREATION_LOGGER_FACTORY = createCloudEnvPropertyCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<CloudEnvPropertyLocal> CLOUDENVPROPERTY_UPDATE_LOGGER_FACTORY = createCloudEnvPropertyUpdateLoggerFactory();

    public static final ObjectRemovalLoggerFactory<CloudEnvPropertyLocal> CLOUDENVPROPERTY_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<CloudEnvPropertyLocal>(
            CloudEnvPropertyBeanMetaObject.META_OBJECT, CloudEnvPropertyBeanFields.ID_NAME_EXTRACTOR);

    public static BeanLoggerDefinition<CloudEnvPropertyLocal> LOGGER_DEFINITION = BeanLoggerDefinition
            .<CloudEnvPropertyLocal>create(Action.CLOUDENVPROPERTY_CREATE,
                    CloudEnvPropertyBeanLoggerFactory.CLOUDENVPROPERTY_CREATION_LOGGER_FACTORY, Action.CLOUDENVPROPERTY_UPDATE,
                    CloudEnvPropertyBeanLoggerFactory.CLOUDENVPROPERTY_UPDATE_LOGGER_FACTORY, Action.CLOUDENVPROPERTY_REMOVAL,
                    CloudEnvPropertyBeanLoggerFactory.CLOUDENVPROPERTY_REMOVAL_LOGGER_FACTORY);

    /**
     * Each call builds a fresh default list, so extra field loggers passed here never leak into
     * other factories. They are appended after the defaults, and an explicit null array is
     * accepted by skipping the append.
     */
    public static ObjectCreationLoggerFactory<CloudEnvPropertyLocal> createCloudEnvPropertyCreationLoggerFactory(
            FieldLoggerFactory<CloudEnvPropertyLocal>... additionalFieldLoggerFactories) {

        final CloudEnvPropertyBeanMetaObject metaObject = CloudEnvPropertyBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<CloudEnvPropertyLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if(additionalFieldLoggerFactories != null){
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<CloudEnvPropertyLocal>(metaObject, CloudEnvPropertyBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<CloudEnvPropertyLocal> createCloudEnvPropertyUpdateLoggerFactory(
            FieldLoggerFactory<CloudEnvPropertyLocal>... additionalFieldLoggerFactories) {

        final CloudEnvPropertyBeanMetaObject metaObject = CloudEnvPropertyBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<CloudEnvPropertyLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if(additionalFieldLoggerFactories != null){
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<CloudEnvPropertyLocal>(metaObject,
                CloudEnvPropertyBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }


    /**
     * Returns a new mutable ArrayList because both callers append to it. The defaults log the
     * entity version, name and encrypted flag as plain values, and the owning cloud environment as
     * a lookup named through CloudEnvBeanFields' id-and-name extractor.
     */
    private static List<FieldLoggerFactory<CloudEnvPropertyLocal>> createDefaultFieldsLoggerFactories(
            CloudEnvPropertyBeanMetaObject metaObject) {
        List<FieldLoggerFactory<CloudEnvPropertyLocal>> result = new ArrayList<FieldLoggerFactory<CloudEnvPropertyLocal>>();

        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, CloudEnvPropertyBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, CloudEnvPropertyBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ENCRYPTED_META_FIELD, CloudEnvPropertyBeanFields.ENCRYPTED_VALUE_GETTER));
        result.add(new LookupFieldLogger(metaObject.CLOUDENV_META_FIELD, CloudEnvPropertyBeanFields.CLOUDENV_VALUE_GETTER,
                CloudEnvBeanFields.ID_NAME_EXTRACTOR));

        return result;
    }
}
