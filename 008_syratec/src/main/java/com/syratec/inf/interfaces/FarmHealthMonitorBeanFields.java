/*
 * Provides one static FieldValueGetter per FarmHealthMonitorLocal property, each forwarding to the
 * matching getter, so logging code can read a monitor's properties through a common interface. The
 * properties cover identity, description, partition path, type, interval, timeout, request URL and
 * payload, success and failure responses, user name and password, and load balancer sync status.
 * ID_NAME_EXTRACTOR builds the id and name pair from ID_VALUE_GETTER and NAME_VALUE_GETTER, in the
 * same shape as its Farm counterpart.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * Abstract and holding only static members, so no instance is needed to use it.
 */
public abstract class FarmHealthMonitorBeanFields {

    /*
     * Statics
     */
    public static final FieldValueGetter<FarmHealthMonitorLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, Long>() {
        // Like every getter here, it dereferences its argument, so a null monitor throws
        // NullPointerException, while a null property is returned unchanged.
        public Long getValue(FarmHealthMonitorLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getName();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getDescription();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> PARTITIONPATH_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getPartitionPath();
        }
    };
    /**
     * The Integer getters return boxed values, so callers comparing two results should use equals
     * rather than ==, which compares references.
     */
    public static final FieldValueGetter<FarmHealthMonitorLocal, Integer> TYPE_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, Integer>() {
        public Integer getValue(FarmHealthMonitorLocal object) {
            return object.getType();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, Integer> INTERVAL_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, Integer>() {
        public Integer getValue(FarmHealthMonitorLocal object) {
            return object.getInterval();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, Integer> TIMEOUT_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, Integer>() {
        public Integer getValue(FarmHealthMonitorLocal object) {
            return object.getTimeout();
        }
    };
    /**
     * Returns the URL as a plain String, with no parsing or checking done here.
     */
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> REQUESTURL_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getRequestUrl();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> REQUESTPAYLOAD_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getRequestPayload();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> SUCCESSRESPONSE_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getSuccessResponse();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> FAILURERESPONSE_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getFailureResponse();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> USERNAME_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getUserName();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> PASSWORD_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getPassword();
        }
    };
    /**
     * Typed as Long, so unboxing a null result into a long would throw NullPointerException.
     */
    public static final FieldValueGetter<FarmHealthMonitorLocal, Long> LOADBALANCERSYNCEDAT_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, Long>() {
        public Long getValue(FarmHealthMonitorLocal object) {
            return object.getLoadBalancerSyncedAt();
        }
    };
    /**
     * Typed as Boolean, so a caller can receive null and must check before unboxing to boolean.
     */
    public static final FieldValueGetter<FarmHealthMonitorLocal, Boolean> LOADBALANCERSYNCED_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, Boolean>() {
        public Boolean getValue(FarmHealthMonitorLocal object) {
            return object.getLoadBalancerSynced();
        }
    };
    public static final FieldValueGetter<FarmHealthMonitorLocal, String> LOADBALANCERSYNCINFO_VALUE_GETTER = new FieldValueGetter<FarmHealthMonitorLocal, String>() {
        public String getValue(FarmHealthMonitorLocal object) {
            return object.getLoadBalancerSyncInfo();
        }
    };
    /**
     * Its methods look up ID_VALUE_GETTER and NAME_VALUE_GETTER at call time, so the declaration
     * order of these statics has no effect on initialization.
     */
    public static IdNameExtractor<FarmHealthMonitorLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<FarmHealthMonitorLocal, Long>() {

        // Delegates to the shared getter, so the extractor and any field logger built from
        // ID_VALUE_GETTER read the id the same way.
        public Long getId(FarmHealthMonitorLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        // Uses NAME_VALUE_GETTER, so the name shown for a monitor always matches its name
        // property.
        public String getName(FarmHealthMonitorLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
