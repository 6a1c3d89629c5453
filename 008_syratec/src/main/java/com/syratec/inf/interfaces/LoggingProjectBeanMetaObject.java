/*
 * Singleton description of the logging project entity for audit logging. The private constructor
 * registers one meta field per logged property under the entity's meta name, and the logger
 * factory reads these fields from META_OBJECT. Each field pairs a property name that matches a
 * LoggingProjectLocal accessor with a display label.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * Logging Project meta object.
 */
public class LoggingProjectBeanMetaObject extends MetaObject<LoggingProjectLocal> {
    /**
     * This is the only instance because the constructor is private; its public final fields are
     * set once during construction.
     */
    public static final LoggingProjectBeanMetaObject META_OBJECT = new LoggingProjectBeanMetaObject();

    public final MetaField<LoggingProjectLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<LoggingProjectLocal> NAME_META_FIELD;
    public final MetaField<LoggingProjectLocal> ACCESSTOKEN_META_FIELD;
    public final MetaField<LoggingProjectLocal> PROJECTID_META_FIELD;
    public final MetaField<LoggingProjectLocal> PROXYURL_META_FIELD;
    public final MetaField<LoggingProjectLocal> ACTIVE_META_FIELD;
    public final MetaField<LoggingProjectLocal> RATELIMIT_META_FIELD;
    public final MetaField<LoggingProjectLocal> LOGGINGPROVIDER_META_FIELD;

    /**
     * Instance initializers run right after super() returns, so the prefix is already null when
     * the constructor body passes it to generateFieldName.
     */
    final String fieldNamePrefix = null;

    private LoggingProjectBeanMetaObject() {
        super("LoggingProject", "Logging Project");

        final MetaObject<LoggingProjectLocal> metaObject = this;
        // Read once after super() and shared by all eight createMetaField calls below.
        final String fullMetaName = getMetaName();

        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion",
                generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name",
                generateFieldName(fieldNamePrefix, "Name"));
        ACCESSTOKEN_META_FIELD = metaObject.createMetaField(fullMetaName, "accessToken",
                generateFieldName(fieldNamePrefix, "Access Token"));
        PROJECTID_META_FIELD = metaObject.createMetaField(fullMetaName, "projectId",
                generateFieldName(fieldNamePrefix, "Project Id"));
        PROXYURL_META_FIELD = metaObject.createMetaField(fullMetaName, "proxyUrl",
                generateFieldName(fieldNamePrefix, "Proxy Url"));
        ACTIVE_META_FIELD = metaObject.createMetaField(fullMetaName, "active",
                generateFieldName(fieldNamePrefix, "Active"));
        RATELIMIT_META_FIELD = metaObject.createMetaField(fullMetaName, "rateLimit",
                generateFieldName(fieldNamePrefix, "Rate Limit"));
        LOGGINGPROVIDER_META_FIELD = metaObject.createMetaField(fullMetaName, "loggingProvider",
                generateFieldName(fieldNamePrefix, "Logging Provider"));

    }
}
