/*
 * Describes the station group for logging as one meta object. It holds one meta field per logged
 * property, each built from the object's meta name, a property key and a display label. The flags
 * are the exception: they become a list of flag meta fields built from
 * StationGroupFlagsInfo.FLAGS. StationGroupBeanLoggerFactory reads these public fields to build
 * its field loggers.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.StationGroupFlagsInfo;

import java.util.List;

/**
 * Only one instance exists, META_OBJECT, because the constructor is private and is called only
 * there.
 */
public class StationGroupBeanMetaObject extends MetaObject<StationGroupLocal> {
    /**
     * Created during class initialization, so the first use of META_OBJECT, for example by the
     * logger factory, builds every field below.
     */
    public static final StationGroupBeanMetaObject META_OBJECT = new StationGroupBeanMetaObject();

    /**
     * Each of these final fields must be assigned exactly once in the constructor; adding a field
     * without an assignment there will not compile.
     */
    public final MetaField<StationGroupLocal>       ENTITYVERSION_META_FIELD;
    /**
     * A list rather than a single MetaField, typed for Long flag values, so the flag word can be
     * described flag by flag.
     */
    public final List<FlagMetaField<StationGroupLocal, Long>>          FLAGS_META_FIELD;
    public final MetaField<StationGroupLocal>       EXPIRATION_META_FIELD;
    public final MetaField<StationGroupLocal>       SERIALNUM_META_FIELD;
    public final MetaField<StationGroupLocal>       MAC_META_FIELD;
    public final MetaField<StationGroupLocal>       NAME_META_FIELD;
    public final MetaField<StationGroupLocal>       IP_META_FIELD;
    public final MetaField<StationGroupLocal>       GATEWAY_META_FIELD;
    public final MetaField<StationGroupLocal>       DNS1_META_FIELD;
    public final MetaField<StationGroupLocal>       DNS2_META_FIELD;
    public final MetaField<StationGroupLocal>       LOGIN_META_FIELD;
    public final MetaField<StationGroupLocal>       PASSWORD_META_FIELD;
    public final MetaField<StationGroupLocal>       PARTITION_META_FIELD;
    public final MetaField<StationGroupLocal>       PROVIDER_META_FIELD;
    public final MetaField<StationGroupLocal>       CODECPROFILE_META_FIELD;
    public final MetaField<StationGroupLocal>       SOFTPHONETYPEID_META_FIELD;
    public final MetaField<StationGroupLocal>       PRIMARYREGION_META_FIELD;
    public final MetaField<StationGroupLocal>       SECONDARYREGION_META_FIELD;
    public final MetaField<StationGroupLocal>       RTCPXRCONFIG_META_FIELD;
    public final MetaField<StationGroupLocal>       RTCPXRPERIOD_META_FIELD;

    /**
     * Null is not a compile-time constant, so this is assigned by an instance initializer.
     * Instance initializers run right after super(...) returns, so the field is already null when
     * the field-creation calls below read it.
     */
    final String fieldNamePrefix = null;

    private StationGroupBeanMetaObject() {
        // Both names are the same string here; the meta name read back below comes from this call.
        super("StationGroup", "StationGroup");

        MetaObject<StationGroupLocal> metaObject = this;
        // Passed as the first argument to every create call, so each field is tied to this
        // object's meta name.
        String fullMetaName = getMetaName();

        // The property keys follow the StationGroupLocal accessor names, for example "serialNum"
        // for getSerialNum and "DNS1" for getDNS1.
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        FLAGS_META_FIELD = metaObject.createFlagMetaFields(fullMetaName, "flags", StationGroupFlagsInfo.FLAGS);
        // The display label states the unit as seconds, which the key alone does not.
        EXPIRATION_META_FIELD = metaObject.createMetaField(fullMetaName, "expiration", generateFieldName(fieldNamePrefix, "Reg. Expiration Timeout (sec)"));
        SERIALNUM_META_FIELD = metaObject.createMetaField(fullMetaName, "serialNum", generateFieldName(fieldNamePrefix, "Serial Number"));
        MAC_META_FIELD = metaObject.createMetaField(fullMetaName, "mac", generateFieldName(fieldNamePrefix, "Mac Address"));
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        IP_META_FIELD = metaObject.createMetaField(fullMetaName, "ip", generateFieldName(fieldNamePrefix, "Ip"));
        GATEWAY_META_FIELD = metaObject.createMetaField(fullMetaName, "gateway", generateFieldName(fieldNamePrefix, "Gateway"));
        DNS1_META_FIELD = metaObject.createMetaField(fullMetaName, "DNS1", generateFieldName(fieldNamePrefix, "DNS1"));
        DNS2_META_FIELD = metaObject.createMetaField(fullMetaName, "DNS2", generateFieldName(fieldNamePrefix, "DNS2"));
        LOGIN_META_FIELD = metaObject.createMetaField(fullMetaName, "login", generateFieldName(fieldNamePrefix, "Login"));
        PASSWORD_META_FIELD = metaObject.createMetaField(fullMetaName, "password", generateFieldName(fieldNamePrefix, "Password"));
        // The key is "partition" but the display label is "Account", so log readers see a
        // different name than the code uses.
        PARTITION_META_FIELD = metaObject.createMetaField(fullMetaName, "partition", generateFieldName(fieldNamePrefix, "Account"));
        PROVIDER_META_FIELD = metaObject.createMetaField(fullMetaName, "provider", generateFieldName(fieldNamePrefix, "Provider"));
        CODECPROFILE_META_FIELD = metaObject.createMetaField(fullMetaName, "codecProfile", generateFieldName(fieldNamePrefix, "Codec Profile"));
        SOFTPHONETYPEID_META_FIELD = metaObject.createMetaField(fullMetaName, "softphoneTypeId", generateFieldName(fieldNamePrefix, "Softphone Type Id"));
        PRIMARYREGION_META_FIELD = metaObject.createMetaField(fullMetaName, "primaryRegion", generateFieldName(fieldNamePrefix, "Primary Region"));
        SECONDARYREGION_META_FIELD = metaObject.createMetaField(fullMetaName, "secondaryRegion", generateFieldName(fieldNamePrefix, "Secondary Region"));
        RTCPXRCONFIG_META_FIELD = metaObject.createMetaField(fullMetaName, "RTCPXRConfig", generateFieldName(fieldNamePrefix, "RTCP-XR Config"));
        RTCPXRPERIOD_META_FIELD = metaObject.createMetaField(fullMetaName, "RTCPXRPeriod", generateFieldName(fieldNamePrefix, "RTCP-XR Period"));

    }
}
