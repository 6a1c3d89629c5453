/*
 * Holds reusable accessor objects that each read one property from a FarmLocal, so logging code
 * can treat a property as a value instead of calling the getter itself. Each FieldValueGetter just
 * forwards to the matching FarmLocal getter. ID_NAME_EXTRACTOR combines the id and name getters
 * into the identity pair the loggers need. FarmBeanLoggerFactory pairs some of these getters with
 * FarmBeanMetaObject fields to build field loggers. The collection getters and
 * BDCFARMID_VALUE_GETTER are not paired there.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Abstract and holding only static members, it works as a namespace, and nothing here needs an
 * instance.
 */
public abstract class FarmBeanFields {

    /*
     * Statics
     */
    public static final FieldValueGetter<FarmLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<FarmLocal, Long>() {
        // Each getter dereferences its argument, so passing a null FarmLocal throws
        // NullPointerException, while a null property value is returned unchanged.
        public Long getValue(FarmLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<FarmLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<FarmLocal, String>() {
        public String getValue(FarmLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<FarmLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<FarmLocal, String>() {
        public String getValue(FarmLocal object) {
            return object.getName();
        }
    };
    public static final FieldValueGetter<FarmLocal, String> VERSION_VALUE_GETTER = new FieldValueGetter<FarmLocal, String>() {
        public String getValue(FarmLocal object) {
            return object.getVersion();
        }
    };
    public static final FieldValueGetter<FarmLocal, String> STATE_VALUE_GETTER = new FieldValueGetter<FarmLocal, String>() {
        public String getValue(FarmLocal object) {
            return object.getState();
        }
    };
    public static final FieldValueGetter<FarmLocal, Integer> TYPE_VALUE_GETTER = new FieldValueGetter<FarmLocal, Integer>() {
        public Integer getValue(FarmLocal object) {
            return object.getType();
        }
    };
    /**
     * The collection getters use the raw Collection type, so callers get no element type and must
     * cast elements themselves.
     */
    public static final FieldValueGetter<FarmLocal, Collection> PDCFARMS_VALUE_GETTER = new FieldValueGetter<FarmLocal, Collection>() {
        public Collection getValue(FarmLocal object) {
            return object.getPdcFarms();
        }
    };
    /**
     * Returns the related farm object rather than its id. The logger factory gives this getter to
     * a LookupFieldLogger together with ID_NAME_EXTRACTOR for the referenced farm.
     */
    public static final FieldValueGetter<FarmLocal, FarmLocal> BDCFARM_VALUE_GETTER = new FieldValueGetter<FarmLocal, FarmLocal>() {
        public FarmLocal getValue(FarmLocal object) {
            return object.getBdcFarm();
        }
    };
    /**
     * Reads the related farm's id directly. The shown logger factory uses BDCFARM_VALUE_GETTER
     * instead.
     */
    public static final FieldValueGetter<FarmLocal, Long> BDCFARMID_VALUE_GETTER = new FieldValueGetter<FarmLocal, Long>() {
        public Long getValue(FarmLocal object) {
            return object.getBdcFarmId();
        }
    };
    public static final FieldValueGetter<FarmLocal, Collection> DOMAINS_VALUE_GETTER = new FieldValueGetter<FarmLocal, Collection>() {
        public Collection getValue(FarmLocal object) {
            return object.getDomains();
        }
    };
    public static final FieldValueGetter<FarmLocal, Collection> PDCNVOIPDOMAINS_VALUE_GETTER = new FieldValueGetter<FarmLocal, Collection>() {
        public Collection getValue(FarmLocal object) {
            return object.getPdcNvoipDomains();
        }
    };
    public static final FieldValueGetter<FarmLocal, Collection> BDCNVOIPDOMAINS_VALUE_GETTER = new FieldValueGetter<FarmLocal, Collection>() {
        public Collection getValue(FarmLocal object) {
            return object.getBdcNvoipDomains();
        }
    };
    public static final FieldValueGetter<FarmLocal, Collection> PDCTEXTDOMAINS_VALUE_GETTER = new FieldValueGetter<FarmLocal, Collection>() {
        public Collection getValue(FarmLocal object) {
            return object.getPdcTextDomains();
        }
    };
    public static final FieldValueGetter<FarmLocal, Collection> BDCTEXTDOMAINS_VALUE_GETTER = new FieldValueGetter<FarmLocal, Collection>() {
        public Collection getValue(FarmLocal object) {
            return object.getBdcTextDomains();
        }
    };
    public static final FieldValueGetter<FarmLocal, Collection> CLUSTERS_VALUE_GETTER = new FieldValueGetter<FarmLocal, Collection>() {
        public Collection getValue(FarmLocal object) {
            return object.getClusters();
        }
    };
    /**
     * Its methods reach ID_VALUE_GETTER and NAME_VALUE_GETTER only when called, not during class
     * initialization, so the declaration order of these statics does not matter.
     */
    public static IdNameExtractor<FarmLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<FarmLocal, Long>() {

        // Going through the shared getters means the id and name are read the same way as by any
        // field logger built from those getters.
        public Long getId(FarmLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(FarmLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
