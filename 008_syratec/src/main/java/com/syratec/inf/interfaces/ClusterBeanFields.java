/*
 * Wraps each accessor of a cluster in a shared, stateless FieldValueGetter constant, so logging
 * code can read any cluster field by passing in the cluster object. It also builds an id-and-name
 * extractor from the id and name getters. Getters read the current value from the object on each
 * call, so a null cluster fails with a NullPointerException. Cluster role, farm health monitor and
 * region are each exposed twice: once as the related local object and once as its Long id. To-many
 * relations come back as raw Collections.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class ClusterBeanFields {

    /**
     * The cluster's id, which ID_NAME_EXTRACTOR below also uses.
     */
    public static final  FieldValueGetter<ClusterLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Long>() {
        public Long getValue(ClusterLocal object) {
            return object.getId();
        }
    };
    public static final  FieldValueGetter<ClusterLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<ClusterLocal, String>() {
        public String getValue(ClusterLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final  FieldValueGetter<ClusterLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<ClusterLocal, String>() {
        public String getValue(ClusterLocal object) {
            return object.getName();
        }
    };
    public static final  FieldValueGetter<ClusterLocal, String> VERSION_VALUE_GETTER = new FieldValueGetter<ClusterLocal, String>() {
        public String getValue(ClusterLocal object) {
            return object.getVersion();
        }
    };
    public static final  FieldValueGetter<ClusterLocal, String> STATE_VALUE_GETTER = new FieldValueGetter<ClusterLocal, String>() {
        public String getValue(ClusterLocal object) {
            return object.getState();
        }
    };
    public static final  FieldValueGetter<ClusterLocal, String> ROUTEKEY_VALUE_GETTER = new FieldValueGetter<ClusterLocal, String>() {
        public String getValue(ClusterLocal object) {
            return object.getRouteKey();
        }
    };
    public static final  FieldValueGetter<ClusterLocal, String> VIRTUALHOST_VALUE_GETTER = new FieldValueGetter<ClusterLocal, String>() {
        public String getValue(ClusterLocal object){
            return object.getVirtualHost();
        }
    };
    public static final  FieldValueGetter<ClusterLocal, String> VIRTUALIP_VALUE_GETTER = new FieldValueGetter<ClusterLocal, String>() {
        public String getValue(ClusterLocal object) {
            return object.getVirtualIp();
        }
    };
    public static final  FieldValueGetter<ClusterLocal, Integer> PORT_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Integer>() {
        public Integer getValue(ClusterLocal object) {
            return object.getPort();
        }
    };

    /**
     * Returns the related cluster role object itself. This is the kind of value that
     * LookupFieldLogger pairs with an id-and-name extractor in the property logger factory. The
     * getter below returns only the id.
     */
    public static final  FieldValueGetter<ClusterLocal, ClusterRoleLocal> CLUSTERROLE_VALUE_GETTER = new FieldValueGetter<ClusterLocal, ClusterRoleLocal>() {
        public ClusterRoleLocal getValue(ClusterLocal object) {
            return object.getClusterRole();
        }
    };

    /**
     * Takes the id from a separate accessor on the cluster instead of going through
     * CLUSTERROLE_VALUE_GETTER.
     */
    public static final  FieldValueGetter<ClusterLocal, Long> CLUSTERROLEID_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Long>() {
        public Long getValue(ClusterLocal object) {
            return object.getClusterRoleId();
        }
    };

    public static final  FieldValueGetter<ClusterLocal, FarmHealthMonitorLocal> FARMHEALTHMONITOR_VALUE_GETTER = new FieldValueGetter<ClusterLocal, FarmHealthMonitorLocal>() {
        public FarmHealthMonitorLocal getValue(ClusterLocal object) {
            return object.getFarmHealthMonitor();
        }
    };

    public static final  FieldValueGetter<ClusterLocal, Long> FARMHEALTHMONITORID_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Long>() {
        public Long getValue(ClusterLocal object) {
            return object.getFarmHealthMonitorId();
        }
    };
    /**
     * Together with the two getters below, exposes the load balancer sync time, flag and info as
     * separate values, so each can be logged on its own.
     */
    public static final  FieldValueGetter<ClusterLocal, Long> LOADBALANCERSYNCEDAT_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Long>() {
        public Long getValue(ClusterLocal object) {
            return object.getLoadBalancerSyncedAt();
        }
    };
    public static final  FieldValueGetter<ClusterLocal, Boolean> LOADBALANCERSYNCED_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Boolean>() {
        public Boolean getValue(ClusterLocal object) {
            return object.getLoadBalancerSynced();
        }
    };
    public static final  FieldValueGetter<ClusterLocal, String> LOADBALANCERSYNCINFO_VALUE_GETTER = new FieldValueGetter<ClusterLocal, String>() {
        public String getValue(ClusterLocal object) {
            return object.getLoadBalancerSyncInfo();
        }
    };

    /**
     * Region follows the same object-plus-id pattern as the cluster role and farm health monitor;
     * its id getter comes next.
     */
    public static final  FieldValueGetter<ClusterLocal, RegionLocal> REGION_VALUE_GETTER = new FieldValueGetter<ClusterLocal, RegionLocal>() {
        public RegionLocal getValue(ClusterLocal object) {
            return object.getRegion();
        }
    };

    public static final  FieldValueGetter<ClusterLocal, Long> REGIONID_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Long>() {
        public Long getValue(ClusterLocal object) {
            return object.getRegionId();
        }
    };

    /**
     * The raw Collection type carries no element type, so a consumer must cast each element
     * itself. The same holds for the cluster members, load balancers, providers and cluster
     * properties getters.
     */
    public static final  FieldValueGetter<ClusterLocal, Collection> FARMS_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Collection>() {
        public Collection getValue(ClusterLocal object) {
            return object.getFarms();
        }
    };

    public static final  FieldValueGetter<ClusterLocal, Collection> CLUSTERMEMBERS_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Collection>() {
        public Collection getValue(ClusterLocal object) {
            return object.getClusterMembers();
        }
    };

    public static final  FieldValueGetter<ClusterLocal, Collection> LOADBALANCERS_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Collection>() {
        public Collection getValue(ClusterLocal object) {
            return object.getLoadBalancers();
        }
    };
    /**
     * The messaging cluster and the Vfe cluster are exposed only as objects, with no separate id
     * getter.
     */
    public static final  FieldValueGetter<ClusterLocal, MessagingClusterLocal> MESSAGINGCLUSTER_VALUE_GETTER = new FieldValueGetter<ClusterLocal, MessagingClusterLocal>() {
        public MessagingClusterLocal getValue(ClusterLocal object) {
            return object.getMessagingCluster();
        }
    };

    public static final  FieldValueGetter<ClusterLocal, VfeClusterLocal> VFECLUSTER_VALUE_GETTER = new FieldValueGetter<ClusterLocal, VfeClusterLocal>() {
        public VfeClusterLocal getValue(ClusterLocal object) {
            return object.getVfeCluster();
        }
    };

    public static final  FieldValueGetter<ClusterLocal, Collection> PROVIDERS_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Collection>() {
        public Collection getValue(ClusterLocal object) {
            return object.getProviders();
        }
    };

    public static final  FieldValueGetter<ClusterLocal, Collection> CLUSTERPROPERTIES_VALUE_GETTER = new FieldValueGetter<ClusterLocal, Collection>() {
        public Collection getValue(ClusterLocal object) {
            return object.getClusterProperties();
        }
    };

    /**
     * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER when called, not when created, so the
     * order in which the getters are declared does not matter here. Logger definitions can use
     * this extractor to identify a cluster by its id and name.
     */
    public static IdNameExtractor<ClusterLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<ClusterLocal, Long>() {
        public Long getId(ClusterLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(ClusterLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
