/*
 * Supplies one reusable getter object per SipRegistrationLocal property, each calling the matching
 * accessor, plus an id/name extractor built from the id and name getters. The logger factory in
 * this package pairs these getters with the meta object's fields, so audit logging reads every
 * property through one common interface.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class SipRegistrationBeanFields {
    /**
     * Each getter is stateless and shared, so one instance serves every registration; the argument
     * must be non-null because the accessor is called on it directly.
     */
    public static final FieldValueGetter<SipRegistrationLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, Long>() {
        public Long getValue(SipRegistrationLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<SipRegistrationLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, String>() {
        public String getValue(SipRegistrationLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<SipRegistrationLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, String>() {
        public String getValue(SipRegistrationLocal object) {
            return object.getName();
        }
    };
    /**
     * getFlags returns a primitive long, which is boxed here, so this getter never yields null.
     */
    public static final FieldValueGetter<SipRegistrationLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, Long>() {
        public Long getValue(SipRegistrationLocal object) {
            return object.getFlags();
        }
    };
    public static final FieldValueGetter<SipRegistrationLocal, String> AOR_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, String>() {
        public String getValue(SipRegistrationLocal object) {
            return object.getAOR();
        }
    };
    public static final FieldValueGetter<SipRegistrationLocal, String> REGISTRAR_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, String>() {
        public String getValue(SipRegistrationLocal object) {
            return object.getRegistrar();
        }
    };
    public static final FieldValueGetter<SipRegistrationLocal, String> LOGIN_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, String>() {
        public String getValue(SipRegistrationLocal object) {
            return object.getLogin();
        }
    };
    /**
     * Returns the stored password as it is; SipRegistrationBeanLoggerFactory logs the password
     * through its own masking getter rather than this one.
     */
    public static final FieldValueGetter<SipRegistrationLocal, String> PASSWORD_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, String>() {
        public String getValue(SipRegistrationLocal object) {
            return object.getPassword();
        }
    };
    /**
     * A null expiry from the accessor is passed through unchanged.
     */
    public static final FieldValueGetter<SipRegistrationLocal, Integer> EXPIRES_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, Integer>() {
        public Integer getValue(SipRegistrationLocal object) {
            return object.getExpires();
        }
    };
    public static final FieldValueGetter<SipRegistrationLocal, String> PRIMARYCONTACT_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, String>() {
        public String getValue(SipRegistrationLocal object) {
            return object.getPrimaryContact();
        }
    };
    public static final FieldValueGetter<SipRegistrationLocal, String> BACKUPCONTACT_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, String>() {
        public String getValue(SipRegistrationLocal object) {
            return object.getBackupContact();
        }
    };
    /**
     * Returns the linked provider object itself, not its id; the logger turns it into an id and
     * name through ProviderBeanFields.ID_NAME_EXTRACTOR.
     */
    public static final FieldValueGetter<SipRegistrationLocal, ProviderLocal> PROVIDER_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, ProviderLocal>() {
        public ProviderLocal getValue(SipRegistrationLocal object) {
            return object.getProvider();
        }
    };
    public static final FieldValueGetter<SipRegistrationLocal, SipProviderLocal> SIPPROVIDER_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, SipProviderLocal>() {
        public SipProviderLocal getValue(SipRegistrationLocal object) {
            return object.getSipProvider();
        }
    };

    /**
     * Takes the id and name through ID_VALUE_GETTER and NAME_VALUE_GETTER, so the logged identity
     * matches the logged id and name fields; the creation, update and removal loggers all receive
     * this extractor.
     */
    public static IdNameExtractor<SipRegistrationLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<SipRegistrationLocal, Long>() {
        public Long getId(SipRegistrationLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(SipRegistrationLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
