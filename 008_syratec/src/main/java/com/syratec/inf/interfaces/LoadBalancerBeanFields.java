/*
 * Holds ready-made accessor objects for LoadBalancerLocal: one FieldValueGetter per property, each
 * calling the matching getter on the object passed in, plus an IdNameExtractor built from the id
 * and name getters. The class is abstract and declares only static members, so callers use the
 * constants directly and never create an instance. The getters keep no state and hold no reference
 * to any bean, so one instance serves every call.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class LoadBalancerBeanFields {
    /**
     * Supplies the id used by ID_NAME_EXTRACTOR. A null object argument fails with
     * NullPointerException here and in every other getter.
     */
    public static final FieldValueGetter<LoadBalancerLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, Long>() {
        public Long getValue(LoadBalancerLocal object) {
            return object.getId();
        }
    };
    /**
     * ENTITYVERSION_VALUE_GETTER reads getEntityVersion while VERSION_VALUE_GETTER reads
     * getVersion; these are two distinct properties.
     */
    public static final FieldValueGetter<LoadBalancerLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getName();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, String> VERSION_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getVersion();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, String> STATE_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getState();
        }
    };
    /**
     * Declared with the wrapper types Boolean and Integer because generic type arguments cannot be
     * primitives. A primitive bean property is autoboxed on return.
     */
    public static final FieldValueGetter<LoadBalancerLocal, Boolean> INTERNALTRAFFIC_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, Boolean>() {
        public Boolean getValue(LoadBalancerLocal object) {
            return object.getInternalTraffic();
        }
    };
    /**
     * The internal and external sides each have a traffic flag, a host and a port, read by three
     * getters per side.
     */
    public static final FieldValueGetter<LoadBalancerLocal, String> INTERNALHOST_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getInternalHost();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, Integer> INTERNALPORT_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, Integer>() {
        public Integer getValue(LoadBalancerLocal object) {
            return object.getInternalPort();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, Boolean> EXTERNALTRAFFIC_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, Boolean>() {
        public Boolean getValue(LoadBalancerLocal object) {
            return object.getExternalTraffic();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, String> EXTERNALHOST_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getExternalHost();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, Integer> EXTERNALPORT_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, Integer>() {
        public Integer getValue(LoadBalancerLocal object) {
            return object.getExternalPort();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, String> APIURL_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getApiUrl();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, String> HOST_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getHost();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, String> USERNAME_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getUserName();
        }
    };
    /**
     * Returns the value of getUserPassword as-is, with no masking in this getter.
     */
    public static final FieldValueGetter<LoadBalancerLocal, String> USERPASSWORD_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getUserPassword();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, String> FAILOVERGROUP_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, String>() {
        public String getValue(LoadBalancerLocal object) {
            return object.getFailoverGroup();
        }
    };
    /**
     * Returns the linked DataCenterLocal object itself, while DATACENTERID_VALUE_GETTER returns a
     * Long from getDataCenterId.
     */
    public static final FieldValueGetter<LoadBalancerLocal, DataCenterLocal> DATACENTER_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, DataCenterLocal>() {
        public DataCenterLocal getValue(LoadBalancerLocal object) {
            return object.getDataCenter();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, Long> DATACENTERID_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, Long>() {
        public Long getValue(LoadBalancerLocal object) {
            return object.getDataCenterId();
        }
    };
    /**
     * The value type is the raw Collection, so callers get no element type and must cast elements
     * themselves.
     */
    public static final FieldValueGetter<LoadBalancerLocal, Collection> CLUSTERS_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, Collection>() {
        public Collection getValue(LoadBalancerLocal object) {
            return object.getClusters();
        }
    };
    public static final FieldValueGetter<LoadBalancerLocal, Long> SECRETID_VALUE_GETTER = new FieldValueGetter<LoadBalancerLocal, Long>() {
        public Long getValue(LoadBalancerLocal object) {
            return object.getSecretId();
        }
    };

    /**
     * Pairs id and name by delegating to ID_VALUE_GETTER and NAME_VALUE_GETTER. Those constants
     * are read when getId or getName runs, not when this extractor is built, so their declaration
     * order does not matter here.
     */
    public static IdNameExtractor<LoadBalancerLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<LoadBalancerLocal, Long>() {
        public Long getId(LoadBalancerLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(LoadBalancerLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
