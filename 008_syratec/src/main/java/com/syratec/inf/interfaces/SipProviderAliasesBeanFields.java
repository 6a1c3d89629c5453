/*
 * Exposes each SipProviderAliasesLocal property used by audit logging as a shared
 * FieldValueGetter: the id, the entity version, the host, the linked SipProviderLocal and that
 * provider's id. The id/name extractor reuses the id getter and names an alias by its host, passed
 * through StrUtils.valueOf to produce the String name.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class SipProviderAliasesBeanFields {
    public static final FieldValueGetter<SipProviderAliasesLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<SipProviderAliasesLocal, Long>() {
        public Long getValue(final SipProviderAliasesLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<SipProviderAliasesLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<SipProviderAliasesLocal, String>() {
        public String getValue(final SipProviderAliasesLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<SipProviderAliasesLocal, String> HOST_VALUE_GETTER = new FieldValueGetter<SipProviderAliasesLocal, String>() {
        public String getValue(final SipProviderAliasesLocal object) {
            return object.getHost();
        }
    };
    /**
     * Returns the linked provider bean itself, while the next getter returns only the provider's
     * id, so loggers can record either one.
     */
    public static final FieldValueGetter<SipProviderAliasesLocal, SipProviderLocal> SIPPROVIDER_VALUE_GETTER = new FieldValueGetter<SipProviderAliasesLocal, SipProviderLocal>() {
        public SipProviderLocal getValue(final SipProviderAliasesLocal object) {
            return object.getSipProvider();
        }
    };
    public static final FieldValueGetter<SipProviderAliasesLocal, Long> SIPPROVIDERID_VALUE_GETTER = new FieldValueGetter<SipProviderAliasesLocal, Long>() {
        public Long getValue(final SipProviderAliasesLocal object) {
            return object.getSipProviderId();
        }
    };
    public static IdNameExtractor<SipProviderAliasesLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<SipProviderAliasesLocal, Long>() {

		@Override
		public Long getId(SipProviderAliasesLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(SipProviderAliasesLocal object) {
			// In logged records, the host is what identifies an alias by name.
			return StrUtils.valueOf(HOST_VALUE_GETTER.getValue(object));
		}
	};
}
