/*
 * Singleton meta description of a carrier group for the logging layer, holding one MetaField per
 * logged property: entity version, grp and sipProvider. The group logger factory reads all three.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class SipProviderGroupsBeanMetaObject extends MetaObject<SipProviderGroupsLocal> {
    public static final SipProviderGroupsBeanMetaObject META_OBJECT = new SipProviderGroupsBeanMetaObject();

    public final MetaField<SipProviderGroupsLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<SipProviderGroupsLocal> GRP_META_FIELD;
    public final MetaField<SipProviderGroupsLocal> SIPPROVIDER_META_FIELD;

    final String fieldNamePrefix = null;

    private SipProviderGroupsBeanMetaObject() {
        super("SipProviderGroups", "SIP Provider Outbound Carrier Group");

        final MetaObject<SipProviderGroupsLocal> metaObject = SipProviderGroupsBeanMetaObject.this;
        String fullMetaName = metaObject.getMetaName();

        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        // The grp property is shown to users under the label Name, matching the group name that
        // the id/name extractor returns.
        GRP_META_FIELD = metaObject.createMetaField(fullMetaName, "grp", generateFieldName(fieldNamePrefix, "Name"));
        SIPPROVIDER_META_FIELD = metaObject.createMetaField(fullMetaName, "sipProvider", generateFieldName(fieldNamePrefix, "Sip Provider"));
    }

}
