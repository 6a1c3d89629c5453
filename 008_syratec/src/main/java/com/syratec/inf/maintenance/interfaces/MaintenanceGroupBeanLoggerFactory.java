/*
 * Builds the loggers that record creation, update and removal of maintenance groups, and bundles
 * them with their actions into LOGGER_DEFINITION. Creation and update loggers share one default
 * list of field loggers: the entity version plus the four host and farm references. Each field
 * logger pairs a meta field from MaintenanceGroupBeanMetaObject with a value getter from
 * MaintenanceGroupBeanFields, and reference fields also take the referenced entity's id-name
 * extractor. Callers can pass extra field loggers, which are appended after the defaults.
 */
package com.syratec.inf.maintenance.interfaces;

import com.syratec.inf.interfaces.DomainHostBeanFields;
import com.syratec.inf.interfaces.FarmBeanFields;
import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
import com.syratec.logging.fieldlogger.LookupFieldLogger;
import com.syratec.logging.fieldlogger.SimpleFieldLogger;
import com.syratec.logging.objectlogger.ObjectCreationBaseLogger;
import com.syratec.logging.objectlogger.ObjectCreationLoggerFactory;
import com.syratec.logging.objectlogger.ObjectRemovalBaseLogger;
import com.syratec.logging.objectlogger.ObjectRemovalLoggerFactory;
import com.syratec.logging.objectlogger.ObjectUpdateBaseLogger;
import com.syratec.logging.objectlogger.ObjectUpdateLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MaintenanceGroupBeanLoggerFactory {

	/**
	 * Called with no arguments, so the varargs parameter is an empty array and only the default
	 * field loggers are used.
	 */
	public static final ObjectCreationLoggerFactory<MaintenanceGroupLocal> MAINTENANCEGROUP_CREATION_LOGGER_FACTORY = createMaintenanceGroupCreationLoggerFactory();

	public static final ObjectUpdateLoggerFactory<MaintenanceGroupLocal> MAINTENANCEGROUP_UPDATE_LOGGER_FACTORY = createMaintenanceGroupUpdateLoggerFactory();

	/**
	 * The removal logger takes no field loggers, so a removal records only the group's identity
	 * from the id-name extractor.
	 */
	public static final ObjectRemovalLoggerFactory<MaintenanceGroupLocal> MAINTENANCEGROUP_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<MaintenanceGroupLocal>(
			MaintenanceGroupBeanMetaObject.META_OBJECT, MaintenanceGroupBeanFields.ID_NAME_EXTRACTOR);

	/**
	 * Static fields initialize in textual order, so this must stay below the three factory fields;
	 * moved above them, it would receive null factories.
	 */
	public static BeanLoggerDefinition<MaintenanceGroupLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
			Action.MAINTENANCEGROUP_CREATE, MAINTENANCEGROUP_CREATION_LOGGER_FACTORY, Action.MAINTENANCEGROUP_UPDATE,
			MAINTENANCEGROUP_UPDATE_LOGGER_FACTORY, Action.MAINTENANCEGROUP_REMOVAL, MAINTENANCEGROUP_REMOVAL_LOGGER_FACTORY);

	/**
	 * Returns a logger with the defaults first and any extra field loggers after them, in the
	 * order given.
	 */
	public static ObjectCreationLoggerFactory<MaintenanceGroupLocal> createMaintenanceGroupCreationLoggerFactory(
			FieldLoggerFactory<MaintenanceGroupLocal>... additionalFieldLoggerFactories) {
		MaintenanceGroupBeanMetaObject metaObject = MaintenanceGroupBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<MaintenanceGroupLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		// Guards against an explicit null array; calling with no extras yields an empty array,
		// which adds nothing.
		if (additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		// creating factory
		return new ObjectCreationBaseLogger<MaintenanceGroupLocal>(metaObject, MaintenanceGroupBeanFields.ID_NAME_EXTRACTOR,
				fieldLoggerFactories);
	}

	/**
	 * Mirrors the creation factory but wraps the same field list in an update logger.
	 */
	public static ObjectUpdateLoggerFactory<MaintenanceGroupLocal> createMaintenanceGroupUpdateLoggerFactory(
			FieldLoggerFactory<MaintenanceGroupLocal>... additionalFieldLoggerFactories) {
		MaintenanceGroupBeanMetaObject metaObject = MaintenanceGroupBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<MaintenanceGroupLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if (additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		// creating factory
		return new ObjectUpdateBaseLogger<MaintenanceGroupLocal>(metaObject, MaintenanceGroupBeanFields.ID_NAME_EXTRACTOR,
				fieldLoggerFactories);
	}

	/**
	 * Builds a new list on every call, so appending extras for one factory never changes the list
	 * used by another.
	 */
	private static List<FieldLoggerFactory<MaintenanceGroupLocal>> createDefaultFieldsLoggerFactories(MaintenanceGroupBeanMetaObject metaObject) {

		List<FieldLoggerFactory<MaintenanceGroupLocal>> result = new ArrayList<FieldLoggerFactory<MaintenanceGroupLocal>>();
		// scalar fields
		result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD,
				MaintenanceGroupBeanFields.ENTITYVERSION_VALUE_GETTER));
		// references
		result.add(new LookupFieldLogger(metaObject.PRIMARYCOREHOST_META_FIELD,
				MaintenanceGroupBeanFields.PRIMARYCOREHOST_VALUE_GETTER, DomainHostBeanFields.ID_NAME_EXTRACTOR));
		// Reference fields are logged through the referenced host's or farm's id-name extractor
		// rather than as plain values.
		result.add(new LookupFieldLogger(metaObject.MAINTENANCECOREHOST_META_FIELD,
				MaintenanceGroupBeanFields.MAINTENANCECOREHOST_VALUE_GETTER, DomainHostBeanFields.ID_NAME_EXTRACTOR));
		result.add(new LookupFieldLogger(metaObject.PRIMARYFARM_META_FIELD,
				MaintenanceGroupBeanFields.PRIMARYFARM_VALUE_GETTER, FarmBeanFields.ID_NAME_EXTRACTOR));
		result.add(new LookupFieldLogger(metaObject.MAINTENANCEFARM_META_FIELD,
				MaintenanceGroupBeanFields.MAINTENANCEFARM_VALUE_GETTER, FarmBeanFields.ID_NAME_EXTRACTOR));
		return result;
	}
}
