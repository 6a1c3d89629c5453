/*
 * Describes the maintenance group entity for logging: its meta name and label, and one MetaField
 * for each logged property. A single shared instance, META_OBJECT, holds these fields, and the
 * logger factory reads them when pairing fields with value getters. Each field is created from the
 * entity's meta name, a property key and a readable label.
 */
package com.syratec.inf.maintenance.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class MaintenanceGroupBeanMetaObject extends MetaObject<MaintenanceGroupLocal> {

	/**
	 * The constructor is private, so this is the only instance.
	 */
	public static final MaintenanceGroupBeanMetaObject META_OBJECT = new MaintenanceGroupBeanMetaObject();

	public final MetaField<MaintenanceGroupLocal> ENTITYVERSION_META_FIELD;

	public final MetaField<MaintenanceGroupLocal> PRIMARYCOREHOST_META_FIELD;

	public final MetaField<MaintenanceGroupLocal> MAINTENANCECOREHOST_META_FIELD;

	public final MetaField<MaintenanceGroupLocal> PRIMARYFARM_META_FIELD;

	public final MetaField<MaintenanceGroupLocal> MAINTENANCEFARM_META_FIELD;

	final String fieldNamePrefix = null;

	/**
	 * Field initializers run right after the super call, so fieldNamePrefix is already null when
	 * the meta fields are built.
	 */
	private MaintenanceGroupBeanMetaObject() {
		super("MaintenanceGroup", "Maintenance Group");

		// Read after the super call, which sets the meta name every field is created under.
		String fullMetaName = this.getMetaName();

		ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
		PRIMARYCOREHOST_META_FIELD = createMetaField(fullMetaName, "primaryCoreHost", generateFieldName(fieldNamePrefix, "Primary Core Host"));
		MAINTENANCECOREHOST_META_FIELD = createMetaField(fullMetaName, "maintenanceCoreHost", generateFieldName(fieldNamePrefix,
				"Maintenance Core Host"));
		PRIMARYFARM_META_FIELD = createMetaField(fullMetaName, "primaryFarm", generateFieldName(fieldNamePrefix, "Primary Farm"));
		MAINTENANCEFARM_META_FIELD = createMetaField(fullMetaName, "maintenanceFarm", generateFieldName(fieldNamePrefix, "Maintenance Farm"));
	}

}
