/*
 * Builds the audit loggers for SIP registration creation, update and removal and bundles them,
 * keyed by their Action values, into LOGGER_DEFINITION. Creation and update loggers share thirteen
 * field loggers made by createDefaultFieldsLoggerFactories from the meta object's fields and the
 * getters in SipRegistrationBeanFields, with the password replaced by a fixed mask. Callers can
 * build variants by passing extra field logger factories to the two public create methods. The
 * static fields depend on declaration order, since each is built from ones declared above it.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
import com.syratec.logging.FieldValueGetter;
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

public abstract class SipRegistrationBeanLoggerFactory {

    /**
     * Records only whether a password is set: null stays null, and any other value becomes the
     * same eight asterisks, so neither the text nor its length reaches the log.
     */
    private static final FieldValueGetter<SipRegistrationLocal, String> MASKED_PASSWORD_VALUE_GETTER = new FieldValueGetter<SipRegistrationLocal, String>() {
        public String getValue(SipRegistrationLocal object) {
            String password = object.getPassword();
            return password == null ? null : "********";
        }
    };

    /**
     * Must stay below MASKED_PASSWORD_VALUE_GETTER: static initializers run in textual order, and
     * this call reads that getter, which would still be null if it were declared later.
     */
    public static final ObjectCreationLoggerFactory<SipRegistrationLocal> SIPREGISTRATION_CREATION_LOGGER_FACTORY = createSipRegistrationCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<SipRegistrationLocal> SIPREGISTRATION_UPDATE_LOGGER_FACTORY = createSipRegistrationUpdateLoggerFactory();

    /**
     * Removal logging is given no field loggers, only the meta object and the id/name extractor.
     */
    public static final ObjectRemovalLoggerFactory<SipRegistrationLocal> SIPREGISTRATION_REMOVAL_LOGGER_FACTORY =
            new ObjectRemovalBaseLogger<SipRegistrationLocal>(SipRegistrationBeanMetaObject.META_OBJECT, SipRegistrationBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Read after the three factories above are set; moving it above them would pair each Action
     * with null.
     */
    public static BeanLoggerDefinition<SipRegistrationLocal> LOGGER_DEFINITION =
            BeanLoggerDefinition.create(
                    Action.SIPREGISTRATION_CREATE, SipRegistrationBeanLoggerFactory.SIPREGISTRATION_CREATION_LOGGER_FACTORY,
                    Action.SIPREGISTRATION_UPDATE, SipRegistrationBeanLoggerFactory.SIPREGISTRATION_UPDATE_LOGGER_FACTORY,
                    Action.SIPREGISTRATION_REMOVAL, SipRegistrationBeanLoggerFactory.SIPREGISTRATION_REMOVAL_LOGGER_FACTORY
            );

    /**
     * Calling with no arguments passes an empty array, not null; the null check covers an explicit
     * null. Extra factories are appended after the thirteen defaults, so they follow them in the
     * list handed to the logger.
     */
    public static ObjectCreationLoggerFactory<SipRegistrationLocal> createSipRegistrationCreationLoggerFactory(FieldLoggerFactory<SipRegistrationLocal>... additionalFieldLoggerFactories) {
        SipRegistrationBeanMetaObject metaObject = SipRegistrationBeanMetaObject.META_OBJECT;
        // A new list per call keeps one logger's extra factories out of every other logger.
        List<FieldLoggerFactory<SipRegistrationLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<SipRegistrationLocal>(metaObject, SipRegistrationBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Same assembly as the creation variant, ending in an update logger; both share the default
     * list builder, so the two loggers cover the same fields.
     */
    public static ObjectUpdateLoggerFactory<SipRegistrationLocal> createSipRegistrationUpdateLoggerFactory(FieldLoggerFactory<SipRegistrationLocal>... additionalFieldLoggerFactories) {
        SipRegistrationBeanMetaObject metaObject = SipRegistrationBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<SipRegistrationLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<SipRegistrationLocal>(metaObject, SipRegistrationBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    private static List<FieldLoggerFactory<SipRegistrationLocal>> createDefaultFieldsLoggerFactories(SipRegistrationBeanMetaObject metaObject) {
        List<FieldLoggerFactory<SipRegistrationLocal>> result = new ArrayList<FieldLoggerFactory<SipRegistrationLocal>>();
        result.add(new SimpleFieldLogger<SipRegistrationLocal, Long>(metaObject.ID_META_FIELD, SipRegistrationBeanFields.ID_VALUE_GETTER));
        result.add(new SimpleFieldLogger<SipRegistrationLocal, String>(metaObject.ENTITYVERSION_META_FIELD, SipRegistrationBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<SipRegistrationLocal, String>(metaObject.NAME_META_FIELD, SipRegistrationBeanFields.NAME_VALUE_GETTER));
        // Flags pair the meta object's list of per-flag meta fields with the raw long, through
        // BitFlagsFieldLogger instead of a simple logger.
        result.add(new BitFlagsFieldLogger<SipRegistrationLocal>(metaObject.FLAGS_META_FIELD, SipRegistrationBeanFields.FLAGS_VALUE_GETTER));
        result.add(new SimpleFieldLogger<SipRegistrationLocal, String>(metaObject.AOR_META_FIELD, SipRegistrationBeanFields.AOR_VALUE_GETTER));
        result.add(new SimpleFieldLogger<SipRegistrationLocal, String>(metaObject.REGISTRAR_META_FIELD, SipRegistrationBeanFields.REGISTRAR_VALUE_GETTER));
        result.add(new SimpleFieldLogger<SipRegistrationLocal, String>(metaObject.LOGIN_META_FIELD, SipRegistrationBeanFields.LOGIN_VALUE_GETTER));
        result.add(new SimpleFieldLogger<SipRegistrationLocal, String>(metaObject.PASSWORD_META_FIELD, MASKED_PASSWORD_VALUE_GETTER));
        result.add(new SimpleFieldLogger<SipRegistrationLocal, Integer>(metaObject.EXPIRES_META_FIELD, SipRegistrationBeanFields.EXPIRES_VALUE_GETTER));
        result.add(new SimpleFieldLogger<SipRegistrationLocal, String>(metaObject.PRIMARYCONTACT_META_FIELD, SipRegistrationBeanFields.PRIMARYCONTACT_VALUE_GETTER));
        result.add(new SimpleFieldLogger<SipRegistrationLocal, String>(metaObject.BACKUPCONTACT_META_FIELD, SipRegistrationBeanFields.BACKUPCONTACT_VALUE_GETTER));
        // Provider and SIP provider are logged by lookup: the getter yields the linked object and
        // the matching BeanFields extractor supplies its id and name.
        result.add(new LookupFieldLogger<SipRegistrationLocal, ProviderLocal>(metaObject.PROVIDER_META_FIELD, SipRegistrationBeanFields.PROVIDER_VALUE_GETTER, ProviderBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger<SipRegistrationLocal, SipProviderLocal>(metaObject.SIPPROVIDER_META_FIELD, SipRegistrationBeanFields.SIPPROVIDER_VALUE_GETTER, SipProviderBeanFields.ID_NAME_EXTRACTOR));
        return result;
    }
}
