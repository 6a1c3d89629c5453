/*
 * Exposes each SipEntityLocal property that audit logging needs as a shared, stateless
 * FieldValueGetter, so field loggers and the id/name extractor read the bean through one set of
 * accessors. The extractor delegates to the id and name getters, so changing either getter also
 * changes how logged records identify the entity.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class SipEntityBeanFields {
    public static final FieldValueGetter<SipEntityLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<SipEntityLocal, Long>() {
        public Long getValue(final SipEntityLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<SipEntityLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<SipEntityLocal, String>() {
        public String getValue(final SipEntityLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<SipEntityLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<SipEntityLocal, String>() {
        public String getValue(final SipEntityLocal object) {
            return object.getName();
        }
    };
    public static final FieldValueGetter<SipEntityLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<SipEntityLocal, Long>() {
        public Long getValue(final SipEntityLocal object) {
            // getFlags returns a primitive long, which is boxed here to fit the Long result type,
            // so this getter never yields null.
            return object.getFlags();
        }
    };
    public static IdNameExtractor<SipEntityLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<SipEntityLocal, Long>() {

		@Override
		public Long getId(SipEntityLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(SipEntityLocal object) {
			return NAME_VALUE_GETTER.getValue(object);
		}
	};
}
