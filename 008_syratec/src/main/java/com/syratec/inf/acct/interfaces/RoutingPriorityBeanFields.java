/*
 * Collects ready-made accessors for the properties of a RoutingPriorityLocal, shaped to the
 * FieldValueGetter and IdNameExtractor interfaces from the logging package. Each FieldValueGetter
 * constant wraps exactly one getter of the object and returns its value unchanged, and
 * ID_NAME_EXTRACTOR builds both an id and a display name from ID_VALUE_GETTER. The class is
 * abstract and holds only static members, so it is used through its constants, not through
 * instances.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class RoutingPriorityBeanFields {
    /**
     * Shared by both methods of ID_NAME_EXTRACTOR, so a change here changes the extractor's id and
     * name together.
     */
    public static final FieldValueGetter<RoutingPriorityLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, Long>() {
        @Override
        public Long getValue( RoutingPriorityLocal object ) {
            return object.getId();
        }
    };
    
    public static final FieldValueGetter<RoutingPriorityLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, String>() {
        @Override
        public String getValue( RoutingPriorityLocal object ) {
            return object.getEntityVersion();
        }
    };
    
    public static final FieldValueGetter<RoutingPriorityLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, String>() {
        @Override
        public String getValue( RoutingPriorityLocal object ) {
            return object.getName();
        }
    };
    
    /**
     * The CarrierGroup, Location, Partition, Host and DialPlan getters return the related local
     * objects themselves, not their ids, so a caller that needs an id must read it from the
     * returned object.
     */
    public static final FieldValueGetter<RoutingPriorityLocal, CarrierGroupLocal> CARRIERGROUP_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, CarrierGroupLocal>() {
        @Override
        public CarrierGroupLocal getValue( RoutingPriorityLocal object ) {
            return object.getCarrierGroup();
        }
    };
    
    public static final FieldValueGetter<RoutingPriorityLocal, LocationLocal> LOCATION_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, LocationLocal>() {
        @Override
        public LocationLocal getValue( RoutingPriorityLocal object ) {
            return object.getLocation();
        }
    };
    
    public static final FieldValueGetter<RoutingPriorityLocal, PartitionLocal> PARTITION_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, PartitionLocal>() {
        @Override
        public PartitionLocal getValue( RoutingPriorityLocal object ) {
            return object.getPartition();
        }
    };
    
    public static final FieldValueGetter<RoutingPriorityLocal, HostLocal> HOST_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, HostLocal>() {
        @Override
        public HostLocal getValue( RoutingPriorityLocal object ) {
            return object.getHost();
        }
    };
    
    public static final FieldValueGetter<RoutingPriorityLocal, DialPlanLocal> DIALPLAN_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, DialPlanLocal>() {
        @Override
        public DialPlanLocal getValue( RoutingPriorityLocal object ) {
            return object.getDialPlan();
        }
    };
    
    /**
     * Typed Byte to match getPriority's return; generic callers must not assume an Integer or a
     * Long here.
     */
    public static final FieldValueGetter<RoutingPriorityLocal, Byte> PRIORITY_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, Byte>() {
        @Override
        public Byte getValue( RoutingPriorityLocal object ) {
            return object.getPriority();
        }
    };
    
    public static final FieldValueGetter<RoutingPriorityLocal, String> SOURCE_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, String>() {
        @Override
        public String getValue( RoutingPriorityLocal object ) {
            return object.getSource();
        }
    };
    
    public static final FieldValueGetter<RoutingPriorityLocal, String> DESTINATION_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, String>() {
        @Override
        public String getValue( RoutingPriorityLocal object ) {
            return object.getDestination();
        }
    };
    
    /**
     * getIsFinal's result is passed through as a Boolean; nothing here converts it or supplies a
     * default.
     */
    public static final FieldValueGetter<RoutingPriorityLocal, Boolean> ISFINAL_VALUE_GETTER = new FieldValueGetter<RoutingPriorityLocal, Boolean>() {
        @Override
        public Boolean getValue( RoutingPriorityLocal object ) {
            return object.getIsFinal();
        }
    };
    
    /**
     * Fits the id getter into the IdNameExtractor shape for RoutingPriorityLocal.
     */
    public static IdNameExtractor<RoutingPriorityLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<RoutingPriorityLocal, Long>() {
        @Override
        public Long getId(RoutingPriorityLocal object) { 
            return RoutingPriorityBeanFields.ID_VALUE_GETTER.getValue(object);
        }; 

        @Override
        public String getName(RoutingPriorityLocal object) {
            // The display name is the id's string form via StrUtils.valueOf, not the value of
            // NAME_VALUE_GETTER, so the priority's own name never appears through this extractor.
            return StrUtils.valueOf(RoutingPriorityBeanFields.ID_VALUE_GETTER.getValue(object));
        }; 
    };
}
