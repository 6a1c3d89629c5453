/*
 * Stateless accessor objects for a data center entity: each FieldValueGetter reads one property
 * from a DataCenterLocal, and ID_NAME_EXTRACTOR combines the id and name getters. The logger
 * factory pairs these getters with meta fields to record field values on creation and update. It
 * uses the extractor to identify the entity in those records. The getters are shared constants and
 * hold no state of their own.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Holds instances of field value getters and name/id extractors for the DataCenter.
 */
public abstract class DataCenterBeanFields {

    /**
     * Each getter dereferences its argument directly, so passing null throws NullPointerException.
     */
    public static final FieldValueGetter<DataCenterLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, Long>() {
        @Override
        public Long getValue(DataCenterLocal object) {
            return object.getId();
        }
    };
    
    public static final FieldValueGetter<DataCenterLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, String>() {
        @Override
        public String getValue(DataCenterLocal object) {
            return object.getEntityVersion();
        }
    };
    
    public static final FieldValueGetter<DataCenterLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, String>() {
        @Override
        public String getValue(DataCenterLocal object) {
            return object.getName();
        }
    };
    
    public static final FieldValueGetter<DataCenterLocal, String> COMMENTS_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, String>() {
        @Override
        public String getValue(DataCenterLocal object) {
            return object.getComments();
        }
    };
    
    /**
     * Returns the URL as stored; the default field list logs it unchanged.
     */
    public static final FieldValueGetter<DataCenterLocal, String> SCCADMINSERVERURL_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, String>() {
        @Override
        public String getValue(DataCenterLocal object) {
            return object.getSccAdminServerUrl();
        }
    };
    
    /**
     * Returns the token unmasked; the logger factory does not use this getter and logs its own
     * masked form instead.
     */
    public static final FieldValueGetter<DataCenterLocal, String> SCCAUTHORIZATIONTOKEN_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, String>() {
        @Override
        public String getValue(DataCenterLocal object) {
            return object.getSccAuthorizationToken();
        }
    };
    
    public static final FieldValueGetter<DataCenterLocal, Integer> TYPE_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, Integer>() {
        @Override
        public Integer getValue(DataCenterLocal object) {
            return object.getType();
        }
    };
    
    /**
     * Returns the related region entity itself; callers that log it resolve id and name through
     * the region's own extractor.
     */
    public static final FieldValueGetter<DataCenterLocal, RegionLocal> REGION_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, RegionLocal>() {
        @Override
        public RegionLocal getValue(DataCenterLocal object) {
            return object.getRegion();
        }
    };
    
    /**
     * Returns the provider collection as the entity gives it; the logger factory's default field
     * list includes neither this getter nor the TTS servers getter.
     */
    public static final FieldValueGetter<DataCenterLocal, Collection> PROVIDERS_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, Collection>() {
        @Override
        public Collection getValue(DataCenterLocal object) {
            return object.getProviders();
        }
    };
    
    public static final FieldValueGetter<DataCenterLocal, ProviderLocal> COORDINATORPROVIDER_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, ProviderLocal>() {
        @Override
        public ProviderLocal getValue(DataCenterLocal object) {
            return object.getCoordinatorProvider();
        }
    };
    
    public static final FieldValueGetter<DataCenterLocal, Collection> TTSSERVERS_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, Collection>() {
        @Override
        public Collection getValue(DataCenterLocal object) {
            return object.getTtsServers();
        }
    };
    
    public static final FieldValueGetter<DataCenterLocal, String> REPLICATORSETTINGS_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, String>() {
        @Override
        public String getValue(DataCenterLocal object) {
            return object.getReplicatorSettings();
        }
    };
    
    /**
     * The boxed return type lets a null from the entity pass through without unboxing.
     */
    public static final FieldValueGetter<DataCenterLocal, Boolean> RTCPXRCONFIG_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, Boolean>() {
        @Override
        public Boolean getValue(DataCenterLocal object) {
            return object.getRTCPXRConfig();
        }
    };
    
    public static final FieldValueGetter<DataCenterLocal, Integer> RTCPXRPERIOD_VALUE_GETTER = new FieldValueGetter<DataCenterLocal, Integer>() {
        @Override
        public Integer getValue(DataCenterLocal object) {
            return object.getRTCPXRPeriod();
        }
    };
    

    /**
     * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER, so changing those getters also changes
     * how data centers are identified in logs. This extractor backs the creation, update and
     * removal loggers alike.
     */
    public static IdNameExtractor<DataCenterLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DataCenterLocal, Long>() {
        @Override
        public Long getId(DataCenterLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(DataCenterLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
