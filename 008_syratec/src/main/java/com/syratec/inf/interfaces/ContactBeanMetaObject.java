/*
 * Describes an owner's contact fields for logging. The constructor creates one meta field per
 * contact property on the root owner and keeps each in a public final field, which
 * ContactBeanLoggerFactory reads when it builds its loggers. Construction must finish before any
 * logger factory uses these fields, because they are assigned only here.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class ContactBeanMetaObject<T> extends MetaObject<T> {

    public final MetaField<T> ENTITYVERSION_META_FIELD;
    public final MetaField<T> NAME_META_FIELD;
    public final MetaField<T> ADDR1_META_FIELD;
    public final MetaField<T> ADDR2_META_FIELD;
    public final MetaField<T> CITY_META_FIELD;
    public final MetaField<T> STATE_META_FIELD;
    public final MetaField<T> ZIP_META_FIELD;
    public final MetaField<T> COUNTRY_META_FIELD;
    public final MetaField<T> PHONE_META_FIELD;
    public final MetaField<T> FAX_META_FIELD;
    public final MetaField<T> EMAIL_META_FIELD;

    public ContactBeanMetaObject(MetaObject<T> rootOwner, String directOwnerFullMetaName) {
        // Passes the root owner's meta name and name to the superclass, so this object reports the
        // same identity as the root rather than one of its own.
        super(rootOwner.getMetaName(), rootOwner.getName());
        // fields are registered on the root owner, not on this object
        MetaObject<T> metaObject = rootOwner;
        // Nests the contact under its direct owner's path: for a direct owner path of "Agent",
        // every field below is created under "Agent.Contact".
        String fullMetaName = directOwnerFullMetaName + ".Contact";
        // The same prefix goes with each display label to generateFieldName, so all eleven field
        // names are built the same way.
        String fieldNamePrefix = "Contact";
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        ADDR1_META_FIELD = metaObject.createMetaField(fullMetaName, "addr1", generateFieldName(fieldNamePrefix, "Addr1"));
        ADDR2_META_FIELD = metaObject.createMetaField(fullMetaName, "addr2", generateFieldName(fieldNamePrefix, "Addr2"));
        CITY_META_FIELD = metaObject.createMetaField(fullMetaName, "city", generateFieldName(fieldNamePrefix, "City"));
        STATE_META_FIELD = metaObject.createMetaField(fullMetaName, "state", generateFieldName(fieldNamePrefix, "State"));
        ZIP_META_FIELD = metaObject.createMetaField(fullMetaName, "zip", generateFieldName(fieldNamePrefix, "Zip"));
        COUNTRY_META_FIELD = metaObject.createMetaField(fullMetaName, "country", generateFieldName(fieldNamePrefix, "Country"));
        PHONE_META_FIELD = metaObject.createMetaField(fullMetaName, "phone", generateFieldName(fieldNamePrefix, "Phone"));
        FAX_META_FIELD = metaObject.createMetaField(fullMetaName, "fax", generateFieldName(fieldNamePrefix, "Fax"));
        EMAIL_META_FIELD = metaObject.createMetaField(fullMetaName, "email", generateFieldName(fieldNamePrefix, "Email"));
    }
}
