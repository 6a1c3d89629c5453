/*
 * Builds the creation, update and removal logger factories for regions and bundles them into
 * LOGGER_DEFINITION, pairing each with its Action constant. The creation and update loggers each
 * get their own list of field loggers for entity version, name and isUsa. Each entry in that list
 * pairs a RegionBeanMetaObject field with the matching RegionBeanFields getter. The removal logger
 * takes only the meta object and the id-name extractor, so it records no field values.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.FieldLoggerFactory;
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

public abstract class RegionBeanLoggerFactory {
	
	public static final ObjectCreationLoggerFactory<RegionLocal> REGION_CREATION_LOGGER_FACTORY = createRegionCreationLoggerFactory();
	
	public static final ObjectUpdateLoggerFactory<RegionLocal> REGION_UPDATE_LOGGER_FACTORY = createRegionUpdateLoggerFactory();
	
	public static final ObjectRemovalLoggerFactory<RegionLocal> REGION_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<RegionLocal>(RegionBeanMetaObject.META_OBJECT, RegionBeanFields.ID_NAME_EXTRACTOR);
	
	/**
	 * Declared after the three factory fields because static fields initialize top to bottom;
	 * placed above them, it would pass nulls to create.
	 */
	public static BeanLoggerDefinition<RegionLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
			Action.REGION_CREATE, REGION_CREATION_LOGGER_FACTORY,
			Action.REGION_UPDATE, REGION_UPDATE_LOGGER_FACTORY,
			Action.REGION_REMOVAL, REGION_REMOVAL_LOGGER_FACTORY);


	/**
	 * Called with no arguments during class initialization. Callers can pass extra field loggers,
	 * which are appended after the three defaults, so the default fields always come first.
	 */
	public static ObjectCreationLoggerFactory<RegionLocal> createRegionCreationLoggerFactory(FieldLoggerFactory<RegionLocal> ...additionalFieldLoggerFactories) {
		
		RegionBeanMetaObject metaObject = RegionBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<RegionLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		// A varargs call with no arguments yields an empty array, not null, so this check only
		// matters when a caller passes an explicit null array.
		if(additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectCreationBaseLogger<RegionLocal>(metaObject, RegionBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}
	
	public static ObjectUpdateLoggerFactory<RegionLocal> createRegionUpdateLoggerFactory(FieldLoggerFactory<RegionLocal> ...additionalFieldLoggerFactories) {
		
		RegionBeanMetaObject metaObject = RegionBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<RegionLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if(additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectUpdateBaseLogger<RegionLocal>(metaObject, RegionBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}
	
	/**
	 * Returns a new mutable ArrayList on each call, so extra field loggers added for one factory
	 * never appear in the other factory's list.
	 */
	private static List<FieldLoggerFactory<RegionLocal>> createDefaultFieldsLoggerFactories(RegionBeanMetaObject metaObject) {
		List<FieldLoggerFactory<RegionLocal>> result = new ArrayList<FieldLoggerFactory<RegionLocal>>();
		result.add(new SimpleFieldLogger<RegionLocal, String>(metaObject.ENTITYVERSION_META_FIELD, RegionBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger<RegionLocal, String>(metaObject.NAME_META_FIELD, RegionBeanFields.NAME_VALUE_GETTER));
		result.add(new SimpleFieldLogger<RegionLocal, Boolean>(metaObject.ISUSA_META_FIELD, RegionBeanFields.ISUSA_VALUE_GETTER));
		return result;
	}
}
