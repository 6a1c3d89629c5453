/*
 * Builds the loggers that record creation, update and removal of SIP provider inbound trunk
 * entities. The creation and update factories each start from a fresh list of default field
 * loggers, built from the shared META_OBJECT, and append any field loggers the caller passes in.
 * The removal factory takes no field list, only the meta object and the id/name extractor.
 * LOGGER_DEFINITION pairs each factory with its Action. Static fields initialize top to bottom, so
 * the three factory constants already exist when LOGGER_DEFINITION reads them.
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

public abstract class SipProviderInboundTrunksBeanLoggerFactory {
	/**
	 * Called with no arguments, so the varargs array is empty rather than null, and only the three
	 * default field loggers are used.
	 */
	public static final ObjectCreationLoggerFactory<SipProviderInboundTrunksLocal> SIPPROVIDERINBOUNDTRUNKS_CREATION_LOGGER_FACTORY = createSipProviderInboundTrunksCreationLoggerFactory();
	public static final ObjectUpdateLoggerFactory<SipProviderInboundTrunksLocal> SIPPROVIDERINBOUNDTRUNKS_UPDATE_LOGGER_FACTORY = createSipProviderInboundTrunksUpdateLoggerFactory();
	/**
	 * Built directly as the base logger with no field list, so a removal records only the entity's
	 * identity through the id/name extractor.
	 */
	public static final ObjectRemovalLoggerFactory<SipProviderInboundTrunksLocal> SIPPROVIDERINBOUNDTRUNKS_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<SipProviderInboundTrunksLocal>(
			SipProviderInboundTrunksBeanMetaObject.META_OBJECT,
			SipProviderInboundTrunksBeanFields.ID_NAME_EXTRACTOR);

	/**
	 * Needs the three constants above to be non-null, which holds only because they are declared,
	 * and therefore initialized, first.
	 */
	public static BeanLoggerDefinition<SipProviderInboundTrunksLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
			Action.SIPPROVIDERINBOUNDTRUNKS_CREATE,
			SIPPROVIDERINBOUNDTRUNKS_CREATION_LOGGER_FACTORY,
			Action.SIPPROVIDERINBOUNDTRUNKS_UPDATE,
			SIPPROVIDERINBOUNDTRUNKS_UPDATE_LOGGER_FACTORY,
			Action.SIPPROVIDERINBOUNDTRUNKS_REMOVAL,
			SIPPROVIDERINBOUNDTRUNKS_REMOVAL_LOGGER_FACTORY);

	/**
	 * Extra field loggers are appended after the defaults in argument order. Each call builds its
	 * own list, so extras passed for one factory never reach another.
	 */
	public static ObjectCreationLoggerFactory<SipProviderInboundTrunksLocal> createSipProviderInboundTrunksCreationLoggerFactory(FieldLoggerFactory<SipProviderInboundTrunksLocal>... additionalFieldLoggerFactories) {
		SipProviderInboundTrunksBeanMetaObject metaObject = SipProviderInboundTrunksBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<SipProviderInboundTrunksLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		// Guards against an explicit null array. An empty varargs call adds nothing.
		if (additionalFieldLoggerFactories != null)
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));

		return new ObjectCreationBaseLogger<SipProviderInboundTrunksLocal>(
				metaObject,
				SipProviderInboundTrunksBeanFields.ID_NAME_EXTRACTOR,
				fieldLoggerFactories);
	}

	/**
	 * Assembled the same way as the creation factory, but wrapped in an update logger.
	 */
	public static ObjectUpdateLoggerFactory<SipProviderInboundTrunksLocal> createSipProviderInboundTrunksUpdateLoggerFactory(FieldLoggerFactory<SipProviderInboundTrunksLocal>... additionalFieldLoggerFactories) {
		SipProviderInboundTrunksBeanMetaObject metaObject = SipProviderInboundTrunksBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<SipProviderInboundTrunksLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if (additionalFieldLoggerFactories != null)
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));

		return new ObjectUpdateBaseLogger<SipProviderInboundTrunksLocal>(
				metaObject,
				SipProviderInboundTrunksBeanFields.ID_NAME_EXTRACTOR,
				fieldLoggerFactories);
	}

	/**
	 * Returns a new mutable ArrayList on each call, which the callers need for addAll. The order
	 * is entity version, name, then sip provider.
	 */
	private static List<FieldLoggerFactory<SipProviderInboundTrunksLocal>> createDefaultFieldsLoggerFactories(SipProviderInboundTrunksBeanMetaObject metaObject) {
		List<FieldLoggerFactory<SipProviderInboundTrunksLocal>> result = new ArrayList<FieldLoggerFactory<SipProviderInboundTrunksLocal>>();
		result.add(new SimpleFieldLogger(
				metaObject.ENTITYVERSION_META_FIELD,
				SipProviderInboundTrunksBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger(
				metaObject.NAME_META_FIELD,
				SipProviderInboundTrunksBeanFields.NAME_VALUE_GETTER));
		// The provider reference goes through a lookup logger, paired with SipProviderBeanFields'
		// id/name extractor, rather than through a simple value logger.
		result.add(new LookupFieldLogger(
				metaObject.SIPPROVIDER_META_FIELD,
				SipProviderInboundTrunksBeanFields.SIPPROVIDER_VALUE_GETTER,
				SipProviderBeanFields.ID_NAME_EXTRACTOR));

		return result;
	}
}
