/*
 * Describes SBCEntityEndpoint beans to the logging framework. It registers the meta name and
 * display label, then creates one MetaField per logged property. A single shared instance is
 * exposed through META_OBJECT, and the endpoint logger factory reads its public fields to label
 * each logged value.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class SBCEntityEndpointBeanMetaObject extends MetaObject<SBCEntityEndpointLocal> {
    /**
     * The constructor is private, so this is the only instance. Its fields are final and assigned
     * once in the constructor.
     */
    public static final SBCEntityEndpointBeanMetaObject META_OBJECT =new SBCEntityEndpointBeanMetaObject();

    public final MetaField<SBCEntityEndpointLocal> NAME_META_FIELD;
    public final MetaField<SBCEntityEndpointLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<SBCEntityEndpointLocal> ADDRESS_META_FIELD;
    public final MetaField<SBCEntityEndpointLocal> TYPE_META_FIELD;
    public final MetaField<SBCEntityEndpointLocal> DESCRIPTION_META_FIELD;
    public final MetaField<SBCEntityEndpointLocal> SBCENTITY_META_FIELD;

    final String fieldNamePrefix = null;

    private SBCEntityEndpointBeanMetaObject() {
        super("SBCEntityEndpoint", "SBC Entity Endpoint");

        final MetaObject<SBCEntityEndpointLocal> metaObject = this;

        // Taken after the super constructor has stored the meta name, so every field below shares
        // that owner.
        final String fullMetaName = getMetaName();
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        ADDRESS_META_FIELD = metaObject.createMetaField(fullMetaName, "address", generateFieldName(fieldNamePrefix, "Address"));
        TYPE_META_FIELD = metaObject.createMetaField(fullMetaName, "type", generateFieldName(fieldNamePrefix, "Type"));
        DESCRIPTION_META_FIELD = metaObject.createMetaField(fullMetaName, "description", generateFieldName(fieldNamePrefix, "Description"));
        // Describes the link to the owning SBCEntity. The logger factory uses this field for its
        // lookup logger.
        SBCENTITY_META_FIELD = metaObject.createMetaField(fullMetaName, "SBCEntity", generateFieldName(fieldNamePrefix, "SBCEntity"));
    }

}
