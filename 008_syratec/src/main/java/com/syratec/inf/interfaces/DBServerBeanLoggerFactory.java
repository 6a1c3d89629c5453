/*
 * Builds the audit loggers for DB server entities, one each for creation, update and removal, and
 * bundles them with their actions into LOGGER_DEFINITION. The creation and update loggers each get
 * a list of per-field loggers built from the DBServer meta object and the value getters, and a
 * caller may append extra field loggers to it. The removal logger gets no field list and is given
 * only the meta object and the id/name extractor. The static fields depend on each other, so their
 * declaration order sets the order in which they are initialized.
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

public abstract class DBServerBeanLoggerFactory {

    /**
     * Called with no arguments, so the varargs array is empty and only the default field loggers
     * are used.
     */
    public static final ObjectCreationLoggerFactory<DBServerLocal> DBSERVER_CREATION_LOGGER_FACTORY = createDBServerCreationLoggerFactory();

    public static final ObjectUpdateLoggerFactory<DBServerLocal> DBSERVER_UPDATE_LOGGER_FACTORY = createDBServerUpdateLoggerFactory();

    /**
     * Built directly, because the removal base logger itself serves as the removal factory.
     */
    public static final ObjectRemovalLoggerFactory<DBServerLocal> DBSERVER_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<>(DBServerBeanMetaObject.META_OBJECT,
            DBServerBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Must stay below the three factories: static fields are initialized in textual order, so
     * moving this line above them would pass them while still null.
     */
    public static BeanLoggerDefinition<DBServerLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(
            Action.DBSERVER_CREATE, DBSERVER_CREATION_LOGGER_FACTORY,
            Action.DBSERVER_UPDATE, DBSERVER_UPDATE_LOGGER_FACTORY,
            Action.DBSERVER_REMOVAL, DBSERVER_REMOVAL_LOGGER_FACTORY);


    /**
     * Each call gets a new default list, so appended factories affect only the logger returned
     * here. The null check covers a caller passing an explicit null array; an empty array adds
     * nothing.
     */
    public static ObjectCreationLoggerFactory<DBServerLocal> createDBServerCreationLoggerFactory(FieldLoggerFactory<DBServerLocal>... additionalFieldLoggerFactories) {
        DBServerBeanMetaObject metaObject = DBServerBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DBServerLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectCreationBaseLogger<DBServerLocal>(metaObject, DBServerBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Same steps as the creation factory, ending in an update logger.
     */
    public static ObjectUpdateLoggerFactory<DBServerLocal> createDBServerUpdateLoggerFactory(FieldLoggerFactory<DBServerLocal>... additionalFieldLoggerFactories) {
        DBServerBeanMetaObject metaObject = DBServerBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DBServerLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }
        return new ObjectUpdateBaseLogger<DBServerLocal>(metaObject, DBServerBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * The order here is the order of the field loggers: entity version, name, port, encryption
     * flag, the primary-server fields, data center, cluster nodes. The id is not logged as a
     * field; it comes through ID_NAME_EXTRACTOR.
     */
    private static List<FieldLoggerFactory<DBServerLocal>> createDefaultFieldsLoggerFactories(DBServerBeanMetaObject metaObject) {
        List<FieldLoggerFactory<DBServerLocal>> result = new ArrayList<>();

        result.add(new SimpleFieldLogger(metaObject.ENTITYVERSION_META_FIELD, DBServerBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.NAME_META_FIELD, DBServerBeanFields.NAME_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.PORT_META_FIELD, DBServerBeanFields.PORT_VALUE_GETTER));
        result.add(new SimpleFieldLogger(metaObject.ENCRYPTED_META_FIELD, DBServerBeanFields.ENCRYPTED_VALUE_GETTER));
        // Expands the nested primary-server meta object into its own field loggers, passing the
        // getter that returns that nested part from a DB server.
        result.addAll(PrimaryDBServerBeanLoggerFactory.createDefaultFieldsLoggerFactories(metaObject.PRIMARYDBSERVER_META_OBJECT, DBServerBeanFields.PRIMARYDBSERVER_VALUE_GETTER));
        // The data center is a related entity, so it goes to a lookup logger together with the
        // data center's id/name extractor, not to a plain value logger.
        result.add(new LookupFieldLogger(metaObject.DATACENTER_META_FIELD, DBServerBeanFields.DATACENTER_VALUE_GETTER, DataCenterBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger(metaObject.CLUSTERNODES_META_FIELD, DBServerBeanFields.CLUSTERNODES_VALUE_GETTER));

        return result;
    }

}
