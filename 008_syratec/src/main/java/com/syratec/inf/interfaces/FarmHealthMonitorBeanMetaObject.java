/*
 * Describes the farm health monitor bean's loggable properties to the logging framework through
 * one shared instance built by the private constructor. That instance holds a MetaField for each
 * of the sixteen properties that FarmHealthMonitorBeanLoggerFactory pairs with value getters. Each
 * MetaField is built from three parts: the object's meta name, a property name matching a getter
 * on FarmHealthMonitorLocal, and a spaced label passed through generateFieldName.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class FarmHealthMonitorBeanMetaObject extends MetaObject<FarmHealthMonitorLocal> {

    /**
     * This is the only instance, since the constructor is private, and the logger factory reads
     * every meta field through this reference.
     */
    public static final FarmHealthMonitorBeanMetaObject META_OBJECT = new FarmHealthMonitorBeanMetaObject();

    /**
     * These are instance fields assigned in the constructor, not statics. Being final, each must
     * be assigned exactly once there or the class will not compile.
     */
    public final MetaField<FarmHealthMonitorLocal> ENTITYVERSION_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> NAME_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> DESCRIPTION_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> PARTITIONPATH_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> TYPE_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> INTERVAL_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> TIMEOUT_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> REQUESTURL_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> REQUESTPAYLOAD_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> SUCCESSRESPONSE_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> FAILURERESPONSE_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> USERNAME_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> PASSWORD_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> LOADBALANCERSYNCEDAT_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> LOADBALANCERSYNCED_META_FIELD;

    public final MetaField<FarmHealthMonitorLocal> LOADBALANCERSYNCINFO_META_FIELD;

    /**
     * Instance field initializers run after the super call and before the rest of the constructor
     * body, so this null is already in place when every generateFieldName call below reads it.
     */
    final String fieldNamePrefix = null;

    private FarmHealthMonitorBeanMetaObject() {
        super("FarmHealthMonitor", "Farm Health Monitor");

        // The meta name is read once, after the superclass constructor has run, and reused as the
        // first argument of every createMetaField call.
        String metaName = getMetaName();
        // The second argument matches the bean property name, as getEntityVersion does on
        // FarmHealthMonitorLocal. A new property needs three things: a final field above, a line
        // here and an entry in the logger factory's default list.
        ENTITYVERSION_META_FIELD = createMetaField(metaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = createMetaField(metaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        DESCRIPTION_META_FIELD = createMetaField(metaName, "description", generateFieldName(fieldNamePrefix, "Description"));
        PARTITIONPATH_META_FIELD = createMetaField(metaName, "partitionPath", generateFieldName(fieldNamePrefix, "Partition Path"));
        TYPE_META_FIELD = createMetaField(metaName, "type", generateFieldName(fieldNamePrefix, "Type"));
        INTERVAL_META_FIELD = createMetaField(metaName, "interval", generateFieldName(fieldNamePrefix, "Interval"));
        TIMEOUT_META_FIELD = createMetaField(metaName, "timeout", generateFieldName(fieldNamePrefix, "Timeout"));
        REQUESTURL_META_FIELD = createMetaField(metaName, "requestUrl", generateFieldName(fieldNamePrefix, "Request Url"));
        REQUESTPAYLOAD_META_FIELD = createMetaField(metaName, "requestPayload", generateFieldName(fieldNamePrefix, "Request Payload"));
        SUCCESSRESPONSE_META_FIELD = createMetaField(metaName, "successResponse", generateFieldName(fieldNamePrefix, "Success Response"));
        FAILURERESPONSE_META_FIELD = createMetaField(metaName, "failureResponse", generateFieldName(fieldNamePrefix, "Failure Response"));
        USERNAME_META_FIELD = createMetaField(metaName, "userName", generateFieldName(fieldNamePrefix, "User Name"));
        PASSWORD_META_FIELD = createMetaField(metaName, "password", generateFieldName(fieldNamePrefix, "Password"));
        LOADBALANCERSYNCEDAT_META_FIELD = createMetaField(metaName, "loadBalancerSyncedAt", generateFieldName(fieldNamePrefix, "Load Balancer Synced At"));
        LOADBALANCERSYNCED_META_FIELD = createMetaField(metaName, "loadBalancerSynced", generateFieldName(fieldNamePrefix, "Load Balancer Synced"));
        LOADBALANCERSYNCINFO_META_FIELD = createMetaField(metaName, "loadBalancerSyncInfo", generateFieldName(fieldNamePrefix, "Load Balancer Sync Info"));
    }

}
