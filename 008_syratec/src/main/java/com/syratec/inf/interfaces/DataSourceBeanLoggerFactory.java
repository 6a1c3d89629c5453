/*
 * Builds the creation, update and removal logger factories for DataSource entities and bundles
 * them with their Action values into one BeanLoggerDefinition. Creation and update both start from
 * the same four field loggers (entity version, name, primary DB server, database name) and can
 * take extra ones. Removal gets only the meta object and the id-name extractor. All three share
 * DataSourceBeanMetaObject.META_OBJECT and DataSourceBeanFields.ID_NAME_EXTRACTOR.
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

public abstract class DataSourceBeanLoggerFactory {

    /**
     * Calling the varargs method with no arguments passes an empty array, so this shared factory
     * has just the four default field loggers.
     */
    public final static ObjectCreationLoggerFactory<DataSourceLocal> DATASOURCE_CREATION_LOGGER_FACTORY = createDataSourceCreationLoggerFactory();

    public final static ObjectUpdateLoggerFactory<DataSourceLocal> DATASOURCE_UPDATE_LOGGER_FACTORY = createDataSourceUpdateLoggerFactory();

    public final static ObjectRemovalLoggerFactory<DataSourceLocal> DATASOURCE_REMOVAL_LOGGER_FACTORY = new ObjectRemovalBaseLogger<DataSourceLocal>(DataSourceBeanMetaObject.META_OBJECT,
            DataSourceBeanFields.ID_NAME_EXTRACTOR);

    /**
     * Must stay after the three factory fields it reads, because static fields are initialized in
     * textual order.
     */
    public static BeanLoggerDefinition<DataSourceLocal> LOGGER_DEFINITION = BeanLoggerDefinition.create(Action.DATASOURCE_CREATE, DATASOURCE_CREATION_LOGGER_FACTORY,
    Action.DATASOURCE_UPDATE, DATASOURCE_UPDATE_LOGGER_FACTORY,
    Action.DATASOURCE_REMOVAL, DATASOURCE_REMOVAL_LOGGER_FACTORY);

    public static ObjectCreationLoggerFactory<DataSourceLocal> createDataSourceCreationLoggerFactory(FieldLoggerFactory<DataSourceLocal>... additionalFieldLoggerFactories) {
        DataSourceBeanMetaObject metaObject = DataSourceBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DataSourceLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        // Guards against a caller passing a null array explicitly, which Arrays.asList would
        // reject with a NullPointerException. Extra loggers are appended after the defaults and
        // keep their given order.
        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectCreationBaseLogger<DataSourceLocal>(metaObject, DataSourceBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Built the same way as the creation factory, but wrapped in ObjectUpdateBaseLogger.
     */
    public static ObjectUpdateLoggerFactory<DataSourceLocal> createDataSourceUpdateLoggerFactory(FieldLoggerFactory<DataSourceLocal>... additionalFieldLoggerFactories) {
        DataSourceBeanMetaObject metaObject = DataSourceBeanMetaObject.META_OBJECT;
        List<FieldLoggerFactory<DataSourceLocal>> fieldLoggerFactories = createDefaultFieldsLoggerFactories(metaObject);

        if (additionalFieldLoggerFactories != null) {
            fieldLoggerFactories.addAll(Arrays.asList(additionalFieldLoggerFactories));
        }

        return new ObjectUpdateBaseLogger<DataSourceLocal>(metaObject, DataSourceBeanFields.ID_NAME_EXTRACTOR, fieldLoggerFactories);
    }

    /**
     * Returns a new mutable list on each call, so appending extras for one factory never changes
     * another factory's list.
     */
    private static List<FieldLoggerFactory<DataSourceLocal>> createDefaultFieldsLoggerFactories(DataSourceBeanMetaObject metaObject) {
        List<FieldLoggerFactory<DataSourceLocal>> result = new ArrayList<FieldLoggerFactory<DataSourceLocal>>();

        result.add(new SimpleFieldLogger<DataSourceLocal, String>(metaObject.ENTITYVERSION_META_FIELD, DataSourceBeanFields.ENTITYVERSION_VALUE_GETTER));
        result.add(new SimpleFieldLogger<DataSourceLocal, String>(metaObject.NAME_META_FIELD, DataSourceBeanFields.NAME_VALUE_GETTER));
        // The server is an entity reference, so it is logged through LookupFieldLogger with
        // PrimaryDBServerBeanFields.ID_NAME_EXTRACTOR rather than as a plain value.
        result.add(new LookupFieldLogger<DataSourceLocal, PrimaryDBServerLocal>(metaObject.PRIMARYDBSERVER_META_FIELD, DataSourceBeanFields.PRIMARYDBSERVER_VALUE_GETTER, PrimaryDBServerBeanFields.ID_NAME_EXTRACTOR));
        result.add(new SimpleFieldLogger<DataSourceLocal, String>(metaObject.DBNAME_META_FIELD, DataSourceBeanFields.DBNAME_VALUE_GETTER));

        return result;
    }
}
