/*
 * Supplies stateless getters for each DataSource entity property the logging code reads: id,
 * entity version, name, primary DB server and database name. DataSourceBeanLoggerFactory pairs the
 * non-id getters with meta fields, while the id and name getters also back the id-name extractor.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class DataSourceBeanFields {

    public final static FieldValueGetter<DataSourceLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DataSourceLocal, Long>() {

        @Override
        public Long getValue(DataSourceLocal object) {
            return object.getId();
        }

    };

    public final static FieldValueGetter<DataSourceLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<DataSourceLocal, String>() {

        @Override
        public String getValue(DataSourceLocal object) {
            return object.getEntityVersion();
        }

    };

    public final static FieldValueGetter<DataSourceLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<DataSourceLocal, String>() {

        @Override
        public String getValue(DataSourceLocal object) {
            return object.getName();
        }

    };

    /**
     * Returns the related server entity, not an id. DataSourceBeanLoggerFactory therefore wraps
     * this getter in a LookupFieldLogger together with the server's own id-name extractor.
     */
    public final static FieldValueGetter<DataSourceLocal, PrimaryDBServerLocal> PRIMARYDBSERVER_VALUE_GETTER = new FieldValueGetter<DataSourceLocal, PrimaryDBServerLocal>() {

        @Override
        public PrimaryDBServerLocal getValue(DataSourceLocal object) {
            return object.getPrimaryDBServer();
        }

    };

    public final static FieldValueGetter<DataSourceLocal, String> DBNAME_VALUE_GETTER = new FieldValueGetter<DataSourceLocal, String>() {

        @Override
        public String getValue(DataSourceLocal object) {
            return object.getDbName();
        }

    };

    /**
     * Extracts ID-NAME from bean. See {@link IdNameExtractor}.
     */
    public static IdNameExtractor<DataSourceLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DataSourceLocal, Long>() {

        // Reuses ID_VALUE_GETTER here and NAME_VALUE_GETTER below, so every logger built with this
        // extractor reads the id and name through the same getters.
        @Override
        public Long getId(DataSourceLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(DataSourceLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }

    };

}
