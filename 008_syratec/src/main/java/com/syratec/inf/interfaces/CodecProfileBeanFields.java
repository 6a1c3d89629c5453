/*
 * Static accessor objects over CodecProfileLocal for the logging layer: one FieldValueGetter per
 * attribute, each calling the matching getter on the given profile. An IdNameExtractor builds on
 * ID_VALUE_GETTER and NAME_VALUE_GETTER to report a profile's id and name. Every getter reads its
 * value at call time, so it reflects the entity's current state rather than a snapshot.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class CodecProfileBeanFields {

	public static final FieldValueGetter<CodecProfileLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<CodecProfileLocal, Long>() {
		@Override
		public Long getValue(CodecProfileLocal object) {
			return object.getId();
		}
	};
	public static final FieldValueGetter<CodecProfileLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<CodecProfileLocal, String>() {
		@Override
		public String getValue(CodecProfileLocal object) {
			return object.getName();
		}
	};
	/**
	 * getFlags returns a primitive long, so this getter autoboxes it and never yields null, unlike
	 * the PTime and Rfc2833PType getters, which pass Integer objects through as they are.
	 */
	public static final FieldValueGetter<CodecProfileLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<CodecProfileLocal, Long>() {
		@Override
		public Long getValue(CodecProfileLocal object) {
			return object.getFlags();
		}
	};
	public static final FieldValueGetter<CodecProfileLocal, String> CODECS_VALUE_GETTER = new FieldValueGetter<CodecProfileLocal, String>() {
		@Override
		public String getValue(CodecProfileLocal object) {
			return object.getCodecs();
		}
	};
	public static final FieldValueGetter<CodecProfileLocal, Integer> PTIME_VALUE_GETTER = new FieldValueGetter<CodecProfileLocal, Integer>() {
		@Override
		public Integer getValue(CodecProfileLocal object) {
			return object.getPTime();
		}
	};
	public static final FieldValueGetter<CodecProfileLocal, Integer> RFC2833PTYPE_VALUE_GETTER = new FieldValueGetter<CodecProfileLocal, Integer>() {
		@Override
		public Integer getValue(CodecProfileLocal object) {
			return object.getRfc2833PType();
		}
	};
	public static final FieldValueGetter<CodecProfileLocal, String> CRYPTOSUITES_VALUE_GETTER = new FieldValueGetter<CodecProfileLocal, String>() {
		@Override
		public String getValue(CodecProfileLocal object) {
			return object.getCryptoSuites();
		}
	};

	// For entities with primary key
	public static IdNameExtractor<CodecProfileLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<CodecProfileLocal, Long>() {
		@Override
		public Long getId(CodecProfileLocal object) {
			// Delegating to the shared getters keeps the id and name reported here identical to
			// what the field getters return.
			return ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(CodecProfileLocal object) {
			return NAME_VALUE_GETTER.getValue(object);
		}
	};
}
