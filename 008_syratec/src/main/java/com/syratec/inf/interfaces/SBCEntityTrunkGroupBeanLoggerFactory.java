/*
 * Builds the audit loggers for trunk-group creation, update and removal, and bundles them into
 * LOGGER_DEFINITION under the matching Action constants. Creation and update loggers share a
 * default list of field loggers built from SBCEntityTrunkGroupBeanMetaObject.META_OBJECT and
 * SBCEntityTrunkGroupBeanFields, and callers may add more factories through the varargs parameter.
 * The removal logger gets only the meta object and the id/name extractor.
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

public abstract class SBCEntityTrunkGroupBeanLoggerFactory {

	/**
	 * The call passes no varargs, so additionalFieldLoggerFactories is an empty array and this
	 * logger uses just the six default field loggers.
	 */
	public static final ObjectCreationLoggerFactory<SBCEntityTrunkGroupLocal> SBCENTITYTRUNKGROUP_CREATION_LOGGER_FACTORY = createSBCEntityTrunkGroupCreationLoggerFactory();
	
	public static final ObjectUpdateLoggerFactory<SBCEntityTrunkGroupLocal> SBCENTITYTRUNKGROUP_UPDATE_LOGGER_FACTORY = createSBCEntityTrunkGroupUpdateLoggerFactory();
	
	/**
	 * The ObjectRemovalBaseLogger instance is stored as an ObjectRemovalLoggerFactory and serves
	 * as that factory directly.
	 */
	public static final ObjectRemovalLoggerFactory<SBCEntityTrunkGroupLocal> SBCENTITYTRUNKGROUP_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<SBCEntityTrunkGroupLocal>(
			SBCEntityTrunkGroupBeanMetaObject.META_OBJECT, SBCEntityTrunkGroupBeanFields.ID_NAME_EXTRACTOR);	
	

	/**
	 * Static fields initialize in textual order, so this line must stay below the three logger
	 * fields; placed above them, it would receive nulls.
	 */
	public static BeanLoggerDefinition<SBCEntityTrunkGroupLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
		Action.SBCENTITYTRUNKGROUP_CREATE, SBCENTITYTRUNKGROUP_CREATION_LOGGER_FACTORY,
		Action.SBCENTITYTRUNKGROUP_UPDATE, SBCENTITYTRUNKGROUP_UPDATE_LOGGER_FACTORY,
		Action.SBCENTITYTRUNKGROUP_REMOVAL, SBCENTITYTRUNKGROUP_REMOVAL_LOGGER_FACTORY
	);
	
	/**
	 * Each call builds a fresh default list, so extra factories passed in one call never reach
	 * loggers built by another call. For example, passing one extra factory gives this creation
	 * logger seven field loggers.
	 */
	public static ObjectCreationLoggerFactory<SBCEntityTrunkGroupLocal> createSBCEntityTrunkGroupCreationLoggerFactory(FieldLoggerFactory<SBCEntityTrunkGroupLocal>... additionalFieldLoggerFactories) {
		SBCEntityTrunkGroupBeanMetaObject metaObject = SBCEntityTrunkGroupBeanMetaObject.META_OBJECT;
		List<FieldLoggerFactory<SBCEntityTrunkGroupLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
		// Calling with no extra arguments yields an empty array, so the null check only covers an
		// explicit null array argument.
		if (additionalFieldLoggerFactories != null) fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
		return new ObjectCreationBaseLogger<SBCEntityTrunkGroupLocal>(metaObject, SBCEntityTrunkGroupBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
	}

    public static ObjectUpdateLoggerFactory<SBCEntityTrunkGroupLocal> createSBCEntityTrunkGroupUpdateLoggerFactory(FieldLoggerFactory<SBCEntityTrunkGroupLocal>... additionalFieldLoggerFactories) {
        SBCEntityTrunkGroupBeanMetaObject metaObject = SBCEntityTrunkGroupBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<SBCEntityTrunkGroupLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        return new ObjectUpdateBaseLogger<SBCEntityTrunkGroupLocal>(metaObject, SBCEntityTrunkGroupBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

	/**
	 * Builds five simple field loggers followed by one lookup logger, in this order. The id is not
	 * among them, because ID_NAME_EXTRACTOR identifies the object instead.
	 */
	private static List<FieldLoggerFactory<SBCEntityTrunkGroupLocal>> createDefaultFieldsLoggerFactories(
        SBCEntityTrunkGroupBeanMetaObject metaObject) {
		
		List<FieldLoggerFactory<SBCEntityTrunkGroupLocal>> result = new ArrayList<FieldLoggerFactory<SBCEntityTrunkGroupLocal>>();
				
	result.add(new SimpleFieldLogger<>(metaObject.NAME_META_FIELD, SBCEntityTrunkGroupBeanFields.NAME_VALUE_GETTER));
	result.add(new SimpleFieldLogger<>(metaObject.ENTITYVERSION_META_FIELD, SBCEntityTrunkGroupBeanFields.ENTITYVERSION_VALUE_GETTER));
	result.add(new SimpleFieldLogger<>(metaObject.RECORDERADDRESS_META_FIELD, SBCEntityTrunkGroupBeanFields.RECORDERADDRESS_VALUE_GETTER));
	result.add(new SimpleFieldLogger<>(metaObject.RECORDERPORT_META_FIELD, SBCEntityTrunkGroupBeanFields.RECORDERPORT_VALUE_GETTER));
	result.add(new SimpleFieldLogger<>(metaObject.RECORDERTRANSPORT_META_FIELD, SBCEntityTrunkGroupBeanFields.RECORDERTRANSPORT_VALUE_GETTER));

    // The SBC entity reference is logged through SBCEntityBeanFields.ID_NAME_EXTRACTOR, so it is
    // identified by that entity's id and name.
    result.add(new LookupFieldLogger<>(metaObject.SBCENTITY_META_FIELD, SBCEntityTrunkGroupBeanFields.SBCENTITY_VALUE_GETTER, SBCEntityBeanFields.ID_NAME_EXTRACTOR));

		return result;
	}	
}
