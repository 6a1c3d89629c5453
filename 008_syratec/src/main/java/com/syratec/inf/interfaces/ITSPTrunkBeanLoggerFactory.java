/*
 * Builds the audit-logging setup for trunk beans on the same pattern as the host factory. The
 * creation and update loggers record entity version and name, plus any extra field loggers a
 * caller passes. The removal logger gets only the meta object and the id/name extractor. The
 * static initializer builds the three once and pairs them with the trunk create, update and
 * removal actions in LOGGER_DEFINITION.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.Action;
import com.syratec.logging.BeanLoggerDefinition;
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

public abstract class ITSPTrunkBeanLoggerFactory {

    public static BeanLoggerDefinition<ITSPTrunkLocal> LOGGER_DEFINITION;
    public static final ObjectCreationLoggerFactory<ITSPTrunkLocal> ITSPTRUNK_CREATION_LOGGER_FACTORY;
    public static final ObjectUpdateLoggerFactory<ITSPTrunkLocal> ITSPTRUNK_UPDATE_LOGGER_FACTORY ;
    public static final ObjectRemovalLoggerFactory<ITSPTrunkLocal> ITSPTRUNK_REMOVAL_LOGGER_FACTORY;

    static {
        // With no arguments the varargs array is empty, so these loggers carry only the two
        // default field loggers.
        ITSPTRUNK_CREATION_LOGGER_FACTORY = createITSPTrunkCreationLoggerFactory();
        ITSPTRUNK_UPDATE_LOGGER_FACTORY = createITSPTrunkUpdateLoggerFactory();
        ITSPTRUNK_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<ITSPTrunkLocal>(ITSPTrunkBeanMetaObject.META_OBJECT, ITSPTrunkBeanFields.ID_NAME_EXTRACTOR);

        // The factories are assigned first because this call reads them; each action is paired
        // with the factory that follows it.
        LOGGER_DEFINITION = BeanLoggerDefinition.<ITSPTrunkLocal>create(
            Action.ITSPTRUNK_CREATE, ITSPTRUNK_CREATION_LOGGER_FACTORY,
            Action.ITSPTRUNK_UPDATE, ITSPTRUNK_UPDATE_LOGGER_FACTORY,
            Action.ITSPTRUNK_REMOVAL, ITSPTRUNK_REMOVAL_LOGGER_FACTORY
        );
    }

    /**
     * Extras are appended after the two defaults. The null check only matters for an explicit null
     * array.
     */
    public static ObjectCreationLoggerFactory<ITSPTrunkLocal> createITSPTrunkCreationLoggerFactory(FieldLoggerFactory<ITSPTrunkLocal> ... additionalFieldLoggerFactories) {
        final ITSPTrunkBeanMetaObject metaObject = ITSPTrunkBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<ITSPTrunkLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<ITSPTrunkLocal>(
                metaObject,
                ITSPTrunkBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories
        );
    }

    /**
     * Builds its own fresh default list, so extras passed here never affect the creation logger.
     */
    public static ObjectUpdateLoggerFactory<ITSPTrunkLocal> createITSPTrunkUpdateLoggerFactory(FieldLoggerFactory<ITSPTrunkLocal> ... additionalFieldLoggerFactories) {
        final ITSPTrunkBeanMetaObject metaObject = ITSPTrunkBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<ITSPTrunkLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<ITSPTrunkLocal>(
                metaObject,
                ITSPTrunkBeanFields.ID_NAME_EXTRACTOR,
                fieldLoggerFactories
        );
    }


    /**
     * Returns a new mutable list on each call, with entity version first and then name.
     */
    private static List<FieldLoggerFactory<ITSPTrunkLocal>> createDefaultFieldsLoggerFactories(ITSPTrunkBeanMetaObject metaObject) {
        List<FieldLoggerFactory<ITSPTrunkLocal>> result = new ArrayList<FieldLoggerFactory<ITSPTrunkLocal>>();
        result.add(new SimpleFieldLogger(
            metaObject.ENTITYVERSION_META_FIELD,
            ITSPTrunkBeanFields.ENTITYVERSION_VALUE_GETTER
         ));
       result.add(new SimpleFieldLogger(
           metaObject.NAME_META_FIELD,
           ITSPTrunkBeanFields.NAME_VALUE_GETTER
        ));
        return result;
    }

}
