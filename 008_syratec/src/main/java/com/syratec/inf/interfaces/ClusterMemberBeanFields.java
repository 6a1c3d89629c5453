package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * This class holds the list of FieldValueGetters available for ClusterMember objects.
 * 
 */
public abstract class ClusterMemberBeanFields {
	/**
	 * This is the ValueGetter for retrieving the value of ID property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, Long>() {
		// Read by ID_NAME_EXTRACTOR, so changing this getter changes the id used wherever the
		// extractor is used.
		@Override
		public Long getValue(ClusterMemberLocal object) {
			// The object is dereferenced without a check, so a null object throws
			// NullPointerException.
			return object.getId();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of entityVersion property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, String>() {
		// Returns the entity version as held by the bean, with no change.
		@Override
		public String getValue(ClusterMemberLocal object) {
			return object.getEntityVersion();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of name property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, String>() {
		// Also used by ID_NAME_EXTRACTOR for the display name.
		@Override
		public String getValue(ClusterMemberLocal object) {
			return object.getName();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of state property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, String> STATE_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, String>() {
		// Passes the state string through unchanged.
		@Override
		public String getValue(ClusterMemberLocal object) {
			return object.getState();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of host property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, String> HOST_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, String>() {
		// Host and externalHost are separate properties with separate getters.
		@Override
		public String getValue(ClusterMemberLocal object) {
			return object.getHost();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of externalHost property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, String> EXTERNALHOST_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, String>() {
		// Value from getExternalHost, distinct from getHost.
		@Override
		public String getValue(ClusterMemberLocal object) {
			return object.getExternalHost();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of port property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, Integer> PORT_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, Integer>() {
		// Returns the boxed Integer, which may be null; there is no unboxing here.
		@Override
		public Integer getValue(ClusterMemberLocal object) {
			return object.getPort();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of loadBalancerSyncedAt property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, Long> LOADBALANCERSYNCEDAT_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, Long>() {
		// Boxed Long, so a missing value reaches the logger as null rather than zero.
		@Override
		public Long getValue(ClusterMemberLocal object) {
			return object.getLoadBalancerSyncedAt();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of loadBalancerSynced property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, Boolean> LOADBALANCERSYNCED_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, Boolean>() {
		// Boxed Boolean, so null stays distinct from false.
		@Override
		public Boolean getValue(ClusterMemberLocal object) {
			return object.getLoadBalancerSynced();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of loadBalancerSyncInfo property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, String> LOADBALANCERSYNCINFO_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, String>() {
		// Returns the sync info string as the bean holds it.
		@Override
		public String getValue(ClusterMemberLocal object) {
			return object.getLoadBalancerSyncInfo();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of dataCenter property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, DataCenterLocal> DATACENTER_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, DataCenterLocal>() {
		// Returns the related bean itself; DATACENTERID_VALUE_GETTER gives only its id.
		@Override
		public DataCenterLocal getValue(ClusterMemberLocal object) {
			return object.getDataCenter();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of dataCenter id property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, Long> DATACENTERID_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, Long>() {
		// Id of the related data center as reported by the bean.
		@Override
		public Long getValue(ClusterMemberLocal object) {
			return object.getDataCenterId();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of cluster property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, ClusterLocal> CLUSTER_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, ClusterLocal>() {
		// Returns the parent ClusterLocal bean itself; CLUSTERID_VALUE_GETTER gives only its id.
		@Override
		public ClusterLocal getValue(ClusterMemberLocal object) {
			return object.getCluster();
		}
	};

	/**
	 * This is the ValueGetter for retrieving the value of cluster id property
	 */
	public final static FieldValueGetter<ClusterMemberLocal, Long> CLUSTERID_VALUE_GETTER = new FieldValueGetter<ClusterMemberLocal, Long>() {
		// Id of the parent cluster as reported by the bean.
		@Override
		public Long getValue(ClusterMemberLocal object) {
			return object.getClusterId();
		}
	};

	/**
	 * Builds the id and name from the getters above, so they stay consistent with the logged
	 * fields; this field is not final and can be reassigned.
	 */
	public static IdNameExtractor<ClusterMemberLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<ClusterMemberLocal, Long>() {

		// Delegates to ID_VALUE_GETTER rather than calling the bean directly.
		@Override
		public Long getId(ClusterMemberLocal object) {
			// A null object throws here through the getter.
			return ID_VALUE_GETTER.getValue(object);
		}

		// The name comes from NAME_VALUE_GETTER, the same value the name getter returns.
		@Override
		public String getName(ClusterMemberLocal object) {
			// May return null if the bean's name is null.
			return NAME_VALUE_GETTER.getValue(object);
		}

	};

}
