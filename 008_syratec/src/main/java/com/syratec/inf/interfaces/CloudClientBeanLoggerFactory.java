/*
 * Builds the audit-logging setup for cloud client entities: creation, update and removal logger
 * factories, bundled into one definition keyed by the matching create, update and removal actions.
 * The creation and update factories start from the same default list of field loggers taken from
 * the client meta-object. That list records entity version and client id as plain values and cloud
 * environment and client type as lookups of related entities, and callers may append extra field
 * loggers. The static fields depend on each other, so their textual order is also their
 * initialization order.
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

public abstract class CloudClientBeanLoggerFactory
{	
	/**
	 * Called with no arguments, so the varargs parameter arrives as an empty array, not null, and
	 * only the default field loggers are used.
	 */
	public static final ObjectCreationLoggerFactory<CloudClientLocal> CLOUDCLIENT_CREATION_LOGGER_FACTORY = createCloudClientCreationLoggerFactory(); 
	public static final ObjectUpdateLoggerFactory<CloudClientLocal> CLOUDCLIENT_UPDATE_LOGGER_FACTORY = createCloudClientUpdateLoggerFactory(); 
	public static final ObjectRemovalLoggerFactory<CloudClientLocal> CLOUDCLIENT_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<CloudClientLocal>(CloudClientBeanMetaObject.META_OBJECT, CloudClientBeanFields.ID_NAME_EXTRACTOR);
	
	/**
	 * Static fields initialize top to bottom, so this must stay below the three factories; placed
	 * above them it would receive null factories.
	 */
	public static BeanLoggerDefinition<CloudClientLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
		Action.CLOUDCLIENT_CREATE, CLOUDCLIENT_CREATION_LOGGER_FACTORY,
		Action.CLOUDCLIENT_UPDATE, CLOUDCLIENT_UPDATE_LOGGER_FACTORY,
		Action.CLOUDCLIENT_REMOVAL, CLOUDCLIENT_REMOVAL_LOGGER_FACTORY);

	public static ObjectCreationLoggerFactory<CloudClientLocal> createCloudClientCreationLoggerFactory(FieldLoggerFactory<CloudClientLocal>... additionalFieldLoggerFactories)
	{
		CloudClientBeanMetaObject metaObject = CloudClientBeanMetaObject.META_OBJECT;
		
		// A new list is built on every call, so appending extra loggers here never changes the
		// list another factory received.
		List<FieldLoggerFactory<CloudClientLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		
		// Only an explicit null array is skipped; a call with no extras passes this check and adds
		// nothing.
		if (additionalFieldLoggerFactories != null)
        {
	        fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories)); 
        }

		return new ObjectCreationBaseLogger(metaObject, CloudClientBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}
	
	public static ObjectUpdateLoggerFactory<CloudClientLocal> createCloudClientUpdateLoggerFactory(FieldLoggerFactory<CloudClientLocal>... additionalFieldLoggerFactories)
	{
		CloudClientBeanMetaObject metaObject = CloudClientBeanMetaObject.META_OBJECT;
		
		List<FieldLoggerFactory<CloudClientLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		
		if (additionalFieldLoggerFactories != null)
        {
	        fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories)); 
        }

		return new ObjectUpdateBaseLogger(metaObject, CloudClientBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	private static List<FieldLoggerFactory<CloudClientLocal>> createDefaultFieldsLoggerFactories(CloudClientBeanMetaObject metaObject)
	{
		List<FieldLoggerFactory<CloudClientLocal>> result = new ArrayList<FieldLoggerFactory<CloudClientLocal>>();

		result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, CloudClientBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger(metaObject.CLIENTID_META_FIELD, CloudClientBeanFields.CLIENTID_VALUE_GETTER));
		// Lookup loggers also receive the related entity's extractor, which reads that entity's id
		// and name, rather than recording the related bean as a plain value.
		result.add(new LookupFieldLogger(metaObject.CLOUDENV_META_FIELD, CloudClientBeanFields.CLOUDENV_VALUE_GETTER, CloudEnvBeanFields.ID_NAME_EXTRACTOR));
		result.add(new LookupFieldLogger(metaObject.CLIENTTYPE_META_FIELD, CloudClientBeanFields.CLIENTTYPE_VALUE_GETTER, CloudClientTypeBeanFields.ID_NAME_EXTRACTOR));

		return result;
	}
}
