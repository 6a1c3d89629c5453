/*
 * Provides one FieldValueGetter per ClusterPropertiesLocal property, plus an id-name extractor,
 * which ClusterPropertiesBeanLoggerFactory uses when it builds field loggers. Each getter is a
 * stateless anonymous class stored in a static final field that calls the matching interface
 * method, so a null object raises a NullPointerException. Cluster and data center each appear
 * twice, as a bean reference and as an id.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

@SuppressWarnings("all")
public abstract class ClusterPropertiesBeanFields {

    /**
     * Not passed to any field logger here; the extractor below reads the id through it.
     */
    public static final FieldValueGetter<ClusterPropertiesLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<ClusterPropertiesLocal, Long>() {
        public Long getValue(ClusterPropertiesLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<ClusterPropertiesLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<ClusterPropertiesLocal, String>() {
        public String getValue(ClusterPropertiesLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<ClusterPropertiesLocal, ClusterLocal> CLUSTER_VALUE_GETTER = new FieldValueGetter<ClusterPropertiesLocal, ClusterLocal>() {
        public ClusterLocal getValue(ClusterPropertiesLocal object) {
            return object.getCluster();
        }
    };
    public static final FieldValueGetter<ClusterPropertiesLocal, Long> CLUSTERID_VALUE_GETTER = new FieldValueGetter<ClusterPropertiesLocal, Long>() {
        public Long getValue(ClusterPropertiesLocal object) {
            return object.getClusterId();
        }
    };
    public static final FieldValueGetter<ClusterPropertiesLocal, DataCenterLocal> DATACENTER_VALUE_GETTER = new FieldValueGetter<ClusterPropertiesLocal, DataCenterLocal>() {
        public DataCenterLocal getValue(ClusterPropertiesLocal object) {
            return object.getDataCenter();
        }
    };
    public static final FieldValueGetter<ClusterPropertiesLocal, Long> DATACENTERID_VALUE_GETTER = new FieldValueGetter<ClusterPropertiesLocal, Long>() {
        public Long getValue(ClusterPropertiesLocal object) {
            return object.getDataCenterId();
        }
    };

    /**
     * Group and name are separate string properties, and the extractor uses name alone as the
     * object's name.
     */
    public static final FieldValueGetter<ClusterPropertiesLocal, String> GROUP_VALUE_GETTER = new FieldValueGetter<ClusterPropertiesLocal, String>() {
        public String getValue(ClusterPropertiesLocal object) {
            return object.getGroup();
        }
    };

    public static final FieldValueGetter<ClusterPropertiesLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<ClusterPropertiesLocal, String>() {
        public String getValue(ClusterPropertiesLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<ClusterPropertiesLocal, String> VALUE_VALUE_GETTER = new FieldValueGetter<ClusterPropertiesLocal, String>() {
        public String getValue(ClusterPropertiesLocal object) {
            return object.getValue();
        }
    };

    public static final FieldValueGetter<ClusterPropertiesLocal, Boolean> ENCRYPTED_VALUE_GETTER = new FieldValueGetter<ClusterPropertiesLocal, Boolean>() {
        public Boolean getValue(ClusterPropertiesLocal object) {
            return object.getEncrypted();
        }
    };

    /**
     * Not final, unlike the getters. The logger factory classes pass the current reference into
     * their loggers during their own static initialization, so a later reassignment affects only
     * loggers built afterwards.
     */
    public static IdNameExtractor<ClusterPropertiesLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<ClusterPropertiesLocal, Long>() {
        @Override
        public Long getId(ClusterPropertiesLocal object) {
            // Delegates to the shared getters, so the id and the name both come from the same
            // object's getId() and getName().
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(ClusterPropertiesLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
