/*
 * Describes replication links to the logging framework as a singleton holding a meta name, a
 * display label and one meta field per logged property; the logger factory reads these fields when
 * pairing them with value getters.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class DBServerReplBeanMetaObject extends MetaObject<DBServerReplLocal> {

    public static final DBServerReplBeanMetaObject META_OBJECT = new DBServerReplBeanMetaObject();

    public final MetaField<DBServerReplLocal> SLAVEDBSERVER_META_FIELD;
    public final MetaField<DBServerReplLocal> MASTERDBSERVER_META_FIELD;
    public final MetaField<DBServerReplLocal> TUNGSTENCATALOG_META_FIELD;

    final String fieldNamePrefix = null;

    /**
     * The constructor is private so that META_OBJECT stays the only instance; each meta field is
     * created under the full name from getMetaName(), with its label passed through
     * generateFieldName using the null prefix.
     */
    private DBServerReplBeanMetaObject() {
        super("DBServerRepl", "DB Replication");
        MetaObject<DBServerReplLocal> metaObject = this;
        String fullMetaName = getMetaName();
        SLAVEDBSERVER_META_FIELD = metaObject.createMetaField(fullMetaName, "slaveDBServer", generateFieldName(fieldNamePrefix, "Slave DB Server"));
        MASTERDBSERVER_META_FIELD = metaObject.createMetaField(fullMetaName, "masterDBServer", generateFieldName(fieldNamePrefix, "Master DB Server"));
        TUNGSTENCATALOG_META_FIELD = metaObject.createMetaField(fullMetaName, "tungstenCatalog", generateFieldName(fieldNamePrefix, "Tungsten Catalog"));
    }
}
