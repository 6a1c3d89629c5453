/*
 * Holds one stateless getter constant per station group property, each reading a single accessor
 * of StationGroupLocal. An extractor combines the id and name getters. The station logger factory
 * passes that extractor to a LookupFieldLogger to describe a station's group. Every getter calls a
 * method on its argument, so passing a null group throws NullPointerException.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Field value getter constants for entity (bean) <code>stationGroup</code>.
 */
public abstract class StationGroupBeanFields {

    /**
     * ID_NAME_EXTRACTOR uses this as its id half, so changing what it returns changes how
     * referenced groups are identified in station logs.
     */
    public static final FieldValueGetter<StationGroupLocal, Long> ID_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Long>() {
        public Long getValue(StationGroupLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, String> ENTITYVERSION_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, String>() {
        public String getValue(StationGroupLocal object) {
            return object.getEntityVersion();
        }
    };

    /**
     * Returns the flags value whole as a Long, with no splitting into individual bits here.
     */
    public static final FieldValueGetter<StationGroupLocal, Long> FLAGS_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Long>() {
        public Long getValue(StationGroupLocal object) {
            return object.getFlags();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, Long> EXPIRATION_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Long>() {
        public Long getValue(StationGroupLocal object) {
            return object.getExpiration();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, String> SERIALNUM_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, String>() {
        public String getValue(StationGroupLocal object) {
            return object.getSerialNum();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, String> MAC_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, String>() {
        public String getValue(StationGroupLocal object) {
            return object.getMac();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, String> NAME_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, String>() {
        public String getValue(StationGroupLocal object) {
            return object.getName();
        }
    };

    /**
     * The network settings (ip, gateway and two DNS servers) are each plain String getters, with
     * no parsing or checking.
     */
    public static final FieldValueGetter<StationGroupLocal, String> IP_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, String>() {
        public String getValue(StationGroupLocal object) {
            return object.getIp();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, String> GATEWAY_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, String>() {
        public String getValue(StationGroupLocal object) {
            return object.getGateway();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, String> DNS1_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, String>() {
        public String getValue(StationGroupLocal object) {
            return object.getDNS1();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, String> DNS2_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, String>() {
        public String getValue(StationGroupLocal object) {
            return object.getDNS2();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, String> LOGIN_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, String>() {
        public String getValue(StationGroupLocal object) {
            return object.getLogin();
        }
    };

    /**
     * Returns the stored password unchanged, because unlike the station password in
     * StationBeanLoggerFactory nothing here masks it. Any logger built on this getter sees the
     * real value.
     */
    public static final FieldValueGetter<StationGroupLocal, String> PASSWORD_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, String>() {
        public String getValue(StationGroupLocal object) {
            return object.getPassword();
        }
    };

    /**
     * Both the referenced partition and its id have getters, and the same object-and-id pairing
     * repeats for the codec profile and both regions below.
     */
    public static final FieldValueGetter<StationGroupLocal, PartitionLocal> PARTITION_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, PartitionLocal>() {
        public PartitionLocal getValue(StationGroupLocal object) {
            return object.getPartition();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, Long> PARTITIONID_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Long>() {
        public Long getValue(StationGroupLocal object) {
            return object.getPartitionId();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, ProviderLocal> PROVIDER_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, ProviderLocal>() {
        public ProviderLocal getValue(StationGroupLocal object) {
            return object.getProvider();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, CodecProfileLocal> CODECPROFILE_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, CodecProfileLocal>() {
        public CodecProfileLocal getValue(StationGroupLocal object) {
            return object.getCodecProfile();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, Long> CODECPROFILEID_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Long>() {
        public Long getValue(StationGroupLocal object) {
            return object.getCodecProfileId();
        }
    };

    /**
     * This is typed as a raw Collection, so callers get no element type and must cast the station
     * entries themselves.
     */
    public static final FieldValueGetter<StationGroupLocal, Collection> STATIONS_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Collection>() {
        public Collection getValue(StationGroupLocal object) {
            return object.getStations();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, Long> SOFTPHONETYPEID_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Long>() {
        public Long getValue(StationGroupLocal object) {
            return object.getSoftphoneTypeId();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, RegionLocal> PRIMARYREGION_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, RegionLocal>() {
        public RegionLocal getValue(StationGroupLocal object) {
            return object.getPrimaryRegion();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, RegionLocal> SECONDARYREGION_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, RegionLocal>() {
        public RegionLocal getValue(StationGroupLocal object) {
            return object.getSecondaryRegion();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, Long> PRIMARYREGIONID_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Long>() {
        public Long getValue(StationGroupLocal object) {
            return object.getPrimaryRegionId();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, Long> SECONDARYREGIONID_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Long>() {
        public Long getValue(StationGroupLocal object) {
            return object.getSecondaryRegionId();
        }
    };

    public static final FieldValueGetter<StationGroupLocal, Long> RTCPXRCONFIG_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Long>() {
        public Long getValue(StationGroupLocal object) {
            return object.getRTCPXRConfig();
        }
    };

    /**
     * The period is typed Integer while the config getter above returns Long, so code handling
     * both must not assume a common type.
     */
    public static final FieldValueGetter<StationGroupLocal, Integer> RTCPXRPERIOD_VALUE_GETTER =
            new FieldValueGetter<StationGroupLocal, Integer>() {
        public Integer getValue(StationGroupLocal object) {
            return object.getRTCPXRPeriod();
        }
    };

    /**
     * Combines ID_VALUE_GETTER and NAME_VALUE_GETTER into the id/name pair that lookup loggers use
     * for a referenced group. The getters are read only when each method runs, so the textual
     * order of these constants does not matter.
     */
    public static IdNameExtractor<StationGroupLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<StationGroupLocal, Long>() {
        public Long getId(StationGroupLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        // The name comes from getName, not from login, serial number or MAC, so a group is shown
        // by its name even when those differ.
        public String getName(StationGroupLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
