/*
 * Describes the load balancer entity for the logging framework. A single shared instance holds one
 * meta field per loggable attribute. Each field is created in the constructor from the owner's
 * meta name, a property name and a generated display name. Logger factories read these public
 * fields to pair each attribute with its value getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * MetaObject for Load balancer.
 */
public class LoadBalancerBeanMetaObject extends MetaObject<LoadBalancerLocal> {

    /**
     * This is the only instance, since the constructor is private; the logger factories reach
     * every meta field through it.
     */
    public static final LoadBalancerBeanMetaObject META_OBJECT = new LoadBalancerBeanMetaObject();

    private LoadBalancerBeanMetaObject() {
        super("LoadBalancer", "Load Balancer");
        // Read once and passed to every field, so each meta field is tied to the same owner name.
        final String fullMetaName = getMetaName();
        // fieldNamePrefix is already null here: instance field initializers run right after the
        // super call, before the rest of this body, even though the field is declared below.
        ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        VERSION_META_FIELD = createMetaField(fullMetaName, "version", generateFieldName(fieldNamePrefix, "Version"));
        STATE_META_FIELD = createMetaField(fullMetaName, "state", generateFieldName(fieldNamePrefix, "State"));
        INTERNALTRAFFIC_META_FIELD = createMetaField(fullMetaName, "internalTraffic", generateFieldName(fieldNamePrefix, "Internal Traffic"));
        INTERNALHOST_META_FIELD = createMetaField(fullMetaName, "internalHost", generateFieldName(fieldNamePrefix, "Internal Host"));
        INTERNALPORT_META_FIELD = createMetaField(fullMetaName, "internalPort", generateFieldName(fieldNamePrefix, "Internal Port"));
        EXTERNALTRAFFIC_META_FIELD = createMetaField(fullMetaName, "externalTraffic", generateFieldName(fieldNamePrefix, "External Traffic"));
        EXTERNALHOST_META_FIELD = createMetaField(fullMetaName, "externalHost", generateFieldName(fieldNamePrefix, "External Host"));
        EXTERNALPORT_META_FIELD = createMetaField(fullMetaName, "externalPort", generateFieldName(fieldNamePrefix, "External Port"));
        APIURL_META_FIELD = createMetaField(fullMetaName, "apiUrl", generateFieldName(fieldNamePrefix, "Api Url"));
        HOST_META_FIELD = createMetaField(fullMetaName, "host", generateFieldName(fieldNamePrefix, "Host"));
        USERNAME_META_FIELD = createMetaField(fullMetaName, "userName", generateFieldName(fieldNamePrefix, "User Name"));
        USERPASSWORD_META_FIELD = createMetaField(fullMetaName, "userPassword", generateFieldName(fieldNamePrefix, "User Password"));
        FAILOVERGROUP_META_FIELD = createMetaField(fullMetaName, "failoverGroup", generateFieldName(fieldNamePrefix, "Failover Group"));
        DATACENTER_META_FIELD = createMetaField(fullMetaName, "dataCenter", generateFieldName(fieldNamePrefix, "Data Center"));
    }

    /**
     * Final and null, so every call to generateFieldName above receives a null prefix along with
     * its label.
     */
    final String fieldNamePrefix = null;

    /**
     * These are final fields, so each must be assigned exactly once in the constructor; adding a
     * field means adding its createMetaField line there too.
     */
    public final MetaField<LoadBalancerLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<LoadBalancerLocal> NAME_META_FIELD;
    public final MetaField<LoadBalancerLocal> VERSION_META_FIELD;
    public final MetaField<LoadBalancerLocal> STATE_META_FIELD;
    public final MetaField<LoadBalancerLocal> INTERNALTRAFFIC_META_FIELD;
    public final MetaField<LoadBalancerLocal> INTERNALHOST_META_FIELD;
    public final MetaField<LoadBalancerLocal> INTERNALPORT_META_FIELD;
    public final MetaField<LoadBalancerLocal> EXTERNALTRAFFIC_META_FIELD;
    public final MetaField<LoadBalancerLocal> EXTERNALHOST_META_FIELD;
    public final MetaField<LoadBalancerLocal> EXTERNALPORT_META_FIELD;
    public final MetaField<LoadBalancerLocal> APIURL_META_FIELD;
    public final MetaField<LoadBalancerLocal> HOST_META_FIELD;
    public final MetaField<LoadBalancerLocal> USERNAME_META_FIELD;
    /**
     * Defined like the others but not among the default field loggers in the load balancer logger
     * factory.
     */
    public final MetaField<LoadBalancerLocal> USERPASSWORD_META_FIELD;
    public final MetaField<LoadBalancerLocal> FAILOVERGROUP_META_FIELD;
    public final MetaField<LoadBalancerLocal> DATACENTER_META_FIELD;
}
