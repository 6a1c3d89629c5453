/*
 * Static accessors that let the logging framework read dial-plan bean properties. Each getter
 * forwards one call to DialPlanLocal and returns its result, and the id/name extractor is built
 * from the id and name getters. DialPlanBeanLoggerFactory pairs some of these getters with meta
 * fields.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class DialPlanBeanFields {
    /**
     * Like every getter here, it dereferences its argument directly, so a null bean throws
     * NullPointerException.
     */
    public static final FieldValueGetter<DialPlanLocal, Long> ID_VALUE_GETTER
            = new FieldValueGetter<DialPlanLocal, Long>() {
        public Long getValue(DialPlanLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<DialPlanLocal, String> ENTITYVERSION_VALUE_GETTER
            = new FieldValueGetter<DialPlanLocal, String>() {
        public String getValue(DialPlanLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<DialPlanLocal, String> NAME_VALUE_GETTER
            = new FieldValueGetter<DialPlanLocal, String>() {
        public String getValue(DialPlanLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<DialPlanLocal, Boolean> ISDNISDIALPLAN_VALUE_GETTER
            = new FieldValueGetter<DialPlanLocal, Boolean>() {
        public Boolean getValue(DialPlanLocal object) {
            return object.getIsDnisDialPlan();
        }
    };

    /**
     * Collection getters pass on the raw Collection the bean returns; none of them is in
     * DialPlanBeanLoggerFactory's default field list.
     */
    public static final FieldValueGetter<DialPlanLocal, Collection> ACCOUNTPROFILES_VALUE_GETTER
            = new FieldValueGetter<DialPlanLocal, Collection>() {
        public Collection getValue(DialPlanLocal object) {
            return object.getAccountProfiles();
        }
    };

    public static final FieldValueGetter<DialPlanLocal, Collection> ACCOUNTPROFILESBACKUP_VALUE_GETTER
            = new FieldValueGetter<DialPlanLocal, Collection>() {
        public Collection getValue(DialPlanLocal object) {
            return object.getAccountProfilesBackup();
        }
    };

    public static final FieldValueGetter<DialPlanLocal, Double> MINBALANCEFORCALL_VALUE_GETTER
            = new FieldValueGetter<DialPlanLocal, Double>() {
        public Double getValue(DialPlanLocal object) {
            return object.getMinBalanceForCall();
        }
    };

    public static final FieldValueGetter<DialPlanLocal, Collection> BILLRATES_VALUE_GETTER
            = new FieldValueGetter<DialPlanLocal, Collection>() {
        public Collection getValue(DialPlanLocal object) {
            return object.getBillRates();
        }
    };

    /**
     * Looks up ID_VALUE_GETTER and NAME_VALUE_GETTER on each call rather than at class
     * initialisation, so the field order here does not matter. Changing either getter changes how
     * loggers identify a dial plan.
     */
    public static IdNameExtractor<DialPlanLocal, Long>
            ID_NAME_EXTRACTOR = new IdNameExtractor<DialPlanLocal, Long>() {
        public Long getId(DialPlanLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(DialPlanLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
