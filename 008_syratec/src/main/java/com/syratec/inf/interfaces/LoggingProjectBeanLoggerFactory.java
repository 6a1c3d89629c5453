/*
 * Builds the audit loggers for logging projects. The creation and update loggers each record the
 * same default field list, which callers can extend with their own field loggers, while the
 * removal logger records only the project's identity. The three loggers are created once in static
 * fields and bundled with their create, update and removal actions in LOGGER_DEFINITION. Every
 * logger identifies the project through the shared meta object and the project's id/name
 * extractor.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.FieldValueGetter;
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

/**
 * Factory to create logging project logger objects.
 */
public abstract class LoggingProjectBeanLoggerFactory {
    /**
     * Static fields initialize in textual order, so these three must stay above LOGGER_DEFINITION,
     * which reads them; declared below it, they would still be null when the definition is built.
     */
    public static final ObjectCreationLoggerFactory<LoggingProjectLocal> LOGGINGPROJECT_CREATION_LOGGER_FACTORY =
            createLoggingProjectCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<LoggingProjectLocal> LOGGINGPROJECT_UPDATE_LOGGER_FACTORY =
            createLoggingProjectUpdateLoggerFactory();

    public static final ObjectRemovalLoggerFactory<LoggingProjectLocal> LOGGINGPROJECT_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<>(LoggingProjectBeanMetaObject.META_OBJECT,
                    LoggingProjectBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Pairs each action with the factory that logs it, in create, update, removal order.
     */
    public static BeanLoggerDefinition<LoggingProjectLocal> LOGGER_DEFINITION =
            BeanLoggerDefinition.create(Action.LOGGINGPROJECT_CREATE, LOGGINGPROJECT_CREATION_LOGGER_FACTORY,
                    Action.LOGGINGPROJECT_UPDATE, LOGGINGPROJECT_UPDATE_LOGGER_FACTORY,
                    Action.LOGGINGPROJECT_REMOVAL, LOGGINGPROJECT_REMOVAL_LOGGER_FACTORY);

    /**
     * The static field calls this with no arguments, which gives an empty varargs array; field
     * loggers passed by other callers are appended after the eight defaults in the list.
     */
    @SuppressWarnings("unchecked")
    public static ObjectCreationLoggerFactory<LoggingProjectLocal> createLoggingProjectCreationLoggerFactory(
            FieldLoggerFactory<LoggingProjectLocal>... additionalFieldLoggerFactories) {

        final LoggingProjectBeanMetaObject metaObject = LoggingProjectBeanMetaObject.META_OBJECT;

        final List<FieldLoggerFactory<LoggingProjectLocal>> fieldLoggerFactories
                = createDefaultFieldsLoggerFactories(metaObject);

        // An explicit null array, as opposed to no arguments, means no extras; without this check
        // Arrays.asList would throw a NullPointerException.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<>(metaObject, LoggingProjectBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * Same assembly as the creation factory but handed to an update logger; both take their
     * defaults from the shared helper, so creates and updates record the same fields.
     */
    @SuppressWarnings("unchecked")
    public static ObjectUpdateLoggerFactory<LoggingProjectLocal> createLoggingProjectUpdateLoggerFactory(
            FieldLoggerFactory<LoggingProjectLocal>... additionalFieldLoggerFactories) {

        final LoggingProjectBeanMetaObject metaObject = LoggingProjectBeanMetaObject.META_OBJECT;

        final List<FieldLoggerFactory<LoggingProjectLocal>> fieldLoggerFactories
                = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<>(metaObject, LoggingProjectBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories);
    }

    /**
     * Returns a new list on every call, so extras added for one logger never show up in another.
     */
    @SuppressWarnings("unchecked")
    private static List<FieldLoggerFactory<LoggingProjectLocal>> createDefaultFieldsLoggerFactories(
            LoggingProjectBeanMetaObject metaObject) {

        List<FieldLoggerFactory<LoggingProjectLocal>> result = new ArrayList<>();

        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD,
                LoggingProjectBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD,
                LoggingProjectBeanFields.NAME_VALUE_GETTER));
        // The token itself is never logged: a set token shows as a fixed mask and a missing one as
        // null, so the log tells only whether a token exists.
        result.add(new SimpleFieldLogger(metaObject.ACCESSTOKEN_META_FIELD,
                new FieldValueGetter<LoggingProjectLocal, String>() {
                    @Override
                    public String getValue(LoggingProjectLocal object) {
                        return object.getAccessToken() == null ? null : "********";
                    }
                }));
        result.add(new SimpleFieldLogger(metaObject.PROJECTID_META_FIELD,
                LoggingProjectBeanFields.PROJECTID_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.PROXYURL_META_FIELD,
                LoggingProjectBeanFields.PROXYURL_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ACTIVE_META_FIELD,
                LoggingProjectBeanFields.ACTIVE_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.RATELIMIT_META_FIELD,
                LoggingProjectBeanFields.RATELIMIT_VALUE_GETTER));
        // The provider is a reference, so it is logged through the provider's id/name extractor
        // rather than as a plain value.
        result.add(new LookupFieldLogger(metaObject.LOGGINGPROVIDER_META_FIELD,
                LoggingProjectBeanFields.LOGGINGPROVIDER_VALUE_GETTER, LoggingProviderBeanFields.ID_NAME_EXTRACTOR));

        return result;
    }
}
