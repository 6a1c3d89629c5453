/*
 * Supplies one stateless getter per property of a SIP provider host bean, to be paired with meta
 * fields in audit logging, plus an extractor that identifies a host in log entries. Each getter
 * forwards straight to the bean accessor, so passing null throws NullPointerException. The shown
 * accessors include no name, so the extractor derives both the id and the name from the id.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class SipProviderHostsBeanFields {

    public static final FieldValueGetter<SipProviderHostsLocal, Long> ID_VALUE_GETTER
            = new FieldValueGetter<SipProviderHostsLocal, Long>() {
        @Override
        public Long getValue(SipProviderHostsLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<SipProviderHostsLocal, String> ENTITYVERSION_VALUE_GETTER
            = new FieldValueGetter<SipProviderHostsLocal, String>() {
        @Override
        public String getValue(SipProviderHostsLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<SipProviderHostsLocal, SipProviderLocal> SIPPROVIDER_VALUE_GETTER
            = new FieldValueGetter<SipProviderHostsLocal, SipProviderLocal>() {
        @Override
        public SipProviderLocal getValue(SipProviderHostsLocal object) {
            return object.getSipProvider();
        }
    };

    /**
     * The value type is Integer, while the provider meta object reads its flags as Long, so host
     * and provider flags are typed differently.
     */
    public static final FieldValueGetter<SipProviderHostsLocal, Integer> FLAGS_VALUE_GETTER
            = new FieldValueGetter<SipProviderHostsLocal, Integer>() {
        @Override
        public Integer getValue(SipProviderHostsLocal object) {
            return object.getFlags();
        }
    };

    public static final FieldValueGetter<SipProviderHostsLocal, String> URI_VALUE_GETTER
            = new FieldValueGetter<SipProviderHostsLocal, String>() {
        @Override
        public String getValue(SipProviderHostsLocal object) {
            return object.getUri();
        }
    };

    public static final FieldValueGetter<SipProviderHostsLocal, Integer> RANK_VALUE_GETTER
            = new FieldValueGetter<SipProviderHostsLocal, Integer>() {
        @Override
        public Integer getValue(SipProviderHostsLocal object) {
            return object.getRank();
        }
    };

    /**
     * Float is the value type here, unlike the Integer and Long ids and counts read elsewhere in
     * this class.
     */
    public static final FieldValueGetter<SipProviderHostsLocal, Float> CPS_VALUE_GETTER
            = new FieldValueGetter<SipProviderHostsLocal, Float>() {
        @Override
        public Float getValue(SipProviderHostsLocal object) {
            return object.getCps();
        }
    };

    /**
     * Both methods read the id through ID_VALUE_GETTER, so a host is identified only by its key;
     * changing that getter changes both the id and the name in log entries.
     */
    public static IdNameExtractor<SipProviderHostsLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<SipProviderHostsLocal, Long>() {
        @Override
        public Long getId(SipProviderHostsLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(SipProviderHostsLocal object) {
            // Unlike the group extractor, which names a group by grp, a host is named by its id
            // converted through StrUtils.valueOf; a host with id 42 gets its name from 42, not
            // from its uri.
            return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
        }
    };
}
