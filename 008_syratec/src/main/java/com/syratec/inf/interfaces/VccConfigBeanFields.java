/*
 * Static getters read each persisted field of a configuration property entity. An extractor built
 * on them labels an entity by its id and property name. The logger factory uses both to pull
 * values out of entities for audit logging.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class VccConfigBeanFields{
	public static final FieldValueGetter<VccConfigLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<VccConfigLocal, Long>() {
		@Override
		public Long getValue(VccConfigLocal object) {
			return object.getId();
		}
	};
	public static final FieldValueGetter<VccConfigLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<VccConfigLocal, String>() {
		@Override
		public String getValue(VccConfigLocal object) {
			return object.getEntityVersion();
		}
	};
	public static final FieldValueGetter<VccConfigLocal, String> PROPERTYNAME_VALUE_GETTER = new FieldValueGetter<VccConfigLocal, String>() {
		@Override
		public String getValue(VccConfigLocal object) {
			return object.getPropertyName();
		}
	};
	public static final FieldValueGetter<VccConfigLocal, String> PROPERTYVALUE_VALUE_GETTER = new FieldValueGetter<VccConfigLocal, String>() {
		@Override
		public String getValue(VccConfigLocal object) {
			return object.getPropertyValue();
		}
	};
	/**
	 * Not final, unlike the getters above, so it can be replaced at runtime. It reads through the
	 * value getters rather than calling the entity directly, so it uses the same fields as the
	 * field loggers.
	 */
	public static IdNameExtractor<VccConfigLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<VccConfigLocal, Long>() {
		@Override
		public Long getId(VccConfigLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(VccConfigLocal object) {
			// The name is the property name passed through StrUtils.valueOf.
			return StrUtils.valueOf(PROPERTYNAME_VALUE_GETTER.getValue(object));
		}
	};
	
}
