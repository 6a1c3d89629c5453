/*
 * Describes SIP registration for audit logging: a single shared instance, created during class
 * initialization, holds one meta field per logged property plus a list of flag meta fields. Each
 * field is created under the name returned by getMetaName, and SipRegistrationBeanLoggerFactory
 * reads these public fields to label the values its field loggers extract.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.SipRegistrationFlagsInfo;

import java.util.List;

public class SipRegistrationBeanMetaObject extends MetaObject<SipRegistrationLocal> {
    
    /**
     * The private constructor makes this the only instance; the creation, update and removal
     * loggers all refer to it.
     */
    public static final SipRegistrationBeanMetaObject META_OBJECT = new SipRegistrationBeanMetaObject();

    public final MetaField<SipRegistrationLocal> ID_META_FIELD;
    public final MetaField<SipRegistrationLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<SipRegistrationLocal> NAME_META_FIELD;
    /**
     * Unlike the other fields this is a list, one FlagMetaField per entry of
     * SipRegistrationFlagsInfo.FLAGS, with Long as the flag value type.
     */
    public final List<FlagMetaField<SipRegistrationLocal, Long>> FLAGS_META_FIELD;
    public final MetaField<SipRegistrationLocal> AOR_META_FIELD;
    public final MetaField<SipRegistrationLocal> REGISTRAR_META_FIELD;
    public final MetaField<SipRegistrationLocal> LOGIN_META_FIELD;
    public final MetaField<SipRegistrationLocal> PASSWORD_META_FIELD;
    public final MetaField<SipRegistrationLocal> EXPIRES_META_FIELD;
    public final MetaField<SipRegistrationLocal> PRIMARYCONTACT_META_FIELD;
    public final MetaField<SipRegistrationLocal> BACKUPCONTACT_META_FIELD;
    public final MetaField<SipRegistrationLocal> PROVIDER_META_FIELD;
    public final MetaField<SipRegistrationLocal> SIPPROVIDER_META_FIELD;

    /**
     * Field initializers run after super(...) returns and before the rest of the constructor body,
     * so this is already null when the field names below are generated.
     */
    final String fieldNamePrefix = null;

    private SipRegistrationBeanMetaObject() {
        super("SipRegistration", "SIP Registration");
        MetaObject<SipRegistrationLocal> metaObject = this;
        // Read once, after the superclass constructor has run, and reused as the owning name for
        // every field.
        String fullMetaName = getMetaName();
        ID_META_FIELD = metaObject.createMetaField(fullMetaName, "id", generateFieldName(fieldNamePrefix, "Id"));
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        // Flag fields get no generated display name here; createFlagMetaFields takes the flag
        // definitions instead.
        FLAGS_META_FIELD = metaObject.createFlagMetaFields(fullMetaName, "flags", SipRegistrationFlagsInfo.FLAGS);
        AOR_META_FIELD = metaObject.createMetaField(fullMetaName, "AOR", generateFieldName(fieldNamePrefix, "AOR"));
        REGISTRAR_META_FIELD = metaObject.createMetaField(fullMetaName, "registrar", generateFieldName(fieldNamePrefix, "Registrar"));
        LOGIN_META_FIELD = metaObject.createMetaField(fullMetaName, "login", generateFieldName(fieldNamePrefix, "Login"));
        PASSWORD_META_FIELD = metaObject.createMetaField(fullMetaName, "password", generateFieldName(fieldNamePrefix, "Password"));
        EXPIRES_META_FIELD = metaObject.createMetaField(fullMetaName, "expires", generateFieldName(fieldNamePrefix, "Expires"));
        PRIMARYCONTACT_META_FIELD = metaObject.createMetaField(fullMetaName, "primaryContact", generateFieldName(fieldNamePrefix, "primary contact"));
        BACKUPCONTACT_META_FIELD = metaObject.createMetaField(fullMetaName, "backupContact", generateFieldName(fieldNamePrefix, "backup contact"));
        PROVIDER_META_FIELD = metaObject.createMetaField(fullMetaName, "provider", generateFieldName(fieldNamePrefix, "Provider"));
        SIPPROVIDER_META_FIELD = metaObject.createMetaField(fullMetaName, "sipProvider", generateFieldName(fieldNamePrefix, "sip provider"));
    }
}
