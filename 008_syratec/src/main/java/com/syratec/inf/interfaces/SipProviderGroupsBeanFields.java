/*
 * Supplies stateless getters that read each property of a carrier group bean, plus an extractor
 * that gives the id and display name used when a group is logged. The logger factory pairs these
 * getters with the group meta fields, and the creation, update and removal loggers use
 * ID_NAME_EXTRACTOR to label the affected group. Each getter forwards straight to the bean
 * accessor, so passing a null bean throws NullPointerException.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class SipProviderGroupsBeanFields {

    public static final FieldValueGetter<SipProviderGroupsLocal, Long> ID_VALUE_GETTER
            = new FieldValueGetter<SipProviderGroupsLocal, Long>() {
        public Long getValue(SipProviderGroupsLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<SipProviderGroupsLocal, String> ENTITYVERSION_VALUE_GETTER
            = new FieldValueGetter<SipProviderGroupsLocal, String>() {
        public String getValue(SipProviderGroupsLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<SipProviderGroupsLocal, String> GRP_VALUE_GETTER
            = new FieldValueGetter<SipProviderGroupsLocal, String>() {
        public String getValue(SipProviderGroupsLocal object) {
            return object.getGrp();
        }
    };
    public static final FieldValueGetter<SipProviderGroupsLocal, SipProviderLocal> SIPPROVIDER_VALUE_GETTER
            = new FieldValueGetter<SipProviderGroupsLocal, SipProviderLocal>() {
        public SipProviderLocal getValue(SipProviderGroupsLocal object) {
            return object.getSipProvider();
        }
    };
    /**
     * Reads the provider id straight from the group bean, separately from
     * SIPPROVIDER_VALUE_GETTER, which returns the provider object.
     */
    public static final FieldValueGetter<SipProviderGroupsLocal, Long> SIPPROVIDERID_VALUE_GETTER
            = new FieldValueGetter<SipProviderGroupsLocal, Long>() {
        public Long getValue(SipProviderGroupsLocal object) {
            return object.getSipProviderId();
        }
    };

    /**
     * Both id and name go through the value getters above, so changing a getter changes the log
     * labels too; the name is the grp value, matching the Name label of GRP_META_FIELD, converted
     * by StrUtils.valueOf.
     */
    public static IdNameExtractor<SipProviderGroupsLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<SipProviderGroupsLocal, Long>() {
        public Long getId(SipProviderGroupsLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(SipProviderGroupsLocal object) {
            return StrUtils.valueOf(GRP_VALUE_GETTER.getValue(object));
        }
    };
}
