/*
 * Builds the creation, update and removal loggers for blacklisted-password beans and bundles them
 * with their Action codes into LOGGER_DEFINITION. The creation and update factories both start
 * from the same default field loggers for entityVersion, pattern and matchTypeId, then append any
 * caller-supplied ones. The id is left out of the field list because ID_NAME_EXTRACTOR already
 * identifies the object. The static fields are initialized in textual order, and LOGGER_DEFINITION
 * reads the three factory fields, so it must stay below them or it would capture nulls.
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

public abstract class BlacklistedPasswordBeanLoggerFactory {
	// --------------------- CREATION LOGGER

	public static final ObjectCreationLoggerFactory<BlacklistedPasswordLocal> BLACKLISTEDPASSWORD_CREATION_LOGGER_FACTORY = createBlacklistedPasswordCreationLoggerFactory();

	/**
	 * Calling with no arguments passes an empty varargs array, which adds nothing. The null check
	 * covers only an explicit null argument.
	 */
	public static ObjectCreationLoggerFactory<BlacklistedPasswordLocal> createBlacklistedPasswordCreationLoggerFactory(FieldLoggerFactory<BlacklistedPasswordLocal>... additionalFieldLoggerFactories) {
		BlacklistedPasswordBeanMetaObject metaObject = BlacklistedPasswordBeanMetaObject.META_OBJECT;

		// A new list is built on each call, so extra factories passed here never leak into the
		// shared default factories or into other callers.
		List<FieldLoggerFactory<BlacklistedPasswordLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if (additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}

		// Uses the same META_OBJECT singleton and ID_NAME_EXTRACTOR as the update and removal
		// loggers, so all three describe the bean the same way.
		return new ObjectCreationBaseLogger<BlacklistedPasswordLocal>(metaObject, BlacklistedPasswordBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	// --------------------- UPDATE LOGGER

	public static final ObjectUpdateLoggerFactory<BlacklistedPasswordLocal> BLACKLISTEDPASSWORD_UPDATE_LOGGER_FACTORY = createBlacklistedPasswordUpdateLoggerFactory();

	/**
	 * Same assembly as the creation factory, wrapped in an update logger instead.
	 */
	public static ObjectUpdateLoggerFactory<BlacklistedPasswordLocal> createBlacklistedPasswordUpdateLoggerFactory(FieldLoggerFactory<BlacklistedPasswordLocal>... additionalFieldLoggerFactories) {
		BlacklistedPasswordBeanMetaObject metaObject = BlacklistedPasswordBeanMetaObject.META_OBJECT;

		List<FieldLoggerFactory<BlacklistedPasswordLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

		if (additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}

		// The field list is the same as for creation, so an update logs changes to entityVersion,
		// pattern and matchTypeId.
		return new ObjectUpdateBaseLogger<BlacklistedPasswordLocal>(metaObject, BlacklistedPasswordBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	// --------------------- REMOVAL LOGGER

	public static final ObjectRemovalLoggerFactory<BlacklistedPasswordLocal> BLACKLISTEDPASSWORD_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<BlacklistedPasswordLocal>(BlacklistedPasswordBeanMetaObject.META_OBJECT, BlacklistedPasswordBeanFields.ID_NAME_EXTRACTOR);


	// --------------------- LOGGER DEFINITION

	public static BeanLoggerDefinition<BlacklistedPasswordLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.BLACKLISTEDPASSWORD_CREATE, BLACKLISTEDPASSWORD_CREATION_LOGGER_FACTORY, Action.BLACKLISTEDPASSWORD_UPDATE, BLACKLISTEDPASSWORD_UPDATE_LOGGER_FACTORY, Action.BLACKLISTEDPASSWORD_REMOVAL, BLACKLISTEDPASSWORD_REMOVAL_LOGGER_FACTORY);

	// --------------------- AUXILIARY CREATORS

	private static List<FieldLoggerFactory<BlacklistedPasswordLocal>> createDefaultFieldsLoggerFactories(BlacklistedPasswordBeanMetaObject metaObject) {
		// The order of adds sets the order of the field loggers passed to the creation and update
		// loggers.
		List<FieldLoggerFactory<BlacklistedPasswordLocal>> result = new ArrayList<FieldLoggerFactory<BlacklistedPasswordLocal>>();

		result.add(new SimpleFieldLogger<BlacklistedPasswordLocal, String>(metaObject.ENTITYVERSION_META_FIELD, BlacklistedPasswordBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger<BlacklistedPasswordLocal, String>(metaObject.PATTERN_META_FIELD, BlacklistedPasswordBeanFields.PATTERN_VALUE_GETTER));
		result.add(new SimpleFieldLogger<BlacklistedPasswordLocal, Byte>(metaObject.MATCHTYPEID_META_FIELD, BlacklistedPasswordBeanFields.MATCHTYPEID_VALUE_GETTER));

		return result;
	}
}
