/*
 * Exposes the id, name, time zone and description of a RegionTzCorrLocal as FieldValueGetter
 * constants, each calling the matching getter, and joins the id and name getters into
 * ID_NAME_EXTRACTOR.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class RegionTzCorrBeanFields {
	
	public static final FieldValueGetter<RegionTzCorrLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<RegionTzCorrLocal, Long>() {
		public Long getValue(RegionTzCorrLocal object) {
			return object.getId();
		}
	};
	
	public static final FieldValueGetter<RegionTzCorrLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<RegionTzCorrLocal, String>() {
		public String getValue(RegionTzCorrLocal object) {
			return object.getName();
		}
	};
	
	/**
	 * Returns the related OlsonTzLocal object itself, not its key or a label, so the caller
	 * decides how to present it.
	 */
	public static final FieldValueGetter<RegionTzCorrLocal, OlsonTzLocal> TIMEZONE_VALUE_GETTER = new FieldValueGetter<RegionTzCorrLocal, OlsonTzLocal>() {
		public OlsonTzLocal getValue(RegionTzCorrLocal object) {
			return object.getTimeZone();
		}
	};
	
	public static final FieldValueGetter<RegionTzCorrLocal, String> DESCRIPTION_VALUE_GETTER = new FieldValueGetter<RegionTzCorrLocal, String>() {
		public String getValue(RegionTzCorrLocal object) {
			return object.getDescription();
		}
	};
	

	/**
	 * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER, so any change to those getters also
	 * changes what this extractor reports.
	 */
	public static IdNameExtractor<RegionTzCorrLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<RegionTzCorrLocal, Long>() {
		public Long getId(RegionTzCorrLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}
		
		public String getName(RegionTzCorrLocal object) {
			return NAME_VALUE_GETTER.getValue(object);
		}
	};
}
