/*
 * Describes the SIP provider entity for the logging layer as one singleton that holds a MetaField
 * per logged property, each pairing the property name with a display label, plus a list of flag
 * fields for the flags value. Every field is made through the inherited createMetaField and
 * getMetaName on this same instance, so the base constructor has to run before any of them is
 * built. The private constructor leaves META_OBJECT as the only instance, and its fields are fixed
 * once the class has loaded.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.SipProviderFlagsInfo;

import java.util.List;

public class SipProviderBeanMetaObject extends MetaObject<SipProviderLocal> {
    /**
     * Built during class initialization, so the fields below exist as soon as anything touches
     * this class.
     */
    public static final SipProviderBeanMetaObject META_OBJECT = new SipProviderBeanMetaObject();

    public final MetaField<SipProviderLocal> ID_META_FIELD;
    public final MetaField<SipProviderLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<SipProviderLocal> NAME_META_FIELD;
    /**
     * Flags get a list of FlagMetaField entries built from SipProviderFlagsInfo.FLAGS, with Long
     * values, instead of the single MetaField each other property gets.
     */
    public final List<FlagMetaField<SipProviderLocal, Long>> FLAGS_META_FIELD;
    public final MetaField<SipProviderLocal> LOGIN_META_FIELD;
    public final MetaField<SipProviderLocal> PASSWORD_META_FIELD;
    public final MetaField<SipProviderLocal> FROMUSER_META_FIELD;
    public final MetaField<SipProviderLocal> FROMDOMAIN_META_FIELD;
    public final MetaField<SipProviderLocal> TODOMAIN_META_FIELD;
    public final MetaField<SipProviderLocal> CODECPROFILE_META_FIELD;
    public final MetaField<SipProviderLocal> INBOUNDDELAYMS_META_FIELD;
    public final MetaField<SipProviderLocal> GRP_META_FIELD;
    public final MetaField<SipProviderLocal> PINGINTERVAL_META_FIELD;
    public final MetaField<SipProviderLocal> PINGMETHOD_META_FIELD;
    public final MetaField<SipProviderLocal> CPS_META_FIELD;
    public final MetaField<SipProviderLocal> CHANNELS_META_FIELD;
    public final MetaField<SipProviderLocal> INBOUNDAMPSCRIPT_META_FIELD;
    public final MetaField<SipProviderLocal> OUTBOUNDAMPSCRIPT_META_FIELD;

    /**
     * Always null, since instance initializers run right after super(...) returns and before the
     * field creation below, so each generateFieldName call gets a null prefix and the labels rest
     * on how that method handles null.
     */
    final String fieldNamePrefix = null;

    private SipProviderBeanMetaObject() {
        super("SipProvider", "SIP Provider");

        // Alias of this typed as the generic base, used only to reach the inherited factory
        // methods.
        final MetaObject<SipProviderLocal> metaObject = SipProviderBeanMetaObject.this;
        // Read once after super(...) has run and passed as the owner name to each field created
        // below.
        String fullMetaName = metaObject.getMetaName();

        // The second argument is the camel-case property name and the third the label built from
        // readable text; the two can differ.
        ID_META_FIELD = metaObject.createMetaField(fullMetaName, "id", generateFieldName(fieldNamePrefix, "Id"));
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        FLAGS_META_FIELD = metaObject.createFlagMetaFields(fullMetaName, "flags", SipProviderFlagsInfo.FLAGS);
        LOGIN_META_FIELD = metaObject.createMetaField(fullMetaName, "login", generateFieldName(fieldNamePrefix, "Login"));
        PASSWORD_META_FIELD = metaObject.createMetaField(fullMetaName, "password", generateFieldName(fieldNamePrefix, "Password"));
        FROMUSER_META_FIELD = metaObject.createMetaField(fullMetaName, "fromUser", generateFieldName(fieldNamePrefix, "from user"));
        FROMDOMAIN_META_FIELD = metaObject.createMetaField(fullMetaName, "fromDomain", generateFieldName(fieldNamePrefix, "from domain"));
        TODOMAIN_META_FIELD = metaObject.createMetaField(fullMetaName, "toDomain", generateFieldName(fieldNamePrefix, "to domain"));
        CODECPROFILE_META_FIELD = metaObject.createMetaField(fullMetaName, "codecProfile", generateFieldName(fieldNamePrefix, "codec profile"));
        INBOUNDDELAYMS_META_FIELD = metaObject.createMetaField(fullMetaName, "inboundDelayMs", generateFieldName(fieldNamePrefix, "inbound delay"));
        // For example, the property grp gets the label text carrier group.
        GRP_META_FIELD = metaObject.createMetaField(fullMetaName, "grp", generateFieldName(fieldNamePrefix, "carrier group"));
        PINGINTERVAL_META_FIELD = metaObject.createMetaField(fullMetaName, "pingInterval", generateFieldName(fieldNamePrefix, "ping interval"));
        PINGMETHOD_META_FIELD = metaObject.createMetaField(fullMetaName, "pingMethod", generateFieldName(fieldNamePrefix, "ping method"));
        CPS_META_FIELD = metaObject.createMetaField(fullMetaName, "cps", generateFieldName(fieldNamePrefix, "cps"));
        CHANNELS_META_FIELD = metaObject.createMetaField(fullMetaName, "channels", generateFieldName(fieldNamePrefix, "channels"));
        INBOUNDAMPSCRIPT_META_FIELD = metaObject.createMetaField(fullMetaName, "inboundAmpScript", generateFieldName(fieldNamePrefix, "inbound processing script"));
        OUTBOUNDAMPSCRIPT_META_FIELD = metaObject.createMetaField(fullMetaName, "outboundAmpScript", generateFieldName(fieldNamePrefix, "outbound processing script"));
    }

}
