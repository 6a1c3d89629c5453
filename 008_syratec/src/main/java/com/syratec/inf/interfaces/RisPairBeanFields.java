/*
 * Exposes each readable property of a RIS pair as a shared FieldValueGetter constant, so logging
 * code can read values without calling the RisPairLocal getters itself. RisPairBeanLoggerFactory
 * pairs these getters with the meta fields of RisPairBeanMetaObject to build creation and update
 * loggers, and ID_NAME_EXTRACTOR supplies the identity shown for a logged pair. Each getter only
 * forwards to the matching interface method, so what it returns for a given entity, including
 * null, is whatever that method returns.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

import java.util.Collection;

public abstract class RisPairBeanFields {
    public static final FieldValueGetter<RisPairLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<RisPairLocal, Long>() {
        public Long getValue(RisPairLocal object) {
            return (object).getId();
        }
    };
    public static final FieldValueGetter<RisPairLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<RisPairLocal, String>() {
        public String getValue(RisPairLocal object) {
            return (object).getEntityVersion();
        }
    };
    public static final FieldValueGetter<RisPairLocal, String> PRIMARYURL_VALUE_GETTER = new FieldValueGetter<RisPairLocal, String>() {
        public String getValue(RisPairLocal object) {
            return (object).getPrimaryUrl();
        }
    };
    /**
     * getSecurePrimaryUrl returns a primitive boolean that is autoboxed here, so this getter
     * cannot yield null, unlike the secondary secure flag, which is declared as a Boolean wrapper.
     */
    public static final FieldValueGetter<RisPairLocal, Boolean> SECUREPRIMARYURL_VALUE_GETTER = new FieldValueGetter<RisPairLocal, Boolean>() {
        public Boolean getValue(RisPairLocal object) {
            return (object).getSecurePrimaryUrl();
        }
    };
    public static final FieldValueGetter<RisPairLocal, Integer> PRIMARYSIPRECPORT_VALUE_GETTER = new FieldValueGetter<RisPairLocal, Integer>() {
        public Integer getValue(RisPairLocal object) {
            return (object).getPrimarySipRecPort();
        }
    };
    /**
     * The primary transport is a primitive int that is boxed to Integer, so it cannot be null,
     * while SECONDARYSIPRECTRANSPORT_VALUE_GETTER passes on a wrapper that may be null.
     */
    public static final FieldValueGetter<RisPairLocal, Integer> PRIMARYSIPRECTRANSPORT_VALUE_GETTER = new FieldValueGetter<RisPairLocal, Integer>() {
        public Integer getValue(RisPairLocal object) {
            return (object).getPrimarySipRecTransport();
        }
    };
    public static final FieldValueGetter<RisPairLocal, String> SECONDARYURL_VALUE_GETTER = new FieldValueGetter<RisPairLocal, String>() {
        public String getValue(RisPairLocal object) {
            return (object).getSecondaryUrl();
        }
    };
    public static final FieldValueGetter<RisPairLocal, Boolean> SECURESECONDARYURL_VALUE_GETTER = new FieldValueGetter<RisPairLocal, Boolean>() {
        public Boolean getValue(RisPairLocal object) {
            return (object).getSecureSecondaryUrl();
        }
    };
    public static final FieldValueGetter<RisPairLocal, Integer> SECONDARYSIPRECPORT_VALUE_GETTER = new FieldValueGetter<RisPairLocal, Integer>() {
        public Integer getValue(RisPairLocal object) {
            return (object).getSecondarySipRecPort();
        }
    };
    public static final FieldValueGetter<RisPairLocal, Integer> SECONDARYSIPRECTRANSPORT_VALUE_GETTER = new FieldValueGetter<RisPairLocal, Integer>() {
        public Integer getValue(RisPairLocal object) {
            return (object).getSecondarySipRecTransport();
        }
    };
    public static final FieldValueGetter<RisPairLocal, String> OTGID_VALUE_GETTER = new FieldValueGetter<RisPairLocal, String>() {
        public String getValue(RisPairLocal object) {
            return (object).getOtgId();
        }
    };
    /**
     * Returns the related environment entity rather than a scalar, so the logger factory hands it
     * to a LookupFieldLogger together with VerintEnvBeanFields.ID_NAME_EXTRACTOR instead of using
     * a SimpleFieldLogger.
     */
    public static final FieldValueGetter<RisPairLocal, VerintEnvLocal> VERINTENV_VALUE_GETTER = new FieldValueGetter<RisPairLocal, VerintEnvLocal>() {
        public VerintEnvLocal getValue(RisPairLocal object) {
            return (object).getVerintEnv();
        }
    };
    public static final FieldValueGetter<RisPairLocal, Long> VERINTENVID_VALUE_GETTER = new FieldValueGetter<RisPairLocal, Long>() {
        public Long getValue(RisPairLocal object) {
            return (object).getVerintEnvId();
        }
    };
    public static final FieldValueGetter<RisPairLocal, Collection> DOMAINS_VALUE_GETTER = new FieldValueGetter<RisPairLocal, Collection>() {
        public Collection getValue(RisPairLocal object) {
            return (object).getDomains();
        }
    };
    /**
     * Identifies a pair by its id for both the id and the name, rather than by
     * RisPairLocal.getName(). For example, a pair with id 42 is logged with id 42 and the name
     * produced by StrUtils.valueOf(42L).
     */
    public static IdNameExtractor<RisPairLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<RisPairLocal, Long>() {
        public Long getId(RisPairLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(RisPairLocal object) {
            return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
        }
    };

}
