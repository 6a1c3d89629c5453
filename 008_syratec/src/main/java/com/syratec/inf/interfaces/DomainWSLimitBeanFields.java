/*
 * Holds one shared getter object per field of a DomainWSLimitLocal, each forwarding to a single
 * accessor, so that logging code can read field values in a uniform way. ID_NAME_EXTRACTOR reuses
 * the id and name getters, so an entry is identified by its id and labelled by its name.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class DomainWSLimitBeanFields {
    
    public static final FieldValueGetter<DomainWSLimitLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DomainWSLimitLocal, Long>() {
    	@Override
    	public Long getValue(DomainWSLimitLocal object) {
    		return object.getId();
    	}
    };
    
    public static final FieldValueGetter<DomainWSLimitLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<DomainWSLimitLocal, String>() {
        @Override
        public String getValue(DomainWSLimitLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<DomainWSLimitLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<DomainWSLimitLocal, String>() {
		@Override
		public String getValue(DomainWSLimitLocal object) {
			return object.getName();
		}
	};
	/**
	 * The int from getValue is boxed to Integer here, so the result is never null for a non-null
	 * object.
	 */
	public static final FieldValueGetter<DomainWSLimitLocal, Integer> VALUE_VALUE_GETTER = new FieldValueGetter<DomainWSLimitLocal, Integer>() {
		@Override
		public Integer getValue(DomainWSLimitLocal object) {
			return object.getValue();
		}
	};
	/**
	 * Returns the related domain object itself rather than an id; the logger factory pairs it with
	 * the domain's own id-name extractor.
	 */
	public static final FieldValueGetter<DomainWSLimitLocal, DomainLocal> DOMAIN_VALUE_GETTER = new FieldValueGetter<DomainWSLimitLocal, DomainLocal>() {
		@Override
		public DomainLocal getValue(DomainWSLimitLocal object) {
			return object.getDomain();
		}
	};



		/**
		 * Unlike the getters above, this field is not final.
		 */
		public static IdNameExtractor<DomainWSLimitLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DomainWSLimitLocal, Long>() {
        @Override
        public Long getId(DomainWSLimitLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(DomainWSLimitLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
