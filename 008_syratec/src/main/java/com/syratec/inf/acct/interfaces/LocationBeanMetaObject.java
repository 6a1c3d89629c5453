/*
 * Describes the location entity to the logging framework as a single shared meta object whose only
 * logged field is the name.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class LocationBeanMetaObject extends MetaObject<LocationLocal>{
    public static final LocationBeanMetaObject META_OBJECT = new LocationBeanMetaObject();


    public final MetaField<LocationLocal> NAME_META_FIELD;

    final String fieldNamePrefix = null;

    private LocationBeanMetaObject() {
        super("Location", "Location");

        String metaName = getMetaName();

        // The prefix passed here is always null, as it is in the bill rate meta object.
        NAME_META_FIELD = createMetaField(metaName, "name", generateFieldName(fieldNamePrefix, "Name"));
    }
}
