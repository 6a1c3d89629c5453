/*
 * Exposes each logged property of DBOdsReplPropsLocal as a static FieldValueGetter constant, so
 * logging code can read fields through one common interface. DBOdsReplPropsBeanLoggerFactory pairs
 * these getters with meta-object fields to build field loggers. ID_NAME_EXTRACTOR builds an
 * object's identity on top of ID_VALUE_GETTER.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

/**
 * Abstract and made only of static members, so it acts as a holder of constants rather than a type
 * with state.
 */
public abstract class DBOdsReplPropsBeanFields { // NOSONAR

    /**
     * The id is not logged as a field of its own; it reaches the logs through ID_NAME_EXTRACTOR.
     */
    public static final FieldValueGetter<DBOdsReplPropsLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DBOdsReplPropsLocal, Long>() {

        @Override
        public Long getValue(DBOdsReplPropsLocal object) {
            return object.getId();
        }

    };

    /**
     * Returns the related DBServerReplLocal object, which the lookup field logger identifies
     * through DBServerReplBeanFields.ID_NAME_EXTRACTOR.
     */
    public static final FieldValueGetter<DBOdsReplPropsLocal, DBServerReplLocal> DBSERVERREPL_VALUE_GETTER = new FieldValueGetter<DBOdsReplPropsLocal, DBServerReplLocal>() {

        @Override
        public DBServerReplLocal getValue(DBOdsReplPropsLocal object) {
            return object.getDBServerRepl();
        }

    };

    public static final FieldValueGetter<DBOdsReplPropsLocal, String> CONTROLDBHOST_VALUE_GETTER = new FieldValueGetter<DBOdsReplPropsLocal, String>() {

        @Override
        public String getValue(DBOdsReplPropsLocal object) {
            return object.getControldbHost();
        }

    };

    /**
     * The port and, below, the replicator id are both returned boxed as Integer.
     */
    public static final FieldValueGetter<DBOdsReplPropsLocal, Integer> CONTROLDBPORT_VALUE_GETTER = new FieldValueGetter<DBOdsReplPropsLocal, Integer>() {

        @Override
        public Integer getValue(DBOdsReplPropsLocal object) {
            return object.getControldbPort();
        }

    };

    public static final FieldValueGetter<DBOdsReplPropsLocal, String> CONTROLDBDBNAME_VALUE_GETTER = new FieldValueGetter<DBOdsReplPropsLocal, String>() {

        @Override
        public String getValue(DBOdsReplPropsLocal object) {
            return object.getControldbDBName();
        }

    };

    public static final FieldValueGetter<DBOdsReplPropsLocal, Integer> CONTROLDBREPLICATORID_VALUE_GETTER = new FieldValueGetter<DBOdsReplPropsLocal, Integer>() {

        @Override
        public Integer getValue(DBOdsReplPropsLocal object) {
            return object.getControldbReplicatorId();
        }

    };

    public static final FieldValueGetter<DBOdsReplPropsLocal, String> CONTROLDBUSER_VALUE_GETTER = new FieldValueGetter<DBOdsReplPropsLocal, String>() {

        @Override
        public String getValue(DBOdsReplPropsLocal object) {
            return object.getControldbUser();
        }

    };

    /**
     * Both the id and the display name come from ID_VALUE_GETTER; the name is that id passed
     * through StrUtils.valueOf.
     */
    public static IdNameExtractor<DBOdsReplPropsLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DBOdsReplPropsLocal, Long>() {

        @Override
        public Long getId(DBOdsReplPropsLocal object) {
            return DBOdsReplPropsBeanFields.ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(DBOdsReplPropsLocal object) {
            return StrUtils.valueOf(DBOdsReplPropsBeanFields.ID_VALUE_GETTER.getValue(object));
        }

    };

}
