/*
 * Builds the creation, update and removal loggers for SIP entities and bundles them into one
 * BeanLoggerDefinition keyed by the matching Action values. The creation and update loggers share
 * the same default field loggers for entity version, name and flag bits, which read the bean
 * through the getters in SipEntityBeanFields, and callers may append extra field loggers. The
 * removal logger records only identity, through the id/name extractor. All three use the single
 * SipEntityBeanMetaObject instance.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.BitFlagsFieldLogger;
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

public abstract class SipEntityBeanLoggerFactory {

    /**
     * Static fields initialise in textual order, so these factories must stay above
     * LOGGER_DEFINITION; moved below it, create would receive nulls.
     */
    public static final ObjectCreationLoggerFactory<SipEntityLocal> SIPENTITY_CREATION_LOGGER_FACTORY = createSipEntityCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<SipEntityLocal> SIPENTITY_UPDATE_LOGGER_FACTORY = createSipEntityUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<SipEntityLocal> SIPENTITY_REMOVAL_LOGGER_FACTORY
            = new ObjectRemovalBaseLogger<SipEntityLocal>(SipEntityBeanMetaObject.META_OBJECT, SipEntityBeanFields.ID_NAME_EXTRACTOR);
    
    public static BeanLoggerDefinition<SipEntityLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
        Action.SIPENTITY_CREATE, SIPENTITY_CREATION_LOGGER_FACTORY,
        Action.SIPENTITY_UPDATE, SIPENTITY_UPDATE_LOGGER_FACTORY,
        Action.SIPENTITY_REMOVAL, SIPENTITY_REMOVAL_LOGGER_FACTORY);

    /**
     * Callers may pass extra field loggers to log more properties than the defaults; a call with
     * no arguments passes an empty array, and an explicit null is skipped by the check below.
     */
    public static ObjectCreationLoggerFactory<SipEntityLocal> createSipEntityCreationLoggerFactory(
        final FieldLoggerFactory<SipEntityLocal>... additionalFieldLoggerFactories) {
        final SipEntityBeanMetaObject metaObject = SipEntityBeanMetaObject.META_OBJECT;
        // A new list is built on each call, so extras added for one logger never end up in
        // another.
        final List<FieldLoggerFactory<SipEntityLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null)
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        return new ObjectCreationBaseLogger<SipEntityLocal>(metaObject, SipEntityBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<SipEntityLocal> createSipEntityUpdateLoggerFactory(
        final FieldLoggerFactory<SipEntityLocal> ... additionalFieldLoggerFactories) {
        final SipEntityBeanMetaObject metaObject = SipEntityBeanMetaObject.META_OBJECT;
        final List<FieldLoggerFactory<SipEntityLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null)
        	fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        return new ObjectUpdateBaseLogger<SipEntityLocal>(metaObject, SipEntityBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

	/**
	 * The list holds entity version, then name, then flags; flags get the list of per-flag meta
	 * fields through BitFlagsFieldLogger rather than a single meta field.
	 */
	private static List<FieldLoggerFactory<SipEntityLocal>> createDefaultFieldsLoggerFactories(
		final SipEntityBeanMetaObject metaObject) {
		final List<FieldLoggerFactory<SipEntityLocal>> result = new ArrayList<FieldLoggerFactory<SipEntityLocal>>();
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, SipEntityBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, SipEntityBeanFields.NAME_VALUE_GETTER));
        result.add(new BitFlagsFieldLogger(metaObject.FLAGS_META_FIELD, SipEntityBeanFields.FLAGS_VALUE_GETTER));
		return result;
	}

}
