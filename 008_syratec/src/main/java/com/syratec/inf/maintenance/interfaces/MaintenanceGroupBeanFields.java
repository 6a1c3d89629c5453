/*
 * Provides one reusable accessor object per maintenance group property, so generic logging code
 * can read values from a MaintenanceGroupLocal without calling its getters directly. Each
 * FieldValueGetter only forwards to the matching getter on the object it is given.
 * ID_NAME_EXTRACTOR builds on ID_VALUE_GETTER to give both the identifier and a display name for
 * log entries. The logger factory for this entity combines these getters with meta fields to
 * describe what changed.
 */
package com.syratec.inf.maintenance.interfaces;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

import java.util.Collection;

public abstract class MaintenanceGroupBeanFields {

	/**
	 * Supplies the numeric key; ID_NAME_EXTRACTOR reads the id through this getter rather than
	 * calling getId itself.
	 */
	public static final FieldValueGetter<MaintenanceGroupLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<MaintenanceGroupLocal, Long>() {

		public Long getValue(MaintenanceGroupLocal object) {
			return object.getId();
		}

	};

	public static final FieldValueGetter<MaintenanceGroupLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<MaintenanceGroupLocal, String>() {

		public String getValue(MaintenanceGroupLocal object) {
			return object.getEntityVersion();
		}

	};

	/**
	 * The core host getters return DomainHostLocal, while the telephony host getters below return
	 * the more general HostLocal.
	 */
	public static final FieldValueGetter<MaintenanceGroupLocal, DomainHostLocal> PRIMARYCOREHOST_VALUE_GETTER = new FieldValueGetter<MaintenanceGroupLocal, DomainHostLocal>() {

		public DomainHostLocal getValue(MaintenanceGroupLocal object) {
			return object.getPrimaryCoreHost();
		}

	};

	public static final FieldValueGetter<MaintenanceGroupLocal, DomainHostLocal> MAINTENANCECOREHOST_VALUE_GETTER = new FieldValueGetter<MaintenanceGroupLocal, DomainHostLocal>() {

		public DomainHostLocal getValue(MaintenanceGroupLocal object) {
			return object.getMaintenanceCoreHost();
		}

	};

	/**
	 * The telephony host getters are not among the default field loggers built by
	 * MaintenanceGroupBeanLoggerFactory, so changes to them are not logged by those factories.
	 */
	public static final FieldValueGetter<MaintenanceGroupLocal, HostLocal> PRIMARYTELEPHONYHOST_VALUE_GETTER = new FieldValueGetter<MaintenanceGroupLocal, HostLocal>() {

		public HostLocal getValue(MaintenanceGroupLocal object) {
			return object.getPrimaryTelephonyHost();
		}

	};

	public static final FieldValueGetter<MaintenanceGroupLocal, HostLocal> MAINTENANCETELEPHONYHOST_VALUE_GETTER = new FieldValueGetter<MaintenanceGroupLocal, HostLocal>() {

		public HostLocal getValue(MaintenanceGroupLocal object) {
			return object.getMaintenanceTelephonyHost();
		}

	};

	public static final FieldValueGetter<MaintenanceGroupLocal, FarmLocal> PRIMARYFARM_VALUE_GETTER = new FieldValueGetter<MaintenanceGroupLocal, FarmLocal>() {

		public FarmLocal getValue(MaintenanceGroupLocal object) {
			return object.getPrimaryFarm();
		}

	};

	public static final FieldValueGetter<MaintenanceGroupLocal, FarmLocal> MAINTENANCEFARM_VALUE_GETTER = new FieldValueGetter<MaintenanceGroupLocal, FarmLocal>() {

		public FarmLocal getValue(MaintenanceGroupLocal object) {
			return object.getMaintenanceFarm();
		}

	};

	/**
	 * Returns the raw, untyped Collection from the entity, so callers must cast its elements
	 * themselves.
	 */
	public static final FieldValueGetter<MaintenanceGroupLocal, Collection> MIGRATIONBATCHMAINTENANCEGROUPS_VALUE_GETTER = new FieldValueGetter<MaintenanceGroupLocal, Collection>() {

		public Collection getValue(MaintenanceGroupLocal object) {
			return object.getMigrationBatchMaintenanceGroups();
		}

	};

	public static final FieldValueGetter<MaintenanceGroupLocal, MigrationBatchMaintenanceGroupLocal> LASTACTIVEMIGRATIONBATCHMAINTENANCEGROUP_VALUE_GETTER = new FieldValueGetter<MaintenanceGroupLocal, MigrationBatchMaintenanceGroupLocal>() {

		public MigrationBatchMaintenanceGroupLocal getValue(MaintenanceGroupLocal object) {
			return object.getLastActiveMigrationBatchMaintenanceGroup();
		}

	};

	/**
	 * Identifies a maintenance group in log entries by its id alone; removal, creation and update
	 * loggers all receive this extractor.
	 */
	public static IdNameExtractor<MaintenanceGroupLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<MaintenanceGroupLocal, Long>() {

		public Long getId(MaintenanceGroupLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}

		// The display name is the id turned into text, so a group with id 42 is logged under the
		// name "42".
		public String getName(MaintenanceGroupLocal object) {
			return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
		}
	};
}
