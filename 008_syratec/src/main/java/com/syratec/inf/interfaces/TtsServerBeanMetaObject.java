/*
 * Describes the TTS server entity to the logging framework with one singleton MetaObject, which
 * holds a MetaField for each of the nine properties logged by default. Each field is built from
 * three parts: the meta name read back from the superclass, the property name used by the entity's
 * accessors, and a label passed through generateFieldName. TtsServerBeanLoggerFactory reads these
 * instance fields through META_OBJECT when it pairs them with value getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class TtsServerBeanMetaObject extends MetaObject<TtsServerLocal> {
    /**
     * This is the only instance, because the constructor is private. The meta fields are instance
     * fields, so code reaches them through this object.
     */
    public static final TtsServerBeanMetaObject META_OBJECT = new TtsServerBeanMetaObject();

    public final MetaField<TtsServerLocal> NAME_META_FIELD;
    public final MetaField<TtsServerLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<TtsServerLocal> ADDRESS_META_FIELD;
    public final MetaField<TtsServerLocal> PROTO_META_FIELD;
    public final MetaField<TtsServerLocal> MAXTTSCAPACITY_META_FIELD;
    public final MetaField<TtsServerLocal> MAXRECGCAPACITY_META_FIELD;
    public final MetaField<TtsServerLocal> ACTIVEFLAG_META_FIELD;
    public final MetaField<TtsServerLocal> DATACENTER_META_FIELD;
    public final MetaField<TtsServerLocal> PROVIDER_META_FIELD;

    /**
     * This field is always null and is passed as the prefix to every generateFieldName call below.
     */
    final String fieldNamePrefix = null;

    private TtsServerBeanMetaObject() {
        super("TtsServer", "TTS Server");
        final TtsServerBeanMetaObject metaObject = this;
        // Read once after super(...) has run, and shared by all nine createMetaField calls.
        final String fullMetaName = getMetaName();
        // The second argument matches the entity's property name, for example "name" for getName.
        // The label goes through generateFieldName with the null prefix.
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        ADDRESS_META_FIELD = metaObject.createMetaField(fullMetaName, "address", generateFieldName(fieldNamePrefix, "Address"));
        PROTO_META_FIELD = metaObject.createMetaField(fullMetaName, "proto", generateFieldName(fieldNamePrefix, "Proto"));
        MAXTTSCAPACITY_META_FIELD = metaObject.createMetaField(fullMetaName, "maxTtsCapacity", generateFieldName(fieldNamePrefix, "Max TTS Capacity"));
        MAXRECGCAPACITY_META_FIELD = metaObject.createMetaField(fullMetaName, "maxRecgCapacity", generateFieldName(fieldNamePrefix, "Max Recognizer Capacity"));
        ACTIVEFLAG_META_FIELD = metaObject.createMetaField(fullMetaName, "activeFlag", generateFieldName(fieldNamePrefix, "Active"));
        DATACENTER_META_FIELD = metaObject.createMetaField(fullMetaName, "dataCenter", generateFieldName(fieldNamePrefix, "Data Center"));
        PROVIDER_META_FIELD = metaObject.createMetaField(fullMetaName, "provider", generateFieldName(fieldNamePrefix, "Provider"));
    }
}
