/*
 * Builds the creation, update and removal audit-logger factories for trusted-origin beans and
 * bundles them with their Action constants into LOGGER_DEFINITION. The creation and update loggers
 * start from a default list of field loggers. That list is built fresh on each call from the
 * singleton meta object and the bean's value getters, and callers may append extra field loggers
 * to it. The removal logger gets only the meta object and the id-name extractor.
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

public abstract class TrustedOriginBeanLoggerFactory
{

	/**
	 * Built with no extra field loggers: a varargs call with no arguments passes an empty array,
	 * so only the three default fields are logged.
	 */
	public static final ObjectCreationLoggerFactory<TrustedOriginLocal> TRUSTEDORIGIN_CREATION_LOGGER_FACTORY = createTrustedOriginCreationLoggerFactory();
	public static final ObjectUpdateLoggerFactory<TrustedOriginLocal> TRUSTEDORIGIN_UPDATE_LOGGER_FACTORY = createTrustedOriginUpdateLoggerFactory();
	/**
	 * Removal records no field values, only what the meta object and the id-name extractor give
	 * for the removed bean.
	 */
	public static final ObjectRemovalLoggerFactory<TrustedOriginLocal> TRUSTEDORIGIN_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<TrustedOriginLocal>( TrustedOriginBeanMetaObject.META_OBJECT, TrustedOriginBeanFields.ID_NAME_EXTRACTOR);

	/**
	 * Must stay below the three factory fields, because static initializers run top to bottom;
	 * moved above them, it would hand null factories to BeanLoggerDefinition.create.
	 */
	public static BeanLoggerDefinition<TrustedOriginLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.TRUSTEDORIGIN_CREATE, TRUSTEDORIGIN_CREATION_LOGGER_FACTORY, Action.TRUSTEDORIGIN_UPDATE, TRUSTEDORIGIN_UPDATE_LOGGER_FACTORY, Action.TRUSTEDORIGIN_REMOVAL, TRUSTEDORIGIN_REMOVAL_LOGGER_FACTORY);

	public static ObjectCreationLoggerFactory<TrustedOriginLocal> createTrustedOriginCreationLoggerFactory(FieldLoggerFactory<TrustedOriginLocal> ... additionalFieldLoggerFactories)
	{
		TrustedOriginBeanMetaObject metaObject = TrustedOriginBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<TrustedOriginLocal>> fieldLoggerFactories = TrustedOriginBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject);
		// The null check covers an explicit null array only; omitted varargs arrive as an empty
		// array, which addAll leaves unchanged.
		if (additionalFieldLoggerFactories != null)
		{
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectCreationBaseLogger<TrustedOriginLocal>(metaObject, TrustedOriginBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	public static ObjectUpdateLoggerFactory<TrustedOriginLocal> createTrustedOriginUpdateLoggerFactory(FieldLoggerFactory<TrustedOriginLocal> ... additionalFieldLoggerFactories)
	{
		TrustedOriginBeanMetaObject metaObject = TrustedOriginBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<TrustedOriginLocal>> fieldLoggerFactories = TrustedOriginBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject);
		if (additionalFieldLoggerFactories != null)
		{
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectUpdateBaseLogger<TrustedOriginLocal>(metaObject, TrustedOriginBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	/**
	 * Returns a new mutable list on each call, so extras appended for the creation logger never
	 * reach the update logger's list. The order is entity version, origin, domain.
	 */
	private static List<FieldLoggerFactory<TrustedOriginLocal>> createDefaultFieldsLoggerFactories(TrustedOriginBeanMetaObject metaObject)
	{
		List<FieldLoggerFactory<TrustedOriginLocal>> result = new ArrayList<FieldLoggerFactory<TrustedOriginLocal>>();

		result.add(new SimpleFieldLogger<>(metaObject.ENTITYVERSION_META_FIELD, TrustedOriginBeanFields.ENTITYVERSION_VALUE_GETTER));
		result.add(new SimpleFieldLogger<>(metaObject.ORIGIN_META_FIELD, TrustedOriginBeanFields.ORIGIN_VALUE_GETTER));
		// Domain is a reference to another bean, so besides its getter it is given the domain
		// type's id-name extractor to identify the related bean.
		result.add(new LookupFieldLogger<>(metaObject.DOMAIN_META_FIELD, TrustedOriginBeanFields.DOMAIN_VALUE_GETTER, DomainBeanFields.ID_NAME_EXTRACTOR));

		return result;
	}
}
