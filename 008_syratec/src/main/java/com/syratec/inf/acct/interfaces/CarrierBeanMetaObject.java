/*
 * Builds a single shared description of the carrier entity, with one meta field each for id,
 * entityVersion and name, each paired with a display label.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/**
 * Describes the carrier entity and its logged fields for the audit loggers.
 */
public class CarrierBeanMetaObject extends MetaObject<CarrierLocal> {

    public final MetaField<CarrierLocal> ID_META_FIELD;
    public final MetaField<CarrierLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<CarrierLocal> NAME_META_FIELD;
    /**
     * Always null, and passed as the prefix to every generated field name.
     */
    final String fieldNamePrefix = null;

    /**
     * The constructor is private, so this is the only instance.
     */
    public static final CarrierBeanMetaObject META_OBJECT = new CarrierBeanMetaObject();

    private CarrierBeanMetaObject() {
        super("Carrier", "Carrier");
        // Read once and reused, so all three fields are created under the same meta name.
        final String fullMetaName = getMetaName();
        ID_META_FIELD = createMetaField(fullMetaName, "id",
            generateFieldName(fieldNamePrefix, "Id"));
        ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion",
            generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = createMetaField(fullMetaName, "name",
            generateFieldName(fieldNamePrefix, "Name"));
    }
}
