/*
 * Sets up audit logging for SIP provider host entities. It builds creation, update and removal
 * logger factories and bundles them into one definition keyed by the three SIPPROVIDERHOSTS
 * actions. The creation and update factories start from the same default list of per-field
 * loggers, built from the host meta object and field getters, and callers can append extra field
 * loggers through the varargs factory methods. The removal factory gets no field loggers, only the
 * meta object and the extractor that supplies the entity's id and name.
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

public abstract class SipProviderHostsBeanLoggerFactory {

    /**
     * These three factories must stay declared before LOGGER_DEFINITION, because it reads them by
     * simple name while the class is being initialised.
     */
    public static final ObjectCreationLoggerFactory<SipProviderHostsLocal> SIPPROVIDERHOSTS_CREATION_LOGGER_FACTORY = createSipProviderHostsCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<SipProviderHostsLocal> SIPPROVIDERHOSTS_UPDATE_LOGGER_FACTORY = createSipProviderHostsUpdateLoggerFactory();
    /**
     * The base removal logger class itself serves as the factory here.
     */
    public static final ObjectRemovalLoggerFactory<SipProviderHostsLocal> SIPPROVIDERHOSTS_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<>(
            SipProviderHostsBeanMetaObject.META_OBJECT, SipProviderHostsBeanFields.ID_NAME_EXTRACTOR);

    public static BeanLoggerDefinition<SipProviderHostsLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.SIPPROVIDERHOSTS_CREATE, SIPPROVIDERHOSTS_CREATION_LOGGER_FACTORY,
            Action.SIPPROVIDERHOSTS_UPDATE, SIPPROVIDERHOSTS_UPDATE_LOGGER_FACTORY,
            Action.SIPPROVIDERHOSTS_REMOVAL, SIPPROVIDERHOSTS_REMOVAL_LOGGER_FACTORY);

    /**
     * Each call builds a fresh default list, so extras passed here extend only the factory
     * returned. Called with no arguments, the varargs array is empty rather than null, so the null
     * check only matters when an explicit null is passed.
     */
    public static ObjectCreationLoggerFactory<SipProviderHostsLocal> createSipProviderHostsCreationLoggerFactory(
            FieldLoggerFactory<SipProviderHostsLocal>... additionalFieldLoggerFactories) {
        SipProviderHostsBeanMetaObject metaObject = SipProviderHostsBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<SipProviderHostsLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<SipProviderHostsLocal>(metaObject,
                SipProviderHostsBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Same construction as the creation factory, with its own fresh list, so extras added for
     * updates do not leak into creation logging.
     */
    public static ObjectUpdateLoggerFactory<SipProviderHostsLocal> createSipProviderHostsUpdateLoggerFactory(
            FieldLoggerFactory<SipProviderHostsLocal>... additionalFieldLoggerFactories) {
        SipProviderHostsBeanMetaObject metaObject = SipProviderHostsBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<SipProviderHostsLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<SipProviderHostsLocal>(metaObject,
                SipProviderHostsBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Logged fields, in order: entity version, provider, URI, rank and calls per second. The
     * provider is another entity, so it gets a lookup logger that is given the provider's own
     * id-name extractor. The entity's flags getter has no logger in this list.
     */
    private static List<FieldLoggerFactory<SipProviderHostsLocal>> createDefaultFieldsLoggerFactories(
            SipProviderHostsBeanMetaObject metaObject) {
        List<FieldLoggerFactory<SipProviderHostsLocal>> result = new ArrayList<>();
        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD,
                SipProviderHostsBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new LookupFieldLogger(metaObject.SIPPROVIDER_META_FIELD,
                SipProviderHostsBeanFields.SIPPROVIDER_VALUE_GETTER, SipProviderBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.URI_META_FIELD,
                SipProviderHostsBeanFields.URI_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.RANK_META_FIELD,
                SipProviderHostsBeanFields.RANK_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.CPS_META_FIELD,
                SipProviderHostsBeanFields.CPS_VALUE_GETTER));
        return result;
    }
}
