/*
 * Supplies stateless accessors that let the logging framework read TrustedOriginLocal properties
 * generically. Each getter delegates to one entity method, and ID_NAME_EXTRACTOR reuses the id and
 * origin getters to identify a trusted origin in log entries.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class TrustedOriginBeanFields {

	/** @see TrustedOriginLocal#getId() */
	public static final FieldValueGetter<TrustedOriginLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<TrustedOriginLocal, Long>() {
		public Long getValue( TrustedOriginLocal object ) {
			return object.getId();
		}
	};

	/** @see TrustedOriginLocal#getEntityVersion() */
	public static final FieldValueGetter<TrustedOriginLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<TrustedOriginLocal, String>() {
		public String getValue( TrustedOriginLocal object ) {
			return object.getEntityVersion();
		}
	};

	/** @see TrustedOriginLocal#getOrigin() */
	public static final FieldValueGetter<TrustedOriginLocal, String> ORIGIN_VALUE_GETTER = new FieldValueGetter<TrustedOriginLocal, String>() {
		public String getValue( TrustedOriginLocal object ) {
			return object.getOrigin();
		}
	};

	/** @see TrustedOriginLocal#getDomain() */
	public static final FieldValueGetter<TrustedOriginLocal, DomainLocal> DOMAIN_VALUE_GETTER = new FieldValueGetter<TrustedOriginLocal, DomainLocal>() {
		public DomainLocal getValue( TrustedOriginLocal object ) {
			return object.getDomain();
		}
	};

    public static IdNameExtractor<TrustedOriginLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<TrustedOriginLocal, Long>() {
        public Long getId( TrustedOriginLocal object ) {
            return ID_VALUE_GETTER.getValue( object );
        }

        // A trusted origin is named by its origin string, turned into a String by
        // StrUtils.valueOf, just as transcript APIs are named by their URL.
        public String getName( TrustedOriginLocal object ) {
            return StrUtils.valueOf(ORIGIN_VALUE_GETTER.getValue( object ));
        }
    };
}
