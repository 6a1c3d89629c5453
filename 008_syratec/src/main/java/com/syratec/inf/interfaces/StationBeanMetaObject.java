/*
 * Describes the station entity for logging as a single shared instance that holds one meta field
 * per logged station property. It also holds a list of flag meta fields for the flags value. All
 * fields are created in the constructor through the base class helpers, under the entity name read
 * from the base class. StationBeanLoggerFactory pairs each of these fields with a value getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.StationFlagsInfo;

import java.util.List;

/**
 * Meta object for entity (bean) <code>station</code>.
 */
public class StationBeanMetaObject extends MetaObject<StationLocal> {

    /**
     * The constructor is private, so this constant is the only instance, and the logger factories
     * reach the meta fields through it.
     */
    public static final StationBeanMetaObject META_OBJECT = new StationBeanMetaObject();

    public final MetaField<StationLocal>    ENTITYVERSION_META_FIELD;
    /**
     * Unlike the other fields, flags become a list of flag meta fields built from
     * StationFlagsInfo.FLAGS, and that list is what BitFlagsFieldLogger receives.
     */
    public final List<FlagMetaField<StationLocal, Long>> FLAGS_META_FIELD;
    public final MetaField<StationLocal>    STATIONGROUP_META_FIELD;
    public final MetaField<StationLocal>    REGTIME_META_FIELD;
    public final MetaField<StationLocal>    REGEXP_META_FIELD;
    public final MetaField<StationLocal>    PASSWORD_META_FIELD;
    public final MetaField<StationLocal>    CODECPROFILE_META_FIELD;
    public final MetaField<StationLocal>    SOFTPHONETYPEID_META_FIELD;
    public final MetaField<StationLocal>    PRIMARYREGION_META_FIELD;
    public final MetaField<StationLocal>    SECONDARYREGION_META_FIELD;
    public final MetaField<StationLocal>    RTCPXRCONFIG_META_FIELD;
    public final MetaField<StationLocal>    RTCPXRPERIOD_META_FIELD;

    /**
     * As an instance field it is assigned after the super call and before the constructor body
     * runs, so it already holds null when passed to generateFieldName below.
     */
    final String fieldNamePrefix = null;

    private StationBeanMetaObject() {
        super("Station", "Station");

        MetaObject<StationLocal> metaObject = this;
        // Every meta field below is created under this entity name, which is read from the base
        // class after super has run.
        String entityName = getMetaName();

        // Each field pairs a property key such as entityVersion with a display label built by
        // generateFieldName from the prefix and the label text.
        this.ENTITYVERSION_META_FIELD = metaObject
                .createMetaField(entityName,
                        "entityVersion",
                        generateFieldName(fieldNamePrefix, "Entity Version"));
        this.FLAGS_META_FIELD = metaObject
                .createFlagMetaFields(entityName,
                        "flags",
                        StationFlagsInfo.FLAGS);
        this.STATIONGROUP_META_FIELD = metaObject
                .createMetaField(entityName,
                        "stationGroup",
                        generateFieldName(fieldNamePrefix, "Station Group"));
        this.REGTIME_META_FIELD = metaObject
                .createMetaField(entityName,
                        "regTime",
                        generateFieldName(fieldNamePrefix, "Registration Time"));
        this.REGEXP_META_FIELD = metaObject
                .createMetaField(entityName,
                        "regExp",
                        generateFieldName(fieldNamePrefix, "Reg. Expiration Timeout (sec)"));
        this.PASSWORD_META_FIELD = metaObject
                .createMetaField(entityName,
                        "password",
                        generateFieldName(fieldNamePrefix, "Password"));
        this.CODECPROFILE_META_FIELD = metaObject
                .createMetaField(entityName,
                        "codecProfile",
                        generateFieldName(fieldNamePrefix, "Codec Profile"));
        this.SOFTPHONETYPEID_META_FIELD = metaObject
                .createMetaField(entityName,
                        "softphoneTypeId",
                        generateFieldName(fieldNamePrefix, "Forced Softphone Type Id"));
        this.PRIMARYREGION_META_FIELD = metaObject
                .createMetaField(entityName,
                        "primaryRegion",
                        generateFieldName(fieldNamePrefix, "Primary Region"));
        this.SECONDARYREGION_META_FIELD = metaObject
                .createMetaField(entityName,
                        "secondaryRegion",
                        generateFieldName(fieldNamePrefix, "Secondary Region"));
        // These keys keep their upper-case RTCPXR form, unlike the camel-case keys above, and
        // renaming one changes the key the meta field is created with.
        this.RTCPXRCONFIG_META_FIELD = metaObject
                .createMetaField(entityName,
                        "RTCPXRConfig",
                        generateFieldName(fieldNamePrefix, "RTCP-XR Config"));
        this.RTCPXRPERIOD_META_FIELD = metaObject
                .createMetaField(entityName,
                        "RTCPXRPeriod",
                        generateFieldName(fieldNamePrefix, "RTCP-XR Period"));
    }

}
