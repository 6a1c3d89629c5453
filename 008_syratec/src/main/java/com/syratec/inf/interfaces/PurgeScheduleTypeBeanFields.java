/*
 * Exposes the id, name and default hour flags of a PurgeScheduleTypeLocal as shared
 * FieldValueGetter constants, each calling the matching getter, and joins the id and name getters
 * into one IdNameExtractor.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class PurgeScheduleTypeBeanFields {

	public static final FieldValueGetter<PurgeScheduleTypeLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<PurgeScheduleTypeLocal, Long>() {
		public Long getValue(PurgeScheduleTypeLocal object) {
			return object.getId();
		}
	};

	public static final FieldValueGetter<PurgeScheduleTypeLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<PurgeScheduleTypeLocal, String>() {
		public String getValue(PurgeScheduleTypeLocal object) {
			return object.getName();
		}
	};

	/**
	 * getDefaultHourFlags returns a primitive int, which is autoboxed to Integer here, so this
	 * getter never yields null.
	 */
	public static final FieldValueGetter<PurgeScheduleTypeLocal, Integer> DEFAULTHOURFLAGS_VALUE_GETTER = new FieldValueGetter<PurgeScheduleTypeLocal, Integer>() {
		public Integer getValue(PurgeScheduleTypeLocal object) {
			return object.getDefaultHourFlags();
		}
	};

	/**
	 * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER rather than calling the bean directly, so
	 * it reports the same id and name those getters do.
	 */
	public static IdNameExtractor<PurgeScheduleTypeLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<PurgeScheduleTypeLocal, Long>() {
		public Long getId(PurgeScheduleTypeLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}
		
		public String getName(PurgeScheduleTypeLocal object) {
			return NAME_VALUE_GETTER.getValue(object);
		}
	};
}
