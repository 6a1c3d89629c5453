/*
 * Static accessor objects that each read one DomainHostLocal property through its bean getter, in
 * the shape the logging framework's FieldValueGetter and IdNameExtractor expect.
 * DomainHostBeanLoggerFactory composes several of them with an owner-to-DomainHost getter to build
 * field loggers. ID_NAME_EXTRACTOR reuses ID_VALUE_GETTER so that an entity's log identity and its
 * id come from the same place.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

import java.util.Collection;

/**
 * Holds only static members and is declared abstract. Of the getters here,
 * DomainHostBeanLoggerFactory uses eight: hold music, backup message, JMS host, flags, the three
 * JNLP strings and the active/standby storage hosts. It does not use id, entity version, name,
 * host or any collection getter.
 */
public abstract class DomainHostBeanFields {

    /**
     * Each getter below calls the bean method directly on its argument with no null check, so a
     * null DomainHostLocal throws NullPointerException.
     */
    public static final FieldValueGetter<DomainHostLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Long>() {
        public Long getValue(DomainHostLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, String>() {
        public String getValue(DomainHostLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, String>() {
        public String getValue(DomainHostLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, String> HOLDMUSIC_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, String>() {
        public String getValue(DomainHostLocal object) {
            return object.getHoldMusic();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, String> BACKUPMSG_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, String>() {
        public String getValue(DomainHostLocal object) {
            return object.getBackupMsg();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, String> JMSHOST_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, String>() {
        public String getValue(DomainHostLocal object) {
            return object.getJmsHost();
        }
    };

    /**
     * getFlags returns a primitive long, which is autoboxed to Long here, so this getter never
     * returns null.
     */
    public static final FieldValueGetter<DomainHostLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Long>() {
        public Long getValue(DomainHostLocal object) {
            return object.getFlags();
        }
    };

    /**
     * Returns the related HostLocal bean itself rather than a name; the String form is available
     * separately through getHostName on the bean.
     */
    public static final FieldValueGetter<DomainHostLocal, HostLocal> HOST_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, HostLocal>() {
        public HostLocal getValue(DomainHostLocal object) {
            return object.getHost();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, String> JNLPCODEBASE_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, String>() {
        public String getValue(DomainHostLocal object) {
            return object.getJnlpCodebase();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, String> JNLPJARPATH_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, String>() {
        public String getValue(DomainHostLocal object) {
            return object.getJnlpJarPath();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, String> JNLPURL_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, String>() {
        public String getValue(DomainHostLocal object) {
            return object.getJnlpUrl();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, String> ACTIVESTANDBYSTORAGEHOSTS_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, String>() {
        public String getValue(DomainHostLocal object) {
            return object.getActiveStandbyStorageHosts();
        }
    };

    /**
     * The collection getters use raw Collection, matching DomainHostLocal, so element types are
     * unchecked and callers must cast each element.
     */
    public static final FieldValueGetter<DomainHostLocal, Collection> DOMAINHOSTSOFTWARE_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Collection>() {
        public Collection getValue(DomainHostLocal object) {
            return object.getDomainHostSoftware();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, Collection> DOMAINS_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Collection>() {
        public Collection getValue(DomainHostLocal object) {
            return object.getDomains();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, Collection> DOMAINSBACKUP_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Collection>() {
        public Collection getValue(DomainHostLocal object) {
            return object.getDomainsBackup();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, Collection> DOMAINHOSTBILLINGGROUPS_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Collection>() {
        public Collection getValue(DomainHostLocal object) {
            return object.getDomainHostBillingGroups();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, Collection> REGISTERGROUPS_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Collection>() {
        public Collection getValue(DomainHostLocal object) {
            return object.getRegisterGroups();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, Collection> TELEPHONYDOMAINS_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Collection>() {
        public Collection getValue(DomainHostLocal object) {
            return object.getTelephonyDomains();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, Collection> TELEPHONYDOMAINSBACKUP_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Collection>() {
        public Collection getValue(DomainHostLocal object) {
            return object.getTelephonyDomainsBackup();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, Collection> DOMAINMEDIAHOSTRANKS_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Collection>() {
        public Collection getValue(DomainHostLocal object) {
            return object.getDomainMediaHostRanks();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, Collection> DOMAINAUDIOENCODERHOSTRANKS_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Collection>() {
        public Collection getValue(DomainHostLocal object) {
            return object.getDomainAudioEncoderHostRanks();
        }
    };

    public static final FieldValueGetter<DomainHostLocal, Collection> DOMAINSUMHOSTRANKS_VALUE_GETTER = new FieldValueGetter<DomainHostLocal, Collection>() {
        public Collection getValue(DomainHostLocal object) {
            return object.getDomainSumHostRanks();
        }
    };

    /**
     * Identifies a DomainHost for logs by its id alone: getId returns ID_VALUE_GETTER's Long, and
     * getName renders that same id through StrUtils.valueOf, so id 42 yields StrUtils.valueOf(42L)
     * as the name.
     */
    public static IdNameExtractor<DomainHostLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DomainHostLocal, Long>() {
        public Long getId(DomainHostLocal object) {
            return DomainHostBeanFields.ID_VALUE_GETTER.getValue(object);
        }

        // StrUtils.valueOf receives a boxed Long, so how it treats null decides the name whenever
        // getId returns null.
        public String getName(DomainHostLocal object) {
            return StrUtils.valueOf(DomainHostBeanFields.ID_VALUE_GETTER.getValue(object));
        }
    };
}
