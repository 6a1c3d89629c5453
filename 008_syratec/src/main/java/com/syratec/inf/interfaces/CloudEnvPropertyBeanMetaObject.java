/*
 * Describes the cloud environment property bean for the logging framework as a single shared
 * instance that holds one MetaField per logged field. The private constructor registers each field
 * with its internal name and a display label built by generateFieldName from the prefix.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class CloudEnvPropertyBeanMetaObject extends MetaObject<CloudEnvPropertyLocal> {

    // OBJECT DEFINITION

    public static final CloudEnvPropertyBeanMetaObject META_OBJECT = new CloudEnvPropertyBeanMetaObject();

    // FIELD DEFINITIONS

    public final MetaField<CloudEnvPropertyLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<CloudEnvPropertyLocal> NAME_META_FIELD;
    public final MetaField<CloudEnvPropertyLocal> ENCRYPTED_META_FIELD;
    public final MetaField<CloudEnvPropertyLocal> CLOUDENV_META_FIELD;

    // OBJECT IMPLEMENTATION

    final String fieldNamePrefix = null;

    private CloudEnvPropertyBeanMetaObject() {
        super("CloudEnvProperty", "Cloud Environment Property");

        MetaObject<CloudEnvPropertyLocal> metaObject = this;
        String metaObjectName = metaObject.getMetaName();

        ENTITYVERSION_META_FIELD = metaObject
                .createMetaField(metaObjectName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = metaObject.createMetaField(metaObjectName, "name", generateFieldName(fieldNamePrefix, "Name"));
        ENCRYPTED_META_FIELD = metaObject
                .createMetaField(metaObjectName, "encrypted", generateFieldName(fieldNamePrefix, "Encrypted"));
        CLOUDENV_META_FIELD = metaObject
                .createMetaField(metaObjectName, "cloudEnv", generateFieldName(fieldNamePrefix, "Cloud Env"));

    }
}
