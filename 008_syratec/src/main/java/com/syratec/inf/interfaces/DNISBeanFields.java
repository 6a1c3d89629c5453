/*
 * Supplies one reusable accessor per DNIS property, each a FieldValueGetter that reads a single
 * value from a DNISLocal bean, plus an IdNameExtractor built from the id and name getters.
 * DNISBeanLoggerFactory pairs these getters with the matching meta fields of DNISBeanMetaObject to
 * build field loggers for the create, update and removal actions. Reference properties have a
 * getter that returns the related bean, and some also have a second getter for the related bean's
 * numeric id. All members are static, so every logger shares the same getter instances.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.DialPlanLocal;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

/**
 * Abstract so it is not instantiated directly; it holds nothing but static fields.
 */
public abstract class DNISBeanFields {


    /**
     * Read by ID_NAME_EXTRACTOR below rather than by a field logger, so the id reaches the logs as
     * the record identifier and not as a logged field.
     */
    public static final FieldValueGetter<DNISLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DNISLocal, Long>() {
        public Long getValue(DNISLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<DNISLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<DNISLocal, String>() {
        public String getValue(DNISLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<DNISLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<DNISLocal, String>() {
        public String getValue(DNISLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<DNISLocal, String> COMMENTS_VALUE_GETTER = new FieldValueGetter<DNISLocal, String>() {
        public String getValue(DNISLocal object) {
            return object.getComments();
        }
    };

    /**
     * Flags come back as one Long. The logger factory hands this getter to a BitFlagsFieldLogger
     * together with the list of per-flag meta fields built from DNISFlagsInfo, rather than pairing
     * it with a single meta field.
     */
    public static final FieldValueGetter<DNISLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<DNISLocal, Long>() {
        public Long getValue(DNISLocal object) {
            return object.getFlags();
        }
    };

    public static final FieldValueGetter<DNISLocal, String> GROUP_VALUE_GETTER = new FieldValueGetter<DNISLocal, String>() {
        public String getValue(DNISLocal object) {
            return object.getGroup();
        }
    };

    public static final FieldValueGetter<DNISLocal, String> DATEASSIGNED_VALUE_GETTER = new FieldValueGetter<DNISLocal, String>() {
        public String getValue(DNISLocal object) {
            return object.getDateAssigned();
        }
    };

    public static final FieldValueGetter<DNISLocal, String> DATEAVAILABLE_VALUE_GETTER = new FieldValueGetter<DNISLocal, String>() {
        public String getValue(DNISLocal object) {
            return object.getDateAvailable();
        }
    };

    public static final FieldValueGetter<DNISLocal, Integer> FAILSIPCODE_VALUE_GETTER = new FieldValueGetter<DNISLocal, Integer>() {
        public Integer getValue(DNISLocal object) {
            return object.getFailSipCode();
        }
    };

    // DNISInfo: com.syratec.inf.interfaces.DNISInfoLocal
    public static final FieldValueGetter<DNISLocal, DNISInfoLocal> DNISINFO_VALUE_GETTER = new FieldValueGetter<DNISLocal, DNISInfoLocal>() {
        // Returns the embedded DNISInfo bean. The logger factory does not log it directly but
        // chains it with DNISInfoBeanFields.E164NUMBER_VALUE_GETTER through SubFieldValueGetter,
        // so the E.164 number is logged as a field of the DNIS.
        public DNISInfoLocal getValue(DNISLocal object) {
            return object.getDNISInfo();
        }
    };

    // numberCategory: com.syratec.inf.interfaces.NumberCategoryLocal
    public static final FieldValueGetter<DNISLocal, NumberCategoryLocal> NUMBERCATEGORY_VALUE_GETTER = new FieldValueGetter<DNISLocal, NumberCategoryLocal>() {
        // Reference getters like this one return the related bean itself; the logger factory
        // passes them to a LookupFieldLogger along with the related type's ID_NAME_EXTRACTOR.
        public NumberCategoryLocal getValue(DNISLocal object) {
            return object.getNumberCategory();
        }
    };

    public static final FieldValueGetter<DNISLocal, Long> NUMBERCATEGORYID_VALUE_GETTER = new FieldValueGetter<DNISLocal, Long>() {
        public Long getValue(DNISLocal object) {
            // Returns the related category's id as a plain Long, alongside the getter above that
            // returns the bean.
            return object.getNumberCategoryId();
        }
    };

    // provider: com.syratec.inf.interfaces.ProviderLocal
    public static final FieldValueGetter<DNISLocal, ProviderLocal> PROVIDER_VALUE_GETTER = new FieldValueGetter<DNISLocal, ProviderLocal>() {
        public ProviderLocal getValue(DNISLocal object) {
            return object.getProvider();
        }
    };

    public static final FieldValueGetter<DNISLocal, Long> PROVIDERID_VALUE_GETTER = new FieldValueGetter<DNISLocal, Long>() {
        public Long getValue(DNISLocal object) {
            return object.getProviderId();
        }
    };

    // partition: com.syratec.inf.interfaces.PartitionLocal
    public static final FieldValueGetter<DNISLocal, PartitionLocal> PARTITION_VALUE_GETTER = new FieldValueGetter<DNISLocal, PartitionLocal>() {
        public PartitionLocal getValue(DNISLocal object) {
            return object.getPartition();
        }
    };

    public static final FieldValueGetter<DNISLocal, Long> PARTITIONID_VALUE_GETTER = new FieldValueGetter<DNISLocal, Long>() {
        public Long getValue(DNISLocal object) {
            return object.getPartitionId();
        }
    };

    // dialPlan: com.syratec.inf.acct.interfaces.DialPlanLocal
    public static final FieldValueGetter<DNISLocal, DialPlanLocal> DIALPLAN_VALUE_GETTER = new FieldValueGetter<DNISLocal, DialPlanLocal>() {
        public DialPlanLocal getValue(DNISLocal object) {
            return object.getDialPlan();
        }
    };

    public static final FieldValueGetter<DNISLocal, Long> DIALPLANID_VALUE_GETTER = new FieldValueGetter<DNISLocal, Long>() {
        public Long getValue(DNISLocal object) {
            return object.getDialPlanId();
        }
    };

    // masterDNIS: com.syratec.inf.interfaces.DNISLocal
    public static final FieldValueGetter<DNISLocal, DNISLocal> MASTERDNIS_VALUE_GETTER = new FieldValueGetter<DNISLocal, DNISLocal>() {
        public DNISLocal getValue(DNISLocal object) {
            // masterDNIS, backupDNIS, PDCDNIS and BDCDNIS all return another DNISLocal, so any
            // lookup logger built on them uses this class's own ID_NAME_EXTRACTOR.
            return object.getMasterDNIS();
        }
    };

    // backupDNIS: com.syratec.inf.interfaces.DNISLocal
    public static final FieldValueGetter<DNISLocal, DNISLocal> BACKUPDNIS_VALUE_GETTER = new FieldValueGetter<DNISLocal, DNISLocal>() {
        public DNISLocal getValue(DNISLocal object) {
            return object.getBackupDNIS();
        }
    };

    // PDCDNIS: com.syratec.inf.interfaces.DNISLocal
    public static final FieldValueGetter<DNISLocal, DNISLocal> PDCDNIS_VALUE_GETTER = new FieldValueGetter<DNISLocal, DNISLocal>() {
        public DNISLocal getValue(DNISLocal object) {
            return object.getPDCDNIS();
        }
    };

    // BDCDNIS: com.syratec.inf.interfaces.DNISLocal
    public static final FieldValueGetter<DNISLocal, DNISLocal> BDCDNIS_VALUE_GETTER = new FieldValueGetter<DNISLocal, DNISLocal>() {
        public DNISLocal getValue(DNISLocal object) {
            return object.getBDCDNIS();
        }
    };

    public static final FieldValueGetter<DNISLocal, Boolean> SMSENABLED_VALUE_GETTER = new FieldValueGetter<DNISLocal, Boolean>() {
        public Boolean getValue(DNISLocal object) {
            return object.getSMSEnabled();
        }
    };
    /**
     * Describes a DNIS by id and name for the creation, update and removal loggers, and for the
     * backupDNIS and BDCDNIS lookups. Unlike the getters this field is not final. The loggers keep
     * the instance that is present when DNISBeanLoggerFactory initializes, so assigning the field
     * later does not change loggers that are already built.
     */
    public static IdNameExtractor<DNISLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DNISLocal, Long>() {
        public Long getId(DNISLocal object) {
            return DNISBeanFields.ID_VALUE_GETTER.getValue(object);
        }

        // The name is the DNIS name property, which DNISBeanMetaObject labels "Number" for
        // display.
        public String getName(DNISLocal object) {
            return DNISBeanFields.NAME_VALUE_GETTER.getValue(object);
        }
    };
}
