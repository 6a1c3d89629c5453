/*
 * Describes SBCEntity beans to the logging framework. It registers a meta name and display label
 * with the base class and creates one MetaField per logged property. The private constructor and
 * META_OBJECT give a single shared instance, whose fields the logger factory reads.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class SBCEntityBeanMetaObject extends MetaObject<SBCEntityLocal> {
    public static final SBCEntityBeanMetaObject META_OBJECT =new SBCEntityBeanMetaObject();

    public final MetaField<SBCEntityLocal> NAME_META_FIELD;
    public final MetaField<SBCEntityLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<SBCEntityLocal> DESCRIPTION_META_FIELD;
    public final MetaField<SBCEntityLocal> RESTUSERNAME_META_FIELD;
    public final MetaField<SBCEntityLocal> DATACENTER_META_FIELD;

    final String fieldNamePrefix = null;

    private SBCEntityBeanMetaObject() {
        super("SBCEntity", "SBC Entity");

        final MetaObject<SBCEntityLocal> metaObject = this;

        // Read only after super(...) has run, so it is the meta name registered just above, and it
        // owns every field created below.
        final String fullMetaName = getMetaName();
        // Each field gets its bean property name plus a readable label, which passes through
        // generateFieldName with the null prefix.
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        DESCRIPTION_META_FIELD = metaObject.createMetaField(fullMetaName, "description", generateFieldName(fieldNamePrefix, "Description"));
        RESTUSERNAME_META_FIELD = metaObject.createMetaField(fullMetaName, "RESTUserName", generateFieldName(fieldNamePrefix, "REST User Name"));
        DATACENTER_META_FIELD = metaObject.createMetaField(fullMetaName, "dataCenter", generateFieldName(fieldNamePrefix, "Data Center"));
    }

}
