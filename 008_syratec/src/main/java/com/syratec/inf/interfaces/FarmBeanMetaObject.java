/*
 * Describes the Farm entity for logging through one shared instance, META_OBJECT. Its constructor
 * creates one MetaField per logged property from the meta name, a property key and a display
 * label. FarmBeanLoggerFactory pairs each of these fields with the matching FarmBeanFields getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class FarmBeanMetaObject extends MetaObject<FarmLocal> {

    /*
     * Statics
     */
    public final static FarmBeanMetaObject META_OBJECT = new FarmBeanMetaObject();
    /*
     * Fields
     */
    public final MetaField<FarmLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<FarmLocal> NAME_META_FIELD;
    public final MetaField<FarmLocal> VERSION_META_FIELD;
    public final MetaField<FarmLocal> STATE_META_FIELD;
    public final MetaField<FarmLocal> TYPE_META_FIELD;
    public final MetaField<FarmLocal> BDCFARM_META_FIELD;

    /**
     * Java runs this initializer after the super call and before the rest of the constructor body,
     * so every generateFieldName call below receives null as the prefix.
     */
    final String fieldNamePrefix = null;

    /**
     * Private, so META_OBJECT is the only instance.
     */
    private FarmBeanMetaObject() {
        super("Farm", "Farm");

        // Read back from the superclass after super(...) has run, so all six fields share the same
        // meta name.
        String fullMetaName = getMetaName();

        ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        VERSION_META_FIELD = createMetaField(fullMetaName, "version", generateFieldName(fieldNamePrefix, "Version"));
        STATE_META_FIELD = createMetaField(fullMetaName, "state", generateFieldName(fieldNamePrefix, "State"));
        TYPE_META_FIELD = createMetaField(fullMetaName, "type", generateFieldName(fieldNamePrefix, "Type"));
        BDCFARM_META_FIELD = createMetaField(fullMetaName, "bdcFarm", generateFieldName(fieldNamePrefix, "Backup Data Center Farm"));
    }
}
