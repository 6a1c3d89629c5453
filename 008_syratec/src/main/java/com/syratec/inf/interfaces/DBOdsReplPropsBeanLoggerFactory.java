/*
 * Builds the creation, update and removal logger factories for DBOdsReplPropsLocal and bundles
 * them with their Action constants into LOGGER_DEFINITION. The creation and update factories share
 * one default list of field loggers. That list pairs metadata fields from
 * DBOdsReplPropsBeanMetaObject with getters from DBOdsReplPropsBeanFields, and callers may append
 * more. All the constants are built during static initialization, in the order they are declared.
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

public abstract class DBOdsReplPropsBeanLoggerFactory {

    /**
     * Built with no extra field loggers, so it covers only the default fields.
     */
    public final static ObjectCreationLoggerFactory<DBOdsReplPropsLocal> DBODSREPLPROPS_CREATION_LOGGER_FACTORY = createDBOdsReplPropsCreationLoggerFactory();

    public final static ObjectUpdateLoggerFactory<DBOdsReplPropsLocal> DBODSREPLPROPS_UPDATE_LOGGER_FACTORY = createDBOdsReplPropsUpdateLoggerFactory();

    /**
     * Gets no field loggers at all, only the meta object and the id/name extractor.
     */
    public final static ObjectRemovalLoggerFactory<DBOdsReplPropsLocal> DBODSREPLPROPS_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<DBOdsReplPropsLocal>(
            DBOdsReplPropsBeanMetaObject.META_OBJECT, DBOdsReplPropsBeanFields.ID_NAME_EXTRACTOR);

    /**
     * This must stay declared after the three factory constants. Static fields initialize in
     * textual order, so moving it above them would pass null factories to
     * BeanLoggerDefinition.create.
     */
    public static BeanLoggerDefinition<DBOdsReplPropsLocal> LOGGER_DEFINITION = BeanLoggerDefinition
            .create(Action.DBODSREPLPROPS_CREATE, DBODSREPLPROPS_CREATION_LOGGER_FACTORY,
                    Action.DBODSREPLPROPS_UPDATE, DBODSREPLPROPS_UPDATE_LOGGER_FACTORY,
                    Action.DBODSREPLPROPS_REMOVAL, DBODSREPLPROPS_REMOVAL_LOGGER_FACTORY);

    /**
     * Called with no extra arguments, the varargs array is empty; the null check covers an
     * explicit null. Each call builds its own list, so added loggers never leak into other
     * factories, and extras are placed after the defaults.
     */
    @SuppressWarnings("unchecked")
    public static ObjectCreationLoggerFactory<DBOdsReplPropsLocal> createDBOdsReplPropsCreationLoggerFactory(
            FieldLoggerFactory<DBOdsReplPropsLocal>... additionalFieldLoggerFactories) {
        DBOdsReplPropsBeanMetaObject metaObject = DBOdsReplPropsBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DBOdsReplPropsLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<DBOdsReplPropsLocal>(metaObject, DBOdsReplPropsBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Mirrors the creation method, but wraps the same defaults and extras in an update logger.
     */
    @SuppressWarnings("unchecked")
    public static ObjectUpdateLoggerFactory<DBOdsReplPropsLocal> createDBOdsReplPropsUpdateLoggerFactory(
            FieldLoggerFactory<DBOdsReplPropsLocal>... additionalFieldLoggerFactories) {
        DBOdsReplPropsBeanMetaObject metaObject = DBOdsReplPropsBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DBOdsReplPropsLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<DBOdsReplPropsLocal>(metaObject, DBOdsReplPropsBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Builds a new list of six field loggers. The server-repl relation uses a LookupFieldLogger,
     * which names the linked object through DBServerReplBeanFields.ID_NAME_EXTRACTOR; the other
     * five log plain values.
     */
    private static List<FieldLoggerFactory<DBOdsReplPropsLocal>> createDefaultFieldsLoggerFactories(DBOdsReplPropsBeanMetaObject metaObject) {
        List<FieldLoggerFactory<DBOdsReplPropsLocal>> result = new ArrayList<FieldLoggerFactory<DBOdsReplPropsLocal>>();
        result.add(new LookupFieldLogger<DBOdsReplPropsLocal, DBServerReplLocal>(metaObject.DBSERVERREPL_META_FIELD, DBOdsReplPropsBeanFields.DBSERVERREPL_VALUE_GETTER,
                DBServerReplBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger<DBOdsReplPropsLocal, String>(metaObject.CONTROLDBHOST_META_FIELD, DBOdsReplPropsBeanFields.CONTROLDBHOST_VALUE_GETTER));
        result.add(new SimpleFieldLogger<DBOdsReplPropsLocal, Integer>(metaObject.CONTROLDBPORT_META_FIELD, DBOdsReplPropsBeanFields.CONTROLDBPORT_VALUE_GETTER));
        result.add(new SimpleFieldLogger<DBOdsReplPropsLocal, String>(metaObject.CONTROLDBDBNAME_META_FIELD, DBOdsReplPropsBeanFields.CONTROLDBDBNAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger<DBOdsReplPropsLocal, Integer>(metaObject.CONTROLDBREPLICATORID_META_FIELD,
                DBOdsReplPropsBeanFields.CONTROLDBREPLICATORID_VALUE_GETTER));
        result.add(new SimpleFieldLogger<DBOdsReplPropsLocal, String>(metaObject.CONTROLDBUSER_META_FIELD, DBOdsReplPropsBeanFields.CONTROLDBUSER_VALUE_GETTER));
        // The list must stay modifiable, because both create methods call addAll on it.
        return result;
    }
}
