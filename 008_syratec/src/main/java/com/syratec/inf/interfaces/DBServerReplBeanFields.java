/*
 * Static accessors that read fields from a replication link between a slave and a master database
 * server, for use by the change-logging code. Each getter reads one property, and the id-name
 * extractor reuses the id getter for both the id and the display name.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class DBServerReplBeanFields {

    public static final FieldValueGetter<DBServerReplLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DBServerReplLocal, Long>() {
        @Override
        public Long getValue(DBServerReplLocal object) {
            return object.getId();
        }
    };

    /**
     * Returns the server entity itself; the logger factory pairs this getter with the server
     * extractor to record which server is linked.
     */
    public static final FieldValueGetter<DBServerReplLocal, DBServerLocal> SLAVEDBSERVER_VALUE_GETTER = new FieldValueGetter<DBServerReplLocal, DBServerLocal>() {
        @Override
        public DBServerLocal getValue(DBServerReplLocal object) {
            return object.getSlaveDBServer();
        }
    };

    public static final FieldValueGetter<DBServerReplLocal, DBServerLocal> MASTERDBSERVER_VALUE_GETTER = new FieldValueGetter<DBServerReplLocal, DBServerLocal>() {
        @Override
        public DBServerLocal getValue(DBServerReplLocal object) {
            return object.getMasterDBServer();
        }
    };

    public static final FieldValueGetter<DBServerReplLocal, String> TUNGSTENCATALOG_VALUE_GETTER = new FieldValueGetter<DBServerReplLocal, String>() {
        @Override
        public String getValue(DBServerReplLocal object) {
            return object.getTungstenCatalog();
        }
    };

    /**
     * The display name is built from the id, not from getName(), so a link with id 42 is logged
     * with the name "42".
     */
    public static IdNameExtractor<DBServerReplLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DBServerReplLocal, Long>() {
        @Override
        public Long getId(DBServerReplLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(DBServerReplLocal object) {
            return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
        }
    };
}
