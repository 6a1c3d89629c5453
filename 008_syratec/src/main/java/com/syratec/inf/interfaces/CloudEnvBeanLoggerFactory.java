/*
 * Builds the audit-logging setup for cloud environment entities: creation, update and removal
 * logger factories, bundled into one definition keyed by the matching actions. The creation and
 * update factories begin from a shared default list of field loggers drawn from the environment
 * meta-object. Callers may append their own field loggers. The static fields are initialized in
 * textual order, and the definition depends on the three factories above it.
 */
package com.syratec.inf.interfaces;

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

public abstract class CloudEnvBeanLoggerFactory
{	
	/**
	 * The no-argument call gives the varargs parameter an empty array, so only the defaults are
	 * used.
	 */
	public static final ObjectCreationLoggerFactory<CloudEnvLocal> CLOUDENV_CREATION_LOGGER_FACTORY = createCloudEnvCreationLoggerFactory(); 
	public static final ObjectUpdateLoggerFactory<CloudEnvLocal> CLOUDENV_UPDATE_LOGGER_FACTORY = createCloudEnvUpdateLoggerFactory(); 
	public static final ObjectRemovalLoggerFactory<CloudEnvLocal> CLOUDENV_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<CloudEnvLocal>(CloudEnvBeanMetaObject.META_OBJECT, CloudEnvBeanFields.ID_NAME_EXTRACTOR);
	
	/**
	 * Must stay below the three factories; static initialization runs top to bottom, and moving
	 * this up would pass null factories.
	 */
	public static BeanLoggerDefinition<CloudEnvLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
		Action.CLOUDENV_CREATE, CLOUDENV_CREATION_LOGGER_FACTORY,
		Action.CLOUDENV_UPDATE, CLOUDENV_UPDATE_LOGGER_FACTORY,
		Action.CLOUDENV_REMOVAL, CLOUDENV_REMOVAL_LOGGER_FACTORY);

	public static ObjectCreationLoggerFactory<CloudEnvLocal> createCloudEnvCreationLoggerFactory(FieldLoggerFactory<CloudEnvLocal>... additionalFieldLoggerFactories)
	{
		CloudEnvBeanMetaObject metaObject = CloudEnvBeanMetaObject.META_OBJECT;
		
		List<FieldLoggerFactory<CloudEnvLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		
		// Skips only an explicitly passed null array; extras are appended after the defaults.
		if (additionalFieldLoggerFactories != null)
        {
	        fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories)); 
        }

		return new ObjectCreationBaseLogger(metaObject, CloudEnvBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}
	
	public static ObjectUpdateLoggerFactory<CloudEnvLocal> createCloudEnvUpdateLoggerFactory(FieldLoggerFactory<CloudEnvLocal>... additionalFieldLoggerFactories)
	{
		CloudEnvBeanMetaObject metaObject = CloudEnvBeanMetaObject.META_OBJECT;
		
		List<FieldLoggerFactory<CloudEnvLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		
		if (additionalFieldLoggerFactories != null)
        {
	        fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories)); 
        }

		return new ObjectUpdateBaseLogger(metaObject, CloudEnvBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	/**
	 * Returns a new list on every call, so one caller's additions never reach another factory. The
	 * list holds five loggers: entity version, name, auth URI and service URI as plain values, and
	 * auth type as a lookup resolved through the auth type extractor.
	 */
	private static List<FieldLoggerFactory<CloudEnvLocal>> createDefaultFieldsLoggerFactories(CloudEnvBeanMetaObject metaObject)
	{
		List<FieldLoggerFactory<CloudEnvLocal>> result = new ArrayList<FieldLoggerFactory<CloudEnvLocal>>();

		result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, CloudEnvBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, CloudEnvBeanFields.NAME_VALUE_GETTER));
		result.add(new LookupFieldLogger(metaObject.AUTHTYPE_META_FIELD, CloudEnvBeanFields.AUTHTYPE_VALUE_GETTER, CloudAuthTypeBeanFields.ID_NAME_EXTRACTOR));
		result.add(new SimpleFieldLogger(metaObject.AUTHURI_META_FIELD, CloudEnvBeanFields.AUTHURI_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.SERVICEURI_META_FIELD, CloudEnvBeanFields.SERVICEURI_VALUE_GETTER));

		return result;
	}
}
