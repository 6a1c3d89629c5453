/*
 * Builds the audit-logging setup for configuration property entities, with a shorter field list
 * than the user setup. The creation and update factories share a default list of three string
 * field loggers: entity version, property name and property value. Removal logging uses only the
 * id/name extractor. All three factories are created during class initialization and registered
 * with their actions in LOGGER_DEFINITION. Callers can build variants with extra field loggers
 * appended after the defaults.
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

public abstract class VccConfigBeanLoggerFactory {
	/**
	 * These initialize in textual order, before LOGGER_DEFINITION reads them. The empty varargs
	 * call yields exactly the three default field loggers.
	 */
	public static final ObjectCreationLoggerFactory<VccConfigLocal> VCCCONFIG_CREATION_LOGGER_FACTORY = createVccConfigCreationLoggerFactory();
	public static final ObjectUpdateLoggerFactory<VccConfigLocal> VCCCONFIG_UPDATE_LOGGER_FACTORY = createVccConfigUpdateLoggerFactory();
	public static final ObjectRemovalLoggerFactory<VccConfigLocal> VCCCONFIG_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<VccConfigLocal>(VccConfigBeanMetaObject.META_OBJECT,VccConfigBeanFields.ID_NAME_EXTRACTOR);
	/**
	 * Not final, so another definition can be assigned later.
	 */
	public static BeanLoggerDefinition<VccConfigLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
			Action.VCCCONFIG_CREATE,VccConfigBeanLoggerFactory.VCCCONFIG_CREATION_LOGGER_FACTORY,
			Action.VCCCONFIG_UPDATE,VccConfigBeanLoggerFactory.VCCCONFIG_UPDATE_LOGGER_FACTORY,
			Action.VCCCONFIG_REMOVAL,VccConfigBeanLoggerFactory.VCCCONFIG_REMOVAL_LOGGER_FACTORY);

	public static ObjectCreationLoggerFactory<VccConfigLocal> createVccConfigCreationLoggerFactory(FieldLoggerFactory<VccConfigLocal>... additionalFieldLoggerFactories) {
		VccConfigBeanMetaObject metaObject = VccConfigBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<VccConfigLocal>> fieldLoggerFactories = VccConfigBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject);
		// Only an explicit null array skips this step. Extras are copied into the new default
		// list, so the static factories are never changed.
		if( additionalFieldLoggerFactories != null ) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectCreationBaseLogger<VccConfigLocal>(metaObject, VccConfigBeanFields.ID_NAME_EXTRACTOR,fieldLoggerFactories);
	}

	/**
	 * Same steps as the creation variant; only the type of object logger built differs.
	 */
	public static ObjectUpdateLoggerFactory<VccConfigLocal> createVccConfigUpdateLoggerFactory(FieldLoggerFactory<VccConfigLocal>... additionalFieldLoggerFactories) {
		VccConfigBeanMetaObject metaObject = VccConfigBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<VccConfigLocal>> fieldLoggerFactories = VccConfigBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject);
		if( additionalFieldLoggerFactories != null ) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectUpdateBaseLogger<VccConfigLocal>(metaObject, VccConfigBeanFields.ID_NAME_EXTRACTOR,fieldLoggerFactories);
	}

	/**
	 * Each logged field is a plain string read through SimpleFieldLogger. The id is not listed
	 * here; it appears only through ID_NAME_EXTRACTOR.
	 */
	private static List<FieldLoggerFactory<VccConfigLocal>> createDefaultFieldsLoggerFactories(VccConfigBeanMetaObject metaObject) {
		List<FieldLoggerFactory<VccConfigLocal>> result = new ArrayList<FieldLoggerFactory<VccConfigLocal>>();
		result.add(new SimpleFieldLogger<VccConfigLocal,String>(metaObject.ENTITYVERSION_META_FIELD,VccConfigBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger<VccConfigLocal,String>(metaObject.PROPERTYNAME_META_FIELD,VccConfigBeanFields.PROPERTYNAME_VALUE_GETTER));
		result.add(new SimpleFieldLogger<VccConfigLocal,String>(metaObject.PROPERTYVALUE_META_FIELD,VccConfigBeanFields.PROPERTYVALUE_VALUE_GETTER));
		return result;
	}
}
