/*
 * Holds the logging metadata for a DomainHost nested inside another logged object: one MetaField
 * per logged scalar property, plus a list of flag meta fields. The constructor registers each
 * field through the root owner's createMetaField or createFlagMetaFields, under the path
 * directOwnerFullMetaName + ".DomainHost". DomainHostBeanLoggerFactory then pairs these fields
 * with value getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.DomainHostFlagsInfo;

import java.util.List;

public class DomainHostBeanMetaObject<T> extends MetaObject<T> {
    public final MetaField<T> HOLDMUSIC_META_FIELD;
    public final MetaField<T> BACKUPMSG_META_FIELD;
    public final MetaField<T> JMSHOST_META_FIELD;
    public final List<FlagMetaField<T, Long>> FLAGS_META_FIELD;
    public final MetaField<T> JNLPCODEBASE_META_FIELD;
    public final MetaField<T> JNLPJARPATH_META_FIELD;
    public final MetaField<T> JNLPURL_META_FIELD;
    public final MetaField<T> ACTIVESTANDBYSTORAGEHOSTS_META_FIELD;

    public DomainHostBeanMetaObject(MetaObject<T> rootOwner, String directOwnerFullMetaName) {
        // Copies the root owner's meta name and name into this object, and every field below is
        // created on that root rather than on this object.
        super(rootOwner.getMetaName(), rootOwner.getName());
        final MetaObject<T> metaObject = rootOwner;
        // For example, an owner path of "Domain" gives "Domain.DomainHost", which every field
        // below shares as its prefix.
        String fullMetaName = directOwnerFullMetaName + ".DomainHost";
        // The prefix stays null, so each display name depends only on how generateFieldName treats
        // a null prefix.
        String fieldNamePrefix = null;
        HOLDMUSIC_META_FIELD = metaObject.createMetaField(fullMetaName, "holdMusic", generateFieldName(fieldNamePrefix, "Hold Music"));
        BACKUPMSG_META_FIELD = metaObject.createMetaField(fullMetaName, "backupMsg", generateFieldName(fieldNamePrefix, "Backup Music"));
        JMSHOST_META_FIELD = metaObject.createMetaField(fullMetaName, "jmsHost", generateFieldName(fieldNamePrefix, "JMS Host"));
        FLAGS_META_FIELD = metaObject.createFlagMetaFields(fullMetaName, "flags", DomainHostFlagsInfo.FLAGS);
        JNLPCODEBASE_META_FIELD = metaObject.createMetaField(fullMetaName, "jnlpCodebase", generateFieldName(fieldNamePrefix, "JNLP Code Base"));
        JNLPJARPATH_META_FIELD = metaObject.createMetaField(fullMetaName, "jnlpJarPath", generateFieldName(fieldNamePrefix, "JNLP Jar Path"));
        JNLPURL_META_FIELD = metaObject.createMetaField(fullMetaName, "jnlpUrl", generateFieldName(fieldNamePrefix, "JNLP Url"));
        ACTIVESTANDBYSTORAGEHOSTS_META_FIELD = metaObject.createMetaField(fullMetaName, "activeStandbyStorageHosts", generateFieldName(fieldNamePrefix, "Active/Standby Storage Aerospike Cluster"));
    }
}
