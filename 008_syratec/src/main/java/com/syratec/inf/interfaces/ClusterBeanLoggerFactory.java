/*
 * Builds the creation, update and removal logger factories for Cluster beans and combines them
 * into one BeanLoggerDefinition. The static fields are initialized in textual order, so the three
 * factories already exist when LOGGER_DEFINITION pairs each one with its CLUSTER_CREATE,
 * CLUSTER_UPDATE or CLUSTER_REMOVAL action. The creation and update factories are built by the
 * public create methods called with no extra arguments, and both draw on the same default list of
 * field loggers. The removal factory receives only the meta object and the id/name extractor, with
 * no field loggers.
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

/** This class provides creation of Loggers for the Cluster Beans */
public abstract class ClusterBeanLoggerFactory {
  /** Creation ObjectLoggerFactory */
  public static final ObjectCreationLoggerFactory<ClusterLocal> CLUSTER_CREATION_LOGGER_FACTORY =
      createClusterCreationLoggerFactory();
  /** Update ObjectLoggerFactory */
  public static final ObjectUpdateLoggerFactory<ClusterLocal> CLUSTER_UPDATE_LOGGER_FACTORY =
      createClusterUpdateLoggerFactory();
  /** Removal ObjectLoggerFactory */
  public static final ObjectRemovalLoggerFactory<ClusterLocal> CLUSTER_REMOVAL_LOGGER_FACTORY =
      new ObjectRemovalBaseLogger<ClusterLocal>(
          ClusterBeanMetaObject.META_OBJECT, ClusterBeanFields.ID_NAME_EXTRACTOR);
  /** BeanLoggerDefinition with all three Logger Factories */
  public static BeanLoggerDefinition<ClusterLocal> LOGGER_DEFINITION =
      BeanLoggerDefinition.create(Action.CLUSTER_CREATE, CLUSTER_CREATION_LOGGER_FACTORY,
          Action.CLUSTER_UPDATE, CLUSTER_UPDATE_LOGGER_FACTORY,
          Action.CLUSTER_REMOVAL, CLUSTER_REMOVAL_LOGGER_FACTORY);

  /**
   * Creates the Creation Logger Factory for Cluster objects.
   *
   * @param additionalFieldLoggerFactories
   * @return ObjectCreationLoggerFactory<ClusterLocal>, never returns null
   */
  public static ObjectCreationLoggerFactory<ClusterLocal> createClusterCreationLoggerFactory(
      FieldLoggerFactory<ClusterLocal>... additionalFieldLoggerFactories) {
    // The singleton META_OBJECT provides the meta fields used for the default list, and the same
    // instance is handed to the logger built below.
    final ClusterBeanMetaObject metaObject = ClusterBeanMetaObject.META_OBJECT;
    // Each call builds a new ArrayList, so adding extra factories here never changes the list held
    // by another factory.
    List<FieldLoggerFactory<ClusterLocal>> fieldLoggerFactories =
        createDefaultFieldsLoggerFactories(metaObject);
    // Calling the method with no varargs passes an empty array, so nothing is added; only an
    // explicit null argument skips this step.
    if (additionalFieldLoggerFactories != null) {
      // Extra factories go after the defaults, so the defaults keep their position at the front;
      // duplicates are not filtered out.
      fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
    }
    // The logger receives the meta object, the Cluster id/name extractor and the combined list of
    // field loggers.
    return new ObjectCreationBaseLogger<ClusterLocal>(
        metaObject, ClusterBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
  }

  /**
   * Creates the Update Logger Factory for Cluster objects.
   *
   * @param additionalFieldLoggerFactories
   * @return ObjectUpdateLoggerFactory<ClusterLocal>, never returns null
   */
  public static ObjectUpdateLoggerFactory<ClusterLocal> createClusterUpdateLoggerFactory(
      FieldLoggerFactory<ClusterLocal>... additionalFieldLoggerFactories) {
    // Follows the same steps as the creation method, so the update logger starts from the same
    // default fields.
    final ClusterBeanMetaObject metaObject = ClusterBeanMetaObject.META_OBJECT;
    List<FieldLoggerFactory<ClusterLocal>> fieldLoggerFactories =
        createDefaultFieldsLoggerFactories(metaObject);
    if (additionalFieldLoggerFactories != null) {
      fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
    }
    return new ObjectUpdateBaseLogger<ClusterLocal>(
        metaObject, ClusterBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
  }

  /**
   * This method gets MetaObject and provides the default FieldLoggerFactories.
   *
   * @param metaObject
   * @return List<FieldLoggerFactory<ClusterLocal>>, never returns null
   */
  private static List<FieldLoggerFactory<ClusterLocal>> createDefaultFieldsLoggerFactories(
      ClusterBeanMetaObject metaObject) {
    // Entries are kept in the order they are added: entity version first and region last, fourteen
    // in all.
    List<FieldLoggerFactory<ClusterLocal>> result = new ArrayList<FieldLoggerFactory<ClusterLocal>>();
    result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD,
        ClusterBeanFields.ENTITYVERSION_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD,
        ClusterBeanFields.NAME_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.VERSION_META_FIELD,
        ClusterBeanFields.VERSION_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.STATE_META_FIELD,
        ClusterBeanFields.STATE_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.ROUTEKEY_META_FIELD,
        ClusterBeanFields.ROUTEKEY_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.VIRTUALHOST_META_FIELD,
        ClusterBeanFields.VIRTUALHOST_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.VIRTUALIP_META_FIELD,
        ClusterBeanFields.VIRTUALIP_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.PORT_META_FIELD,
        ClusterBeanFields.PORT_VALUE_GETTER));
    // The cluster role refers to another bean, so it uses a LookupFieldLogger given that bean's
    // own ID_NAME_EXTRACTOR instead of a plain SimpleFieldLogger.
    result.add(new LookupFieldLogger(
        metaObject.CLUSTERROLE_META_FIELD,
        ClusterBeanFields.CLUSTERROLE_VALUE_GETTER,
        ClusterRoleBeanFields.ID_NAME_EXTRACTOR));
    // The farm health monitor also refers to another bean and uses its extractor in the same way.
    result.add(new LookupFieldLogger(
        metaObject.FARMHEALTHMONITOR_META_FIELD,
        ClusterBeanFields.FARMHEALTHMONITOR_VALUE_GETTER,
        FarmHealthMonitorBeanFields.ID_NAME_EXTRACTOR));
    result.add(new SimpleFieldLogger(metaObject.LOADBALANCERSYNCEDAT_META_FIELD,
        ClusterBeanFields.LOADBALANCERSYNCEDAT_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.LOADBALANCERSYNCED_META_FIELD,
        ClusterBeanFields.LOADBALANCERSYNCED_VALUE_GETTER));
    result.add(new SimpleFieldLogger(metaObject.LOADBALANCERSYNCINFO_META_FIELD,
        ClusterBeanFields.LOADBALANCERSYNCINFO_VALUE_GETTER));

    // The region uses RegionBeanFields.ID_NAME_EXTRACTOR in the same lookup pattern as the cluster
    // role and farm health monitor.
    result.add(new LookupFieldLogger(metaObject.REGION_META_FIELD,
        ClusterBeanFields.REGION_VALUE_GETTER, RegionBeanFields.ID_NAME_EXTRACTOR));

    // The list is returned as a mutable ArrayList, because both create methods append
    // caller-supplied factories to it.
    return result;
  }
}
