/*
 * Describes the RIS pair entity to the logging framework. A single instance holds one MetaField
 * per logged property, each created from the entity's meta name, a property key and a display
 * label. RisPairBeanLoggerFactory reads these fields from META_OBJECT to label the values that the
 * RisPairBeanFields getters extract.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class RisPairBeanMetaObject extends MetaObject<RisPairLocal> {
    /**
     * This is the only instance, since the constructor is private. It is built during class
     * initialization, and the logger factory reads it from there.
     */
    public static final RisPairBeanMetaObject META_OBJECT = new RisPairBeanMetaObject();
    public final MetaField<RisPairLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<RisPairLocal> PRIMARYURL_META_FIELD;
    public final MetaField<RisPairLocal> SECUREPRIMARYURL_META_FIELD;
    public final MetaField<RisPairLocal> PRIMARYSIPRECPORT_META_FIELD;
    public final MetaField<RisPairLocal> PRIMARYSIPRECTRANSPORT_META_FIELD;
    public final MetaField<RisPairLocal> SECONDARYURL_META_FIELD;
    public final MetaField<RisPairLocal> SECURESECONDARYURL_META_FIELD;
    public final MetaField<RisPairLocal> SECONDARYSIPRECPORT_META_FIELD;
    public final MetaField<RisPairLocal> SECONDARYSIPRECTRANSPORT_META_FIELD;
    public final MetaField<RisPairLocal> OTGID_META_FIELD;
    public final MetaField<RisPairLocal> VERINTENV_META_FIELD;

    /**
     * This prefix is shared by every label created below. As an instance initializer it is
     * assigned after super() returns and before the rest of the constructor runs, so it is already
     * set when generateFieldName is called.
     */
    final String fieldNamePrefix = null;

    private RisPairBeanMetaObject() {
        // Sets the meta name and display name, and getMetaName() is read only after this call.
        // Every field below is keyed under that meta name.
        super("RisPair", "RIS Pair");

        MetaObject<RisPairLocal> metaObject = this;
        String fullMetaName = getMetaName();

        // The second argument follows the RisPairLocal property name, and the third is the display
        // label passed through generateFieldName.
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion",
                generateFieldName(fieldNamePrefix, "Entity Version"));
        PRIMARYURL_META_FIELD = metaObject.createMetaField(fullMetaName, "primaryUrl",
                generateFieldName(fieldNamePrefix, "Primary URL"));
        SECUREPRIMARYURL_META_FIELD = metaObject.createMetaField(fullMetaName, "securePrimaryUrl",
                generateFieldName(fieldNamePrefix, "Secure Primary URL"));
        PRIMARYSIPRECPORT_META_FIELD = metaObject.createMetaField(fullMetaName, "primarySipRecPort",
                generateFieldName(fieldNamePrefix, "Primary SIPREC Port"));
        PRIMARYSIPRECTRANSPORT_META_FIELD = metaObject.createMetaField(fullMetaName, "primarySipRecTransport",
                generateFieldName(fieldNamePrefix, "Primary SIPREC Transport"));
        SECONDARYURL_META_FIELD = metaObject.createMetaField(fullMetaName, "secondaryUrl",
                generateFieldName(fieldNamePrefix, "Secondary URL"));
        SECURESECONDARYURL_META_FIELD = metaObject.createMetaField(fullMetaName, "secureSecondaryUrl",
                generateFieldName(fieldNamePrefix, "Secure Secondary URL"));
        SECONDARYSIPRECPORT_META_FIELD = metaObject.createMetaField(fullMetaName, "secondarySipRecPort",
                generateFieldName(fieldNamePrefix, "Secondary SIPREC Port"));
        SECONDARYSIPRECTRANSPORT_META_FIELD = metaObject.createMetaField(fullMetaName, "secondarySipRecTransport",
                generateFieldName(fieldNamePrefix, "Secondary SIPREC Transport"));
        OTGID_META_FIELD = metaObject.createMetaField(fullMetaName, "otgId",
                generateFieldName(fieldNamePrefix, "OTG ID"));
        // The environment gets the same kind of MetaField as the scalar properties; its
        // lookup-style logging is chosen in RisPairBeanLoggerFactory, not here.
        VERINTENV_META_FIELD = metaObject.createMetaField(fullMetaName, "verintEnv",
                generateFieldName(fieldNamePrefix, "Verint Environment"));
    }
}
