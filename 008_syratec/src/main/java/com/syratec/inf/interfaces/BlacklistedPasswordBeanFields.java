/*
 * Field accessors for blacklisted-password beans that the change loggers plug into
 * SimpleFieldLogger instances.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class BlacklistedPasswordBeanFields {
	// --------------------- FIELD VALUE GETTERS

	public static final FieldValueGetter<BlacklistedPasswordLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<BlacklistedPasswordLocal, Long>() {
		// Each getter reads one property from the local bean interface, so logging code can fetch
		// a field without naming the bean method.
		public Long getValue(BlacklistedPasswordLocal object) {
			return object.getId();
		}
	};
	public static final FieldValueGetter<BlacklistedPasswordLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<BlacklistedPasswordLocal, String>() {
		public String getValue(BlacklistedPasswordLocal object) {
			return object.getEntityVersion();
		}
	};
	public static final FieldValueGetter<BlacklistedPasswordLocal, String> PATTERN_VALUE_GETTER = new FieldValueGetter<BlacklistedPasswordLocal, String>() {
		public String getValue(BlacklistedPasswordLocal object) {
			return object.getPattern();
		}
	};
	/**
	 * getMatchTypeId returns a primitive byte, which is boxed to Byte here.
	 */
	public static final FieldValueGetter<BlacklistedPasswordLocal, Byte> MATCHTYPEID_VALUE_GETTER = new FieldValueGetter<BlacklistedPasswordLocal, Byte>() {
		public Byte getValue(BlacklistedPasswordLocal object) {
			return object.getMatchTypeId();
		}
	};

	// --------------------- ID/NAME EXTRACTOR

	public static IdNameExtractor<BlacklistedPasswordLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<BlacklistedPasswordLocal, Long>() {
		// The id serves both as the identifier and, converted to a string by StrUtils.valueOf, as
		// the display name. A bean with id 42 is therefore named "42".
		public Long getId(BlacklistedPasswordLocal object) {
			return BlacklistedPasswordBeanFields.ID_VALUE_GETTER.getValue(object);
		}

		public String getName(BlacklistedPasswordLocal object) {
			return StrUtils.valueOf(BlacklistedPasswordBeanFields.ID_VALUE_GETTER.getValue(object));
		}
	};
}
