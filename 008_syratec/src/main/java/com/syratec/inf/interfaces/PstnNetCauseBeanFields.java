/*
 * Accessor objects that read each logged property of a PSTN net cause mapping entity for the
 * logging framework. The id/name extractor reports the id both as the id and, converted to text,
 * as the name.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.CarrierGroupLocal;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class PstnNetCauseBeanFields {
	
	public static final FieldValueGetter<PstnNetCauseLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<PstnNetCauseLocal, Long>() {
		public Long getValue(PstnNetCauseLocal object) {
			return object.getId();
		}
	};
	public static final FieldValueGetter<PstnNetCauseLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<PstnNetCauseLocal, String>() {
		public String getValue(PstnNetCauseLocal object) {
			return object.getEntityVersion();
		}
	};
	/**
	 * The entity's int values for net cause and dial event are autoboxed to Integer here.
	 */
	public static final FieldValueGetter<PstnNetCauseLocal, Integer> NETCAUSE_VALUE_GETTER = new FieldValueGetter<PstnNetCauseLocal, Integer>() {
		public Integer getValue(PstnNetCauseLocal object) {
			return object.getNetCause();
		}
	};
	public static final FieldValueGetter<PstnNetCauseLocal, Integer> DIALEVENT_VALUE_GETTER = new FieldValueGetter<PstnNetCauseLocal, Integer>() {
		public Integer getValue(PstnNetCauseLocal object) {
			return object.getDialEvent();
		}
	};
	/**
	 * Returns the related carrier group entity itself. The logger factory pairs it with the
	 * carrier group's own extractor to identify it.
	 */
	public static final FieldValueGetter<PstnNetCauseLocal, CarrierGroupLocal> CARRIERGROUP_VALUE_GETTER = new FieldValueGetter<PstnNetCauseLocal, CarrierGroupLocal>() {
		public CarrierGroupLocal getValue(PstnNetCauseLocal object) {
			return object.getCarrierGroup();
		}
	};
	
	/**
	 * Not final, unlike the getters. getName turns the id into text via StrUtils.valueOf, so a
	 * mapping with id 42 is logged under the name "42".
	 */
	public static IdNameExtractor<PstnNetCauseLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<PstnNetCauseLocal, Long>() {
		public Long getId(PstnNetCauseLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}
		public String getName(PstnNetCauseLocal object) {
			return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
		}
	};	
	
}
