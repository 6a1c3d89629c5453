/*
 * Assembles the audit loggers for carrier groups and bundles them into LOGGER_DEFINITION, keyed by
 * the create, update and removal actions. The creation and update loggers each start from their
 * own copy of the default field loggers, built from the group meta object, and callers may append
 * extra field loggers. Removal needs only the meta object and the id/name extractor. Static fields
 * initialize in textual order, so the three factories must stay declared above LOGGER_DEFINITION,
 * or it would receive nulls.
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

public abstract class SipProviderGroupsBeanLoggerFactory {

    /**
     * Built with no extra arguments, so the varargs array is empty and only the default field
     * loggers are used.
     */
    public static final ObjectCreationLoggerFactory<SipProviderGroupsLocal> SIPPROVIDERGROUPS_CREATION_LOGGER_FACTORY = createSipProviderGroupsCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<SipProviderGroupsLocal> SIPPROVIDERGROUPS_UPDATE_LOGGER_FACTORY = createSipProviderGroupsUpdateLoggerFactory();
    /**
     * Removal records only which group went away, so no field loggers are passed, just the meta
     * object and ID_NAME_EXTRACTOR.
     */
    public static final ObjectRemovalLoggerFactory<SipProviderGroupsLocal> SIPPROVIDERGROUPS_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<SipProviderGroupsLocal>(SipProviderGroupsBeanMetaObject.META_OBJECT, SipProviderGroupsBeanFields.ID_NAME_EXTRACTOR);

    public static BeanLoggerDefinition<SipProviderGroupsLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.SIPPROVIDERGROUPS_CREATE, SIPPROVIDERGROUPS_CREATION_LOGGER_FACTORY,
            Action.SIPPROVIDERGROUPS_UPDATE, SIPPROVIDERGROUPS_UPDATE_LOGGER_FACTORY,
            Action.SIPPROVIDERGROUPS_REMOVAL, SIPPROVIDERGROUPS_REMOVAL_LOGGER_FACTORY);

    /**
     * A call with no extra arguments yields an empty array, and the null check covers an explicit
     * null; extras are appended after the defaults, and because each call builds a fresh default
     * list, extras added here never reach the update factory or any other call.
     */
    public static ObjectCreationLoggerFactory<SipProviderGroupsLocal> createSipProviderGroupsCreationLoggerFactory(FieldLoggerFactory<SipProviderGroupsLocal>... additionalFieldLoggerFactories) {
        SipProviderGroupsBeanMetaObject metaObject = SipProviderGroupsBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<SipProviderGroupsLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<SipProviderGroupsLocal>(metaObject, SipProviderGroupsBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Same assembly as the creation factory, but wrapped in ObjectUpdateBaseLogger; its default
     * list is a separate object from the creation one.
     */
    public static ObjectUpdateLoggerFactory<SipProviderGroupsLocal> createSipProviderGroupsUpdateLoggerFactory(FieldLoggerFactory<SipProviderGroupsLocal>... additionalFieldLoggerFactories) {
        SipProviderGroupsBeanMetaObject metaObject = SipProviderGroupsBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<SipProviderGroupsLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<SipProviderGroupsLocal>(metaObject, SipProviderGroupsBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a new mutable ArrayList each time because both callers add to it; a fixed-size list
     * would make their addAll fail. The id has no field logger here, since the loggers receive it
     * through ID_NAME_EXTRACTOR.
     */
    private static List<FieldLoggerFactory<SipProviderGroupsLocal>> createDefaultFieldsLoggerFactories(SipProviderGroupsBeanMetaObject metaObject) {
        List<FieldLoggerFactory<SipProviderGroupsLocal>> result = new ArrayList<FieldLoggerFactory<SipProviderGroupsLocal>>();

        result.add(new SimpleFieldLogger<SipProviderGroupsLocal, String>(metaObject.ENTITYVERSION_META_FIELD, SipProviderGroupsBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<SipProviderGroupsLocal, String>(metaObject.GRP_META_FIELD, SipProviderGroupsBeanFields.GRP_VALUE_GETTER));
        // The provider is a reference to another bean, so LookupFieldLogger takes its id and name
        // from SipProviderBeanFields.ID_NAME_EXTRACTOR.
        result.add(new LookupFieldLogger<SipProviderGroupsLocal, SipProviderLocal>(metaObject.SIPPROVIDER_META_FIELD, SipProviderGroupsBeanFields.SIPPROVIDER_VALUE_GETTER, SipProviderBeanFields.ID_NAME_EXTRACTOR));

        return result;
    }
}
