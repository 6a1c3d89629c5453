/*
 * Singleton logging metadata for domain type entities. It passes the type name and display label
 * to the MetaObject base, then creates one MetaField each for id, entity version and name. The
 * logger factory pairs these fields with the matching getters in DomainTypeBeanFields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class DomainTypeBeanMetaObject
        extends MetaObject<DomainTypeLocal>
{
    /**
     * Built during class initialization through the private constructor, so this is the only
     * instance.
     */
    public static final DomainTypeBeanMetaObject META_OBJECT = new DomainTypeBeanMetaObject();
    public final MetaField<DomainTypeLocal> ID_META_FIELD;
    public final MetaField<DomainTypeLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<DomainTypeLocal> NAME_META_FIELD;
    /**
     * Always null, so each generateFieldName call below receives a null prefix; the initializer
     * runs after super and before the constructor reads the field.
     */
    final String fieldNamePrefix = null;

    private DomainTypeBeanMetaObject()
    {
        super("DomainType", "Domain Type");

        MetaObject<DomainTypeLocal> metaObject = this;
        String fullMetaName = getMetaName();
        this.ID_META_FIELD = metaObject.createMetaField(fullMetaName, "id", generateFieldName(this.fieldNamePrefix, "Id"));
        this.ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(this.fieldNamePrefix, "Entity Version"));
        this.NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(this.fieldNamePrefix, "Name"));
    }
}
