/*
 * Singleton description of the carrier-group bean for the logging framework, holding one meta
 * field each for id, entity version, name and carrier. The logger factories read these fields
 * through META_OBJECT.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class CarrierGroupBeanMetaObject extends MetaObject<CarrierGroupLocal> {

    public final MetaField<CarrierGroupLocal> ID_META_FIELD;
    public final MetaField<CarrierGroupLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<CarrierGroupLocal> NAME_META_FIELD;
    public final MetaField<CarrierGroupLocal> CARRIER_META_FIELD;
    final String fieldNamePrefix = null;

    public static final CarrierGroupBeanMetaObject META_OBJECT = new CarrierGroupBeanMetaObject();

    private CarrierGroupBeanMetaObject() {
        super("CarrierGroup", "Carrier Group");
        // getMetaName is read only after super has run; every meta field then gets that same full
        // meta name and the null fieldNamePrefix.
        final String fullMetaName = getMetaName();
        ID_META_FIELD = createMetaField(fullMetaName, "id",
            generateFieldName(fieldNamePrefix, "Id"));
        ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion",
            generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = createMetaField(fullMetaName, "name",
            generateFieldName(fieldNamePrefix, "Name"));
        CARRIER_META_FIELD = createMetaField(fullMetaName, "carrier",
            generateFieldName(fieldNamePrefix, "Carrier"));
    }
}
