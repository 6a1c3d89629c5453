/*
 * Provides shared, stateless accessors for the logging project entity. Each constant is a getter
 * that reads one attribute from a LoggingProjectLocal, so logger code can treat fields uniformly.
 * The id/name extractor at the end builds on the id and name getters to identify a project by both
 * values.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * LoggingProject bean fields.
 */
public abstract class LoggingProjectBeanFields {

    /**
     * Every getter dereferences its argument directly, so passing null throws a
     * NullPointerException; callers must supply a live entity.
     */
    public static final FieldValueGetter<LoggingProjectLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<LoggingProjectLocal, Long>() {

        @Override
        public Long getValue(LoggingProjectLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<LoggingProjectLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<LoggingProjectLocal, String>() {

        @Override
        public String getValue(LoggingProjectLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<LoggingProjectLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<LoggingProjectLocal, String>() {

        @Override
        public String getValue(LoggingProjectLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<LoggingProjectLocal, String> ACCESSTOKEN_VALUE_GETTER = new FieldValueGetter<LoggingProjectLocal, String>() {

        @Override
        public String getValue(LoggingProjectLocal object) {
            return object.getAccessToken();
        }
    };

    public static final FieldValueGetter<LoggingProjectLocal, String> PROJECTID_VALUE_GETTER = new FieldValueGetter<LoggingProjectLocal, String>() {

        @Override
        public String getValue(LoggingProjectLocal object) {
            return object.getProjectId();
        }
    };

    public static final FieldValueGetter<LoggingProjectLocal, String> PROXYURL_VALUE_GETTER = new FieldValueGetter<LoggingProjectLocal, String>() {

        @Override
        public String getValue(LoggingProjectLocal object) {
            return object.getProxyUrl();
        }
    };

    /**
     * The boxed Boolean type lets this getter fit the generic FieldValueGetter, whose value type
     * must be a reference type.
     */
    public static final FieldValueGetter<LoggingProjectLocal, Boolean> ACTIVE_VALUE_GETTER = new FieldValueGetter<LoggingProjectLocal, Boolean>() {

        @Override
        public Boolean getValue(LoggingProjectLocal object) {
            return object.getActive();
        }
    };

    public static final FieldValueGetter<LoggingProjectLocal, Integer> RATELIMIT_VALUE_GETTER = new FieldValueGetter<LoggingProjectLocal, Integer>() {

        @Override
        public Integer getValue(LoggingProjectLocal object) {
            return object.getRateLimit();
        }
    };

    /**
     * Returns the referenced provider entity itself rather than its id; the load balancer factory
     * handles a similar reference, its data center, with a lookup logger.
     */
    public static final FieldValueGetter<LoggingProjectLocal, LoggingProviderLocal> LOGGINGPROVIDER_VALUE_GETTER = new FieldValueGetter<LoggingProjectLocal, LoggingProviderLocal>() {

        @Override
        public LoggingProviderLocal getValue(LoggingProjectLocal object) {
            return object.getLoggingProvider();
        }
    };

    /**
     * Delegates to the getters above at call time rather than reading the entity directly, so
     * changing either getter changes what this extractor reports. Static order is irrelevant here,
     * since nothing is read during initialization.
     */
    public static IdNameExtractor<LoggingProjectLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<LoggingProjectLocal, Long>() {

        @Override
        public Long getId(LoggingProjectLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(LoggingProjectLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
