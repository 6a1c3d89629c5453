package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * This class provides the MetaObject and MetaFields for the Cluster Entity.
 *
 */
public class ClusterBeanMetaObject
    extends
        MetaObject<ClusterLocal> {
  /**
   * The META_OBJECT constant is a singleton copy of this meta object which will be use by java
   * objects.
   */
  final public static ClusterBeanMetaObject META_OBJECT = new ClusterBeanMetaObject();

  /**
   * The meta field for the entityVersion property.
   */
  final public MetaField<ClusterLocal> ENTITYVERSION_META_FIELD;
  /**
   * The meta field for the name property.
   */
  final public MetaField<ClusterLocal> NAME_META_FIELD;
  /**
   * The meta field for the version property.
   */
  final public MetaField<ClusterLocal> VERSION_META_FIELD;
  /**
   * The meta field for the state property.
   */
  final public MetaField<ClusterLocal> STATE_META_FIELD;
  /**
   * The meta field for the routeKey property.
   */
  final public MetaField<ClusterLocal> ROUTEKEY_META_FIELD;
  /**
   * The meta field for the virtualHost property.
   */
  final public MetaField<ClusterLocal> VIRTUALHOST_META_FIELD;
  /**
   * The meta field for the virtualIp property.
   */
  final public MetaField<ClusterLocal> VIRTUALIP_META_FIELD;
  /**
   * The meta field for the port property.
   */
  final public MetaField<ClusterLocal> PORT_META_FIELD;
  /**
   * The meta field for the clusterRole property.
   */
  final public MetaField<ClusterLocal> CLUSTERROLE_META_FIELD;
  /**
   * The meta field for the farmHealthMonitor property.
   */
  final public MetaField<ClusterLocal> FARMHEALTHMONITOR_META_FIELD;
  /**
   * The meta field for the loadBalancerSyncedAt property.
   */
  final public MetaField<ClusterLocal> LOADBALANCERSYNCEDAT_META_FIELD;
  /**
   * The meta field for the loadBalancerSynced property.
   */
  final public MetaField<ClusterLocal> LOADBALANCERSYNCED_META_FIELD;
  /**
   * The meta field for the loadBalancerSyncInfo property.
   */
  final public MetaField<ClusterLocal> LOADBALANCERSYNCINFO_META_FIELD;
  /**
   * The meta field for the region property.
   */
  final public MetaField<ClusterLocal> REGION_META_FIELD;

  /**
   * Left null and passed to every generateFieldName call in the constructor, so all fields of this
   * object share one prefix value.
   */
  final String fieldNamePrefix = null;

  /**
   * Private constructor; the only instance is META_OBJECT.
   */
  private ClusterBeanMetaObject() {
    // The superclass constructor must run first; getMetaName below reads the name set here.
    super("Cluster", "Cluster");
    // Instance fields declared with an initializer, such as fieldNamePrefix, are already set once
    // super returns, so the calls below see it.
    final MetaObject<ClusterLocal> metaObject = this;
    // Every MetaField is tied to this same meta name, so all fields belong to the Cluster meta
    // object.
    final String fullMetaName = this.getMetaName();

    // The second argument is the bean property name and the third is built from the readable
    // label; keep both in step with ClusterLocal and the getters.
    ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix,
        "Entity Version"));
    // Each final field must be set exactly once in this constructor or it will not compile.
    NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
    VERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "version", generateFieldName(fieldNamePrefix, "Version"));
    STATE_META_FIELD = metaObject.createMetaField(fullMetaName, "state", generateFieldName(fieldNamePrefix, "State"));
    ROUTEKEY_META_FIELD = metaObject.createMetaField(fullMetaName, "routeKey", generateFieldName(fieldNamePrefix, "Route Key"));
    VIRTUALHOST_META_FIELD = metaObject.createMetaField(fullMetaName, "virtualHost",
        generateFieldName(fieldNamePrefix, "Virtual Host"));
    VIRTUALIP_META_FIELD = metaObject.createMetaField(fullMetaName, "virtualIp", generateFieldName(fieldNamePrefix, "Virtual Ip"));
    PORT_META_FIELD = metaObject.createMetaField(fullMetaName, "port", generateFieldName(fieldNamePrefix, "Port"));
    // clusterRole, farmHealthMonitor and region hold references to other beans and are logged by
    // lookup in ClusterBeanLoggerFactory.
    CLUSTERROLE_META_FIELD = metaObject.createMetaField(fullMetaName, "clusterRole", generateFieldName(fieldNamePrefix,
        "Cluster Role"));
    FARMHEALTHMONITOR_META_FIELD = metaObject.createMetaField(fullMetaName, "farmHealthMonitor", generateFieldName(fieldNamePrefix,
        "Farm Health Monitor"));
    LOADBALANCERSYNCEDAT_META_FIELD = metaObject.createMetaField(fullMetaName, "loadBalancerSyncedAt", generateFieldName(
        fieldNamePrefix, "Load Balancer Synced At"));
    LOADBALANCERSYNCED_META_FIELD = metaObject.createMetaField(fullMetaName, "loadBalancerSynced", generateFieldName(fieldNamePrefix,
        "Load Balancer Synced"));
    LOADBALANCERSYNCINFO_META_FIELD = metaObject.createMetaField(fullMetaName, "loadBalancerSyncInfo", generateFieldName(
        fieldNamePrefix, "Load Balancer Sync Info"));
    // A new field here also needs an entry in the default logger list for it to be logged.
    REGION_META_FIELD = metaObject.createMetaField(fullMetaName, "region", generateFieldName(fieldNamePrefix, "Region"));
  }
}
