/*
 * Collects one FieldValueGetter per RegionLocal property. Each getter is a stateless anonymous
 * class that only calls the matching RegionLocal method, so logging code can read any field
 * through a getter constant without knowing the bean type. RegionBeanLoggerFactory uses the entity
 * version, name and isUsa getters to build its field loggers. The collection getters for data
 * centers, clusters, stations, station groups, partitions and NASes are not used by that factory.
 * ID_NAME_EXTRACTOR combines the id and name getters into the single extractor that the object
 * loggers take.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class RegionBeanFields {

	/**
	 * Returns the boxed Long key exactly as the bean gives it; ID_NAME_EXTRACTOR reuses this
	 * getter for the id.
	 */
	public static final FieldValueGetter<RegionLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<RegionLocal, Long>() {
		public Long getValue(RegionLocal object) {
			return object.getId();
		}
	};

	public static final FieldValueGetter<RegionLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<RegionLocal, String>() {
		public String getValue(RegionLocal object) {
			return object.getEntityVersion();
		}
	};

	public static final FieldValueGetter<RegionLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<RegionLocal, String>() {
		public String getValue(RegionLocal object) {
			return object.getName();
		}
	};

	/**
	 * getIsUsa returns a primitive boolean, which is autoboxed to Boolean here, so this getter
	 * never yields null.
	 */
	public static final FieldValueGetter<RegionLocal, Boolean> ISUSA_VALUE_GETTER = new FieldValueGetter<RegionLocal, Boolean>() {
		public Boolean getValue(RegionLocal object) {
			return object.getIsUsa();
		}
	};

	/**
	 * The relationship getters use the raw Collection type because RegionLocal declares them
	 * untyped, so callers must cast the elements themselves.
	 */
	public static final FieldValueGetter<RegionLocal, Collection> DATACENTERS_VALUE_GETTER = new FieldValueGetter<RegionLocal, Collection>() {
		public Collection getValue(RegionLocal object) {
			return object.getDataCenters();
		}
	};

	public static final FieldValueGetter<RegionLocal, Collection> CLUSTERS_VALUE_GETTER = new FieldValueGetter<RegionLocal, Collection>() {
		public Collection getValue(RegionLocal object) {
			return object.getClusters();
		}
	};

	public static final FieldValueGetter<RegionLocal, Collection> PRIMARYSTATIONS_VALUE_GETTER = new FieldValueGetter<RegionLocal, Collection>() {
		public Collection getValue(RegionLocal object) {
			return object.getPrimaryStations();
		}
	};

	public static final FieldValueGetter<RegionLocal, Collection> SECONDARYSTATIONS_VALUE_GETTER = new FieldValueGetter<RegionLocal, Collection>() {
		public Collection getValue(RegionLocal object) {
			return object.getSecondaryStations();
		}
	};

	public static final FieldValueGetter<RegionLocal, Collection> PRIMARYSTATIONGROUPS_VALUE_GETTER = new FieldValueGetter<RegionLocal, Collection>() {
		public Collection getValue(RegionLocal object) {
			return object.getPrimaryStationGroups();
		}
	};

	public static final FieldValueGetter<RegionLocal, Collection> SECONDARYSTATIONGROUPS_VALUE_GETTER = new FieldValueGetter<RegionLocal, Collection>() {
		public Collection getValue(RegionLocal object) {
			return object.getSecondaryStationGroups();
		}
	};

	public static final FieldValueGetter<RegionLocal, Collection> PRIMARYPARTITIONS_VALUE_GETTER = new FieldValueGetter<RegionLocal, Collection>() {
		public Collection getValue(RegionLocal object) {
			return object.getPrimaryPartitions();
		}
	};

	public static final FieldValueGetter<RegionLocal, Collection> SECONDARYPARTITIONS_VALUE_GETTER = new FieldValueGetter<RegionLocal, Collection>() {
		public Collection getValue(RegionLocal object) {
			return object.getSecondaryPartitions();
		}
	};

	public static final FieldValueGetter<RegionLocal, Collection> NASES_VALUE_GETTER = new FieldValueGetter<RegionLocal, Collection>() {
		public Collection getValue(RegionLocal object) {
			return object.getNASes();
		}
	};

	/**
	 * Delegates to ID_VALUE_GETTER and NAME_VALUE_GETTER rather than calling RegionLocal directly,
	 * so the id and name it reports always match those getters.
	 */
	public static IdNameExtractor<RegionLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<RegionLocal, Long>() {
		public Long getId(RegionLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}
		
		public String getName(RegionLocal object) {
			return NAME_VALUE_GETTER.getValue(object);
		}
	};
}
