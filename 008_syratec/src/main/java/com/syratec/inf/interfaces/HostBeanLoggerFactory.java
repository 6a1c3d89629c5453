/*
 * Builds the audit-logging setup for host beans. The creation and update loggers each record a
 * fixed list of host fields plus any extra field loggers a caller passes. The removal logger gets
 * only the meta object and the id/name extractor, with no field loggers. The static initializer
 * builds the three once and bundles them with the host create, update and removal actions into
 * LOGGER_DEFINITION. Each public builder starts from a fresh list, so extra field loggers given in
 * one call never reach another.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.fieldlogger.BitFlagsFieldLogger;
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

public abstract class HostBeanLoggerFactory {

    public static BeanLoggerDefinition<HostLocal> LOGGER_DEFINITION;
    public static final ObjectCreationLoggerFactory<HostLocal> HOST_CREATION_LOGGER_FACTORY;
    public static final ObjectUpdateLoggerFactory<HostLocal> HOST_UPDATE_LOGGER_FACTORY ;
    public static final ObjectRemovalLoggerFactory<HostLocal> HOST_REMOVAL_LOGGER_FACTORY;

    static {
        // Called with no arguments, the varargs parameter arrives as an empty array, not null, so
        // the null check passes and addAll appends nothing.
        HOST_CREATION_LOGGER_FACTORY = createHostCreationLoggerFactory();
        HOST_UPDATE_LOGGER_FACTORY = createHostUpdateLoggerFactory();
        HOST_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<HostLocal>(HostBeanMetaObject.META_OBJECT, HostBeanFields.ID_NAME_EXTRACTOR);

        // The three factories are assigned first because this call reads them; each action is
        // paired with the factory that follows it.
        LOGGER_DEFINITION = BeanLoggerDefinition.<HostLocal>create(
            Action.HOST_CREATE, HOST_CREATION_LOGGER_FACTORY,
            Action.HOST_UPDATE, HOST_UPDATE_LOGGER_FACTORY,
            Action.HOST_REMOVAL, HOST_REMOVAL_LOGGER_FACTORY
        );
    }

    /**
     * Extra field loggers are appended after the defaults, so they come after deployment time in
     * the list. The null check only matters when a caller passes an explicit null array.
     */
    public static ObjectCreationLoggerFactory<HostLocal> createHostCreationLoggerFactory(FieldLoggerFactory<HostLocal> ... additionalFieldLoggerFactories) {
        final HostBeanMetaObject metaObject = HostBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<HostLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<HostLocal>(
                metaObject,
                HostBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories
        );
    }

    public static ObjectUpdateLoggerFactory<HostLocal> createHostUpdateLoggerFactory(FieldLoggerFactory<HostLocal> ... additionalFieldLoggerFactories) {
        final HostBeanMetaObject metaObject = HostBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<HostLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<HostLocal>(
                metaObject,
                HostBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories
        );
    }

    /**
     * Returns a new mutable ArrayList on each call, which the public builders extend in place. The
     * entries are entity version, name, flags, comments, the domain-host fields, provider, VCC
     * version and deployment time, in that order.
     */
    private static List<FieldLoggerFactory<HostLocal>> createDefaultFieldsLoggerFactories(HostBeanMetaObject metaObject) {
        List<FieldLoggerFactory<HostLocal>> result = new ArrayList<FieldLoggerFactory<HostLocal>>();
        result.add(new SimpleFieldLogger(
            metaObject.ENTITYVERSION_META_FIELD,
            HostBeanFields.ENTITYVERSION_VALUE_GETTER
         ));
        result.add(new SimpleFieldLogger(
            metaObject.NAME_META_FIELD,
            HostBeanFields.NAME_VALUE_GETTER
         ));
        // Flags use a BitFlagsFieldLogger built from the list of per-flag meta fields, not from a
        // single meta field.
        result.add(new BitFlagsFieldLogger(
            metaObject.FLAGS_META_FIELD,
            HostBeanFields.FLAGS_VALUE_GETTER
         ));
        result.add(new SimpleFieldLogger(
            metaObject.COMMENTS_META_FIELD,
            HostBeanFields.COMMENTS_VALUE_GETTER
         ));

       // The domain-host entries come from DomainHostBeanLoggerFactory. It receives the nested
       // domain-host meta object and the getter that reaches the host's DomainHostLocal, so those
       // fields are logged as part of the host.
       result.addAll(
            DomainHostBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject.DOMAINHOST_META_OBJECT, HostBeanFields.DOMAINHOST_VALUE_GETTER)
       );

        // Provider is a reference to another bean, so a LookupFieldLogger is given the provider's
        // own id/name extractor to describe it.
        result.add(new LookupFieldLogger(
            metaObject.PROVIDER_META_FIELD,
            HostBeanFields.PROVIDER_VALUE_GETTER,
            ProviderBeanFields.ID_NAME_EXTRACTOR
         ));
        result.add(new SimpleFieldLogger(
            metaObject.VCCVERSION_META_FIELD,
            HostBeanFields.VCCVERSION_VALUE_GETTER
        ));
        result.add(new SimpleFieldLogger(
            metaObject.DEPLOYMENTTIME_META_FIELD,
            HostBeanFields.DEPLOYMENTTIME_VALUE_GETTER
        ));
        
        return result;
    }
}
