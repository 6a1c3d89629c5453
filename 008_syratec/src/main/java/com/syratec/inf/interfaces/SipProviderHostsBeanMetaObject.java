/*
 * Describes SIP provider host entities to the logging layer through one shared meta object. The
 * meta name and label go to the superclass, and the private constructor registers one meta field
 * for each logged property. Each meta field gets a property key and a display label.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class SipProviderHostsBeanMetaObject extends MetaObject<SipProviderHostsLocal> {

    public static final SipProviderHostsBeanMetaObject META_OBJECT = new SipProviderHostsBeanMetaObject();

    public final MetaField<SipProviderHostsLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<SipProviderHostsLocal> SIPPROVIDER_META_FIELD;
    public final MetaField<SipProviderHostsLocal> URI_META_FIELD;
    public final MetaField<SipProviderHostsLocal> RANK_META_FIELD;
    public final MetaField<SipProviderHostsLocal> CPS_META_FIELD;

    /**
     * The same null prefix is passed along with every label below.
     */
    final String fieldNamePrefix = ((String) null);

    private SipProviderHostsBeanMetaObject() {
        super("SipProviderHosts", "Sip Provider Endpoint");

        // Each field is created under the meta name set by the super call. Each key matches a
        // column name documented on the entity interface, for example "cps", which is labelled
        // "Calls per Second".
        String fullMetaName = this.getMetaName();
        ENTITYVERSION_META_FIELD = this.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        SIPPROVIDER_META_FIELD = this.createMetaField(fullMetaName, "sipProvider", generateFieldName(fieldNamePrefix, "Sip Provider"));
        URI_META_FIELD = this.createMetaField(fullMetaName, "uri", generateFieldName(fieldNamePrefix, "Uri"));
        RANK_META_FIELD = this.createMetaField(fullMetaName, "rank", generateFieldName(fieldNamePrefix, "Rank"));
        CPS_META_FIELD = this.createMetaField(fullMetaName, "cps", generateFieldName(fieldNamePrefix,
                "Calls per Second"));
    }
}
