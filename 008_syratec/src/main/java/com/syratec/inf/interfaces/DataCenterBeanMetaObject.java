/*
 * Describes the data center entity for the logging framework as one MetaObject instance, built
 * when the class loads. That instance registers one MetaField for each data center property,
 * giving each a property name and a readable label. The fields are public and final, so other code
 * can refer to each one as a constant.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class DataCenterBeanMetaObject extends MetaObject<DataCenterLocal> {
    /**
     * This is the only instance, because the constructor is private.
     */
    public static final DataCenterBeanMetaObject META_OBJECT = new DataCenterBeanMetaObject();
    public final MetaField<DataCenterLocal> ID_META_FIELD;
    public final MetaField<DataCenterLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<DataCenterLocal> NAME_META_FIELD;
    public final MetaField<DataCenterLocal> COMMENTS_META_FIELD;
    public final MetaField<DataCenterLocal> SCCADMINSERVERURL_META_FIELD;
    public final MetaField<DataCenterLocal> SCCAUTHORIZATIONTOKEN_META_FIELD;
    public final MetaField<DataCenterLocal> TYPE_META_FIELD;
    public final MetaField<DataCenterLocal> REGION_META_FIELD;
    public final MetaField<DataCenterLocal> COORDINATORPROVIDER_META_FIELD;
    public final MetaField<DataCenterLocal> REPLICATORSETTINGS_META_FIELD;
    public final MetaField<DataCenterLocal> RTCPXRCONFIG_META_FIELD;
    public final MetaField<DataCenterLocal> RTCPXRPERIOD_META_FIELD;

    /**
     * Instance initializers run right after super(), so this is already null when the constructor
     * passes it to generateFieldName for every field.
     */
    final String fieldNamePrefix = null;

    private DataCenterBeanMetaObject() {
        // Passes an identifier-style name and a spaced, readable label; the DataFilter meta object
        // passes the same string for both.
        super("DataCenter", "Data Center");

        MetaObject<DataCenterLocal> mo = this;
        // Fetched once and reused for all twelve fields registered below.
        String fullMetaName = getMetaName();

        // Each property name matches a DataCenterLocal getter (id → getId), and the readable label
        // comes after it; the RTCP-XR entries keep their upper-case property names to match
        // getRTCPXRConfig and getRTCPXRPeriod.
        ID_META_FIELD = mo.createMetaField(fullMetaName, "id", generateFieldName(fieldNamePrefix, "Id"));
        ENTITYVERSION_META_FIELD = mo.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = mo.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        COMMENTS_META_FIELD = mo.createMetaField(fullMetaName, "comments", generateFieldName(fieldNamePrefix, "Comments"));
        SCCADMINSERVERURL_META_FIELD = mo.createMetaField(fullMetaName, "sccAdminServerUrl", generateFieldName(fieldNamePrefix, "Scc Admin Server Url"));
        SCCAUTHORIZATIONTOKEN_META_FIELD = mo.createMetaField(fullMetaName, "sccAuthorizationToken", generateFieldName(fieldNamePrefix, "Scc Authorization Token"));
        TYPE_META_FIELD = mo.createMetaField(fullMetaName, "type", generateFieldName(fieldNamePrefix, "Type"));
        REGION_META_FIELD = mo.createMetaField(fullMetaName, "region", generateFieldName(fieldNamePrefix, "Region"));
        COORDINATORPROVIDER_META_FIELD = mo.createMetaField(fullMetaName, "coordinatorProvider", generateFieldName(fieldNamePrefix, "Coordinator Provider"));
        REPLICATORSETTINGS_META_FIELD = mo.createMetaField(fullMetaName, "replicatorSettings", generateFieldName(fieldNamePrefix, "Replicator Settings"));
        RTCPXRCONFIG_META_FIELD = mo.createMetaField(fullMetaName, "RTCPXRConfig", generateFieldName(fieldNamePrefix, "RTCP-XR Config"));
        RTCPXRPERIOD_META_FIELD = mo.createMetaField(fullMetaName, "RTCPXRPeriod", generateFieldName(fieldNamePrefix, "RTCP-XR Period"));
    }

}
