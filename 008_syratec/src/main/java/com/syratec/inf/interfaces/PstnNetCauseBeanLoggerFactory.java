/*
 * Builds the creation, update and removal loggers for PSTN net cause entities and registers each
 * with its action in LOGGER_DEFINITION. Creation and update loggers start from a shared default
 * list of field loggers and append any extra factories the caller passes. That default list logs
 * entity version, net cause and dial event as plain values and the carrier group through a lookup.
 * The removal logger takes only the meta object and the id/name extractor.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.CarrierGroupBeanFields;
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

public abstract class PstnNetCauseBeanLoggerFactory {

	/**
	 * Called with no arguments, so the varargs parameter arrives as an empty array, not null.
	 */
	public static final ObjectCreationLoggerFactory<PstnNetCauseLocal> PSTNNETCAUSE_CREATION_LOGGER_FACTORY = createPstnNetCauseCreationLoggerFactory();
	public static final ObjectUpdateLoggerFactory<PstnNetCauseLocal> PSTNNETCAUSE_UPDATE_LOGGER_FACTORY = createPstnNetCauseUpdateLoggerFactory();
	public static final ObjectRemovalLoggerFactory<PstnNetCauseLocal> PSTNNETCAUSE_REMOVAL_LOGGER_FACTORY = 
		new ObjectRemovalBaseLogger<PstnNetCauseLocal>(PstnNetCauseBeanMetaObject.META_OBJECT, PstnNetCauseBeanFields.ID_NAME_EXTRACTOR);

  /**
   * Must stay declared after the three factory fields. Static initializers run in textual order,
   * and moving this line up would register null factories.
   */
  public static BeanLoggerDefinition<PstnNetCauseLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
	  Action.PSTNNETCAUSE_CREATE, PSTNNETCAUSE_CREATION_LOGGER_FACTORY,
	  Action.PSTNNETCAUSE_UPDATE, PSTNNETCAUSE_UPDATE_LOGGER_FACTORY,
	  Action.PSTNNETCAUSE_REMOVAL, PSTNNETCAUSE_REMOVAL_LOGGER_FACTORY
  );
	
	public static ObjectCreationLoggerFactory<PstnNetCauseLocal> createPstnNetCauseCreationLoggerFactory(FieldLoggerFactory<PstnNetCauseLocal>... additionalFieldLoggerFactories) {
		final PstnNetCauseBeanMetaObject metaObject = PstnNetCauseBeanMetaObject.META_OBJECT;
		// A fresh list on each call, so appending extras never alters the defaults used by another
		// logger.
		List<FieldLoggerFactory<PstnNetCauseLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		// Guards against a caller passing an explicit null array; an empty array skips nothing and
		// adds nothing.
		if (additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectCreationBaseLogger<PstnNetCauseLocal>(metaObject, PstnNetCauseBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}
	
	public static ObjectUpdateLoggerFactory<PstnNetCauseLocal> createPstnNetCauseUpdateLoggerFactory(FieldLoggerFactory<PstnNetCauseLocal>... additionalFieldLoggerFactories) {
		final PstnNetCauseBeanMetaObject metaObject = PstnNetCauseBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<PstnNetCauseLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		if (additionalFieldLoggerFactories != null) {
			fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		}
		return new ObjectUpdateBaseLogger<PstnNetCauseLocal>(metaObject, PstnNetCauseBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

	/**
	 * Carrier group is the only lookup entry. It is given CarrierGroupBeanFields.ID_NAME_EXTRACTOR
	 * so the related group can be described by its id and name.
	 */
	private static List<FieldLoggerFactory<PstnNetCauseLocal>> createDefaultFieldsLoggerFactories(final PstnNetCauseBeanMetaObject metaObject) {
		List<FieldLoggerFactory<PstnNetCauseLocal>> result = new ArrayList<FieldLoggerFactory<PstnNetCauseLocal>>();
		result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, PstnNetCauseBeanFields.ENTITYVERSION_VALUE_GETTER)); 
    result.add(new SimpleFieldLogger(metaObject.NETCAUSE_META_FIELD, PstnNetCauseBeanFields.NETCAUSE_VALUE_GETTER)); 
    result.add(new SimpleFieldLogger(metaObject.DIALEVENT_META_FIELD, PstnNetCauseBeanFields.DIALEVENT_VALUE_GETTER));
    result.add(new LookupFieldLogger(metaObject.CARRIERGROUP_META_FIELD, PstnNetCauseBeanFields.CARRIERGROUP_VALUE_GETTER, CarrierGroupBeanFields.ID_NAME_EXTRACTOR));
    return result;
	}

	
}
