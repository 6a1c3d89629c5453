/*
 * Builds the creation, update and removal loggers for replication links and bundles them with
 * their action codes into one logger definition. The creation and update loggers share a default
 * list of three field loggers (slave server, master server and catalog), and callers may append
 * more to it. The removal logger records only the object's identity, through the id-name
 * extractor, and has no field loggers. Every part reads the same shared meta object singleton.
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

public abstract class DBServerReplBeanLoggerFactory {

    /**
     * Static fields initialise in textual order, so these three factories must stay above
     * LOGGER_DEFINITION; if they were moved below it, the definition would be built from nulls.
     */
    public static final ObjectCreationLoggerFactory<DBServerReplLocal> DBSERVERREPL_CREATION_LOGGER_FACTORY = createDBServerReplCreationLoggerFactory();
    public static final ObjectUpdateLoggerFactory<DBServerReplLocal> DBSERVERREPL_UPDATE_LOGGER_FACTORY = createDBServerReplUpdateLoggerFactory();
    /**
     * The removal base logger serves directly as its own factory and is given only the meta object
     * and the extractor.
     */
    public static final ObjectRemovalLoggerFactory<DBServerReplLocal> DBSERVERREPL_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<DBServerReplLocal>(DBServerReplBeanMetaObject.META_OBJECT, DBServerReplBeanFields.ID_NAME_EXTRACTOR);
    public static BeanLoggerDefinition<DBServerReplLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.DBSERVERREPL_CREATE, DBSERVERREPL_CREATION_LOGGER_FACTORY,
            Action.DBSERVERREPL_UPDATE, DBSERVERREPL_UPDATE_LOGGER_FACTORY,
            Action.DBSERVERREPL_REMOVAL, DBSERVERREPL_REMOVAL_LOGGER_FACTORY
    );

    /**
     * Called with no extra arguments, the varargs array is empty rather than null, so the null
     * check matters only when a caller passes null explicitly; extras go after the three defaults.
     */
    public static ObjectCreationLoggerFactory<DBServerReplLocal> createDBServerReplCreationLoggerFactory(FieldLoggerFactory<DBServerReplLocal>... additionalFieldLoggerFactories) {
        DBServerReplBeanMetaObject metaObject = DBServerReplBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DBServerReplLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<DBServerReplLocal>(metaObject, DBServerReplBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    public static ObjectUpdateLoggerFactory<DBServerReplLocal> createDBServerReplUpdateLoggerFactory(FieldLoggerFactory<DBServerReplLocal>... additionalFieldLoggerFactories) {
        DBServerReplBeanMetaObject metaObject = DBServerReplBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DBServerReplLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<DBServerReplLocal>(metaObject, DBServerReplBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a new list on every call, so extras added for creation never reach the update
     * logger's list, or the other way round.
     */
    private static List<FieldLoggerFactory<DBServerReplLocal>> createDefaultFieldsLoggerFactories(DBServerReplBeanMetaObject metaObject) {
        List<FieldLoggerFactory<DBServerReplLocal>> result = new ArrayList<FieldLoggerFactory<DBServerReplLocal>>();
        // Server references are logged through lookups that describe the linked server with
        // DBServerBeanFields' id-name extractor, rather than as plain values.
        result.add(new LookupFieldLogger(metaObject.SLAVEDBSERVER_META_FIELD, DBServerReplBeanFields.SLAVEDBSERVER_VALUE_GETTER, DBServerBeanFields.ID_NAME_EXTRACTOR));
        result.add(new LookupFieldLogger(metaObject.MASTERDBSERVER_META_FIELD, DBServerReplBeanFields.MASTERDBSERVER_VALUE_GETTER, DBServerBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.TUNGSTENCATALOG_META_FIELD, DBServerReplBeanFields.TUNGSTENCATALOG_VALUE_GETTER));
        return result;
    }
}
