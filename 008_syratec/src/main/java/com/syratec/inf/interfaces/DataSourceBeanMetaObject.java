/*
 * Describes the DataSource entity for the logging code. A single shared instance names the object
 * and creates one MetaField per logged property, and DataSourceBeanLoggerFactory pairs these
 * fields with the getters in DataSourceBeanFields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class DataSourceBeanMetaObject extends MetaObject<DataSourceLocal> {

    /**
     * The private constructor makes this the only instance; field loggers reach the meta fields
     * through it.
     */
    public final static DataSourceBeanMetaObject META_OBJECT = new DataSourceBeanMetaObject();

    public final MetaField<DataSourceLocal> ENTITYVERSION_META_FIELD;

    public final MetaField<DataSourceLocal> NAME_META_FIELD;

    public final MetaField<DataSourceLocal> PRIMARYDBSERVER_META_FIELD;

    public final MetaField<DataSourceLocal> DBNAME_META_FIELD;

    final String fieldNamePrefix = null;

    private DataSourceBeanMetaObject() {
        super("DataSource", "Data Source");

        // Each final meta field must be assigned exactly once in this constructor. The property
        // names passed match the accessor names on DataSourceLocal.
        final MetaObject<DataSourceLocal> metaObject = this;
        final String fullMetaName = getMetaName();

        // ENTITYVERSION
        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));

        // NAME
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));

        // PRIMARYDBSERVER
        PRIMARYDBSERVER_META_FIELD = metaObject.createMetaField(fullMetaName, "primaryDBServer", generateFieldName(fieldNamePrefix, "DB Server"));

        // DBNAME
        DBNAME_META_FIELD = metaObject.createMetaField(fullMetaName, "dbName", generateFieldName(fieldNamePrefix, "Db Name"));
    }

}
