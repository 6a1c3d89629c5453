/*
 * Describes the cluster member bean for the logging framework. A single shared instance, created
 * through a private constructor, holds one MetaField per logged property. The constructor first
 * passes the internal and display names to MetaObject. It then builds every field from the meta
 * name the superclass reports, an internal property name, and a display label passed through
 * generateFieldName with the prefix field.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

@SuppressWarnings("all")
public class ClusterMemberBeanMetaObject extends MetaObject<ClusterMemberLocal> {

    /**
     * Built when the class is first initialized. The logger factories reach it only through this
     * constant, so there is one shared instance.
     */
    public static final ClusterMemberBeanMetaObject META_OBJECT = new ClusterMemberBeanMetaObject();

    public final MetaField<ClusterMemberLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<ClusterMemberLocal> NAME_META_FIELD;
    public final MetaField<ClusterMemberLocal> STATE_META_FIELD;
    public final MetaField<ClusterMemberLocal> HOST_META_FIELD;
    public final MetaField<ClusterMemberLocal> EXTERNALHOST_META_FIELD;
    public final MetaField<ClusterMemberLocal> PORT_META_FIELD;
    public final MetaField<ClusterMemberLocal> LOADBALANCERSYNCEDAT_META_FIELD;
    public final MetaField<ClusterMemberLocal> LOADBALANCERSYNCED_META_FIELD;
    public final MetaField<ClusterMemberLocal> LOADBALANCERSYNCINFO_META_FIELD;
    public final MetaField<ClusterMemberLocal> DATACENTER_META_FIELD;
    public final MetaField<ClusterMemberLocal> CLUSTER_META_FIELD;

    /**
     * Instance initializers run right after super() returns, so this is set before the constructor
     * body uses it. Each generateFieldName call below receives null as its prefix.
     */
    final String fieldNamePrefix = null;

    private ClusterMemberBeanMetaObject() {
        super("ClusterMember", "Cluster Member");
        // Read once after super(), so every field below shares the same meta name.
        final String fullMetaName = getMetaName();

    // The second argument is the bean property name and the third the display label. A property
    // added here is logged only once a field logger in ClusterMemberBeanLoggerFactory refers to
    // it.
    ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
    NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
    STATE_META_FIELD = createMetaField(fullMetaName, "state", generateFieldName(fieldNamePrefix, "State"));
    HOST_META_FIELD = createMetaField(fullMetaName, "host", generateFieldName(fieldNamePrefix, "Host"));
    EXTERNALHOST_META_FIELD = createMetaField(fullMetaName, "externalHost", generateFieldName(fieldNamePrefix, "External Host"));
    PORT_META_FIELD = createMetaField(fullMetaName, "port", generateFieldName(fieldNamePrefix, "Port"));
    LOADBALANCERSYNCEDAT_META_FIELD = createMetaField(fullMetaName, "loadBalancerSyncedAt", generateFieldName(fieldNamePrefix, "Load Balancer Synced At"));
    LOADBALANCERSYNCED_META_FIELD = createMetaField(fullMetaName, "loadBalancerSynced", generateFieldName(fieldNamePrefix, "Load Balancer Synced"));
    LOADBALANCERSYNCINFO_META_FIELD = createMetaField(fullMetaName, "loadBalancerSyncInfo", generateFieldName(fieldNamePrefix, "Load Balancer Sync Info"));
    DATACENTER_META_FIELD = createMetaField(fullMetaName, "dataCenter", generateFieldName(fieldNamePrefix, "Data Center"));
    CLUSTER_META_FIELD = createMetaField(fullMetaName, "cluster", generateFieldName(fieldNamePrefix, "Cluster"));
    }

}
