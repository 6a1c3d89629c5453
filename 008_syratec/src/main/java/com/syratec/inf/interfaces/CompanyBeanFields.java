/*
 * Static accessor objects over CompanyLocal for the logging layer: a FieldValueGetter each for the
 * id, entity version, name and the two related collections. An IdNameExtractor builds on the id
 * and name getters. Each getter calls the matching CompanyLocal method at the moment it is asked,
 * so it sees the entity's current state.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class CompanyBeanFields {

	public static final FieldValueGetter<CompanyLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<CompanyLocal, Long>() {
		@Override
		public Long getValue(CompanyLocal object) {
			return object.getId();
		}
	};
	public static final FieldValueGetter<CompanyLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<CompanyLocal, String>() {
		@Override
		public String getValue(CompanyLocal object) {
			return object.getEntityVersion();
		}
	};
	public static final FieldValueGetter<CompanyLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<CompanyLocal, String>() {
		@Override
		public String getValue(CompanyLocal object) {
			return object.getName();
		}
	};
	/**
	 * Typed with the raw Collection, so element types are not checked here; the getter returns
	 * whatever getPartitions returns.
	 */
	public static final FieldValueGetter<CompanyLocal, Collection> PARTITIONS_VALUE_GETTER = new FieldValueGetter<CompanyLocal, Collection>() {
		@Override
		public Collection getValue(CompanyLocal object) {
			return object.getPartitions();
		}
	};
	public static final FieldValueGetter<CompanyLocal, Collection> COMPANYPROPERTIES_VALUE_GETTER = new FieldValueGetter<CompanyLocal, Collection>() {
		@Override
		public Collection getValue(CompanyLocal object) {
			return object.getCompanyProperties();
		}
	};

	// For entities with primary key
	public static IdNameExtractor<CompanyLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<CompanyLocal, Long>() {
		@Override
		public Long getId(CompanyLocal object) {
			// Going through the shared getters keeps the extractor's id and name in line with the
			// field getters.
			return ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(CompanyLocal object) {
			return NAME_VALUE_GETTER.getValue(object);
		}
	};
}
