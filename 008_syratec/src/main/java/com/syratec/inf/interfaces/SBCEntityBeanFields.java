/*
 * Exposes an SBC entity's properties as shared FieldValueGetter constants for the logging
 * framework, together with an IdNameExtractor built from the id and name getters. Each getter only
 * forwards to the matching SBCEntityLocal method, so nulls and collection contents pass through
 * unchanged.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class SBCEntityBeanFields {
    public static final FieldValueGetter<SBCEntityLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<SBCEntityLocal, Long>() {
        public Long getValue(SBCEntityLocal object) {
            return (object).getId();
        }
    };
    public static final FieldValueGetter<SBCEntityLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<SBCEntityLocal, String>() {
        public String getValue(SBCEntityLocal object) {
            return (object).getName();
        }
    };
    public static final FieldValueGetter<SBCEntityLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<SBCEntityLocal, String>() {
        public String getValue(SBCEntityLocal object) {
            return (object).getEntityVersion();
        }
    };
    public static final FieldValueGetter<SBCEntityLocal, String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<SBCEntityLocal, String>() {
        public String getValue(SBCEntityLocal object) {
            return (object).getDescription();
        }
    };
    public static final FieldValueGetter<SBCEntityLocal, String> RESTUSERNAME_VALUE_GETTER = new FieldValueGetter<SBCEntityLocal, String>() {
        public String getValue(SBCEntityLocal object) {
            return (object).getRESTUserName();
        }
    };
    /**
     * Returns the related data center as an entity, while DATACENTERID_VALUE_GETTER returns only
     * its Long id.
     */
    public static final FieldValueGetter<SBCEntityLocal, DataCenterLocal> DATACENTER_VALUE_GETTER = new FieldValueGetter<SBCEntityLocal, DataCenterLocal>() {
        public DataCenterLocal getValue(SBCEntityLocal object) {
            return (object).getDataCenter();
        }
    };
    public static final FieldValueGetter<SBCEntityLocal, Long> DATACENTERID_VALUE_GETTER = new FieldValueGetter<SBCEntityLocal, Long>() {
        public Long getValue(SBCEntityLocal object) {
            return (object).getDataCenterId();
        }
    };
    /**
     * This and the endpoints getter return raw Collections, so no element type is declared here.
     */
    public static final FieldValueGetter<SBCEntityLocal, Collection> TRUNKGROUPS_VALUE_GETTER = new FieldValueGetter<SBCEntityLocal, Collection>() {
        public Collection getValue(SBCEntityLocal object) {
            return (object).getTrunkGroups();
        }
    };
    public static final FieldValueGetter<SBCEntityLocal, Collection> ENDPOINTS_VALUE_GETTER = new FieldValueGetter<SBCEntityLocal, Collection>() {
        public Collection getValue(SBCEntityLocal object) {
            return (object).getEndpoints();
        }
    };
    /**
     * Identifies an SBC entity by its id and by the name the entity itself reports, unlike the RIS
     * pair extractor, which uses the id for both.
     */
    public static IdNameExtractor<SBCEntityLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<SBCEntityLocal, Long>() {
        public Long getId(SBCEntityLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(SBCEntityLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
