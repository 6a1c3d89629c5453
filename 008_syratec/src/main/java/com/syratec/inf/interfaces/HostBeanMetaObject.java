/*
 * Describes host beans for audit logging. One shared instance carries a meta field for each logged
 * host property, a list of flag meta fields for the flags word, and a nested meta object for the
 * domain-host properties. Every field is created under the meta name set up by the super
 * constructor. HostBeanLoggerFactory reads these fields and pairs each one with its value getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.HostFlagsInfo;

import java.util.List;

public class HostBeanMetaObject extends MetaObject<HostLocal>
{

    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    public static final HostBeanMetaObject META_OBJECT = new HostBeanMetaObject();

    public final MetaField<HostLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<HostLocal> NAME_META_FIELD;
    public final List<FlagMetaField<HostLocal, Long>> FLAGS_META_FIELD;
    public final MetaField<HostLocal> COMMENTS_META_FIELD;
    public final DomainHostBeanMetaObject<HostLocal> DOMAINHOST_META_OBJECT;
    public final MetaField<HostLocal> PROVIDER_META_FIELD;
    public final MetaField<HostLocal> VCCVERSION_META_FIELD;
    public final MetaField<HostLocal> DEPLOYMENTTIME_META_FIELD;
    
    /**
     * Passed to generateFieldName for every display name built below.
     */
    final String fieldNamePrefix = null;

    private HostBeanMetaObject()
    {
        super("Host", "Server");
        MetaObject<HostLocal> metaObject = this;
        // Read once after super() has run, then reused for every field so all of them share the
        // host's meta name.
        String fullMetaName = getMetaName();

        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));

        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));

        // One flag meta field per entry in HostFlagsInfo.FLAGS, all under the "flags" property.
        FLAGS_META_FIELD = metaObject.createFlagMetaFields(fullMetaName, "flags", HostFlagsInfo.FLAGS);

        COMMENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "comments", generateFieldName(fieldNamePrefix, "Comments"));

        // The domain-host meta object is handed this object and the host's meta name instead of
        // building its own.
        DOMAINHOST_META_OBJECT = new DomainHostBeanMetaObject<HostLocal>(metaObject, fullMetaName);

        PROVIDER_META_FIELD = metaObject.createMetaField(fullMetaName, "provider", generateFieldName(fieldNamePrefix, "Provider"));

        VCCVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "vccVersion", generateFieldName(fieldNamePrefix, "Vcc Version"));
        
        DEPLOYMENTTIME_META_FIELD = metaObject.createMetaField(fullMetaName, "deploymentTime", generateFieldName(fieldNamePrefix, "Deployment Time"));
    }
}
