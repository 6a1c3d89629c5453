/*
 * Builds the creation, update and removal audit-logger factories for RIS pairs, then bundles them
 * with their Action codes into LOGGER_DEFINITION. The creation and update factories each start
 * from a fresh default list of field loggers, which pairs a RisPairBeanMetaObject field with the
 * matching RisPairBeanFields getter, and callers may append extra field loggers through the
 * varargs builders. Removal logging uses only the meta object and the id/name extractor.
 * LOGGER_DEFINITION must stay declared after the three factory constants, because it reads them
 * during static initialization.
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

public abstract class RisPairBeanLoggerFactory {
    /**
     * Built with no extra arguments, so this factory logs only the default fields.
     */
    public static final ObjectCreationLoggerFactory<RisPairLocal> RISPAIR_CREATION_LOGGER_FACTORY = RisPairBeanLoggerFactory
            .createRisPairCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<RisPairLocal> RISPAIR_UPDATE_LOGGER_FACTORY = RisPairBeanLoggerFactory
            .createRisPairUpdateLoggerFactory();
    public static final ObjectRemovalLoggerFactory<RisPairLocal> RISPAIR_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<>(
            RisPairBeanMetaObject.META_OBJECT, RisPairBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Links each action code to its factory, in the order create, update, removal.
     */
    public static BeanLoggerDefinition<RisPairLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.RISPAIR_CREATE,
            RISPAIR_CREATION_LOGGER_FACTORY, Action.RISPAIR_UPDATE, RISPAIR_UPDATE_LOGGER_FACTORY, Action.RISPAIR_REMOVAL, RISPAIR_REMOVAL_LOGGER_FACTORY);

    public static ObjectCreationLoggerFactory<RisPairLocal> createRisPairCreationLoggerFactory(
            FieldLoggerFactory<RisPairLocal>... additionalFieldLoggerFactories) {
        RisPairBeanMetaObject metaObject = RisPairBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<RisPairLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        // Calling with no arguments passes an empty array rather than null, and addAll then adds
        // nothing. The null check only matters when a caller passes an explicit null array.
        if (additionalFieldLoggerFactories != null) {
            // Extra loggers are appended after the eleven defaults, so they keep the order the
            // caller gave.
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<>(metaObject,
                RisPairBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Follows createRisPairCreationLoggerFactory step for step and differs only in wrapping the
     * list in an ObjectUpdateBaseLogger.
     */
    public static ObjectUpdateLoggerFactory<RisPairLocal> createRisPairUpdateLoggerFactory(
            FieldLoggerFactory<RisPairLocal>... additionalFieldLoggerFactories) {
        RisPairBeanMetaObject metaObject = RisPairBeanMetaObject.META_OBJECT;

        List<FieldLoggerFactory<RisPairLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<>(metaObject,
                RisPairBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a new mutable ArrayList on each call, so each builder can append its own extras
     * without changing the other factory's list.
     */
    private static List<FieldLoggerFactory<RisPairLocal>> createDefaultFieldsLoggerFactories(RisPairBeanMetaObject metaObject) {
        List<FieldLoggerFactory<RisPairLocal>> result = new ArrayList<>();

        result.add(new SimpleFieldLogger<>(metaObject.ENTITYVERSION_META_FIELD, RisPairBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<>(metaObject.PRIMARYURL_META_FIELD, RisPairBeanFields.PRIMARYURL_VALUE_GETTER));
        result.add(new SimpleFieldLogger<>(metaObject.SECUREPRIMARYURL_META_FIELD, RisPairBeanFields.SECUREPRIMARYURL_VALUE_GETTER));
        result.add(new SimpleFieldLogger<>(metaObject.PRIMARYSIPRECPORT_META_FIELD, RisPairBeanFields.PRIMARYSIPRECPORT_VALUE_GETTER));
        result.add(new SimpleFieldLogger<>(metaObject.PRIMARYSIPRECTRANSPORT_META_FIELD, RisPairBeanFields.PRIMARYSIPRECTRANSPORT_VALUE_GETTER));
        result.add(new SimpleFieldLogger<>(metaObject.SECONDARYURL_META_FIELD, RisPairBeanFields.SECONDARYURL_VALUE_GETTER));
        result.add(new SimpleFieldLogger<>(metaObject.SECURESECONDARYURL_META_FIELD, RisPairBeanFields.SECURESECONDARYURL_VALUE_GETTER));
        result.add(new SimpleFieldLogger<>(metaObject.SECONDARYSIPRECPORT_META_FIELD, RisPairBeanFields.SECONDARYSIPRECPORT_VALUE_GETTER));
        result.add(new SimpleFieldLogger<>(metaObject.SECONDARYSIPRECTRANSPORT_META_FIELD, RisPairBeanFields.SECONDARYSIPRECTRANSPORT_VALUE_GETTER));
        result.add(new SimpleFieldLogger<>(metaObject.OTGID_META_FIELD, RisPairBeanFields.OTGID_VALUE_GETTER));
        // The environment is a related entity, so it gets a LookupFieldLogger that also receives
        // the VerintEnv id/name extractor to identify the referenced environment.
        result.add(new LookupFieldLogger<>(metaObject.VERINTENV_META_FIELD, RisPairBeanFields.VERINTENV_VALUE_GETTER,
                VerintEnvBeanFields.ID_NAME_EXTRACTOR));

        return result;
    }

}
