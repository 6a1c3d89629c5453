/*
 * Gathers, as shared constants, small accessor objects that each read one property from a
 * DBServerLocal, so the logging layer fetches values through the common FieldValueGetter type and
 * does not call the entity directly. ID_NAME_EXTRACTOR builds on two of them to give an entity's
 * id and name, which the logger factory uses to label each logged server. Each getter is a
 * stateless anonymous class, so one instance serves all callers.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class DBServerBeanFields {
    /**
     * Each getter passes its argument straight to an entity method, so a null object throws
     * NullPointerException.
     */
    public static final FieldValueGetter<DBServerLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<DBServerLocal, Long>() {
        public Long getValue(DBServerLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<DBServerLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<DBServerLocal, String>() {
        public String getValue(DBServerLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<DBServerLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<DBServerLocal, String>() {
        public String getValue(DBServerLocal object) {
            return object.getName();
        }
    };

    public static final FieldValueGetter<DBServerLocal, Integer> PORT_VALUE_GETTER = new FieldValueGetter<DBServerLocal, Integer>() {
        public Integer getValue(DBServerLocal object) {
            return object.getPort();
        }
    };

    public static final FieldValueGetter<DBServerLocal, Boolean> ENCRYPTED_VALUE_GETTER = new FieldValueGetter<DBServerLocal, Boolean>() {
        public Boolean getValue(DBServerLocal object) {
            return object.getEncrypted();
        }
    };

    /**
     * Returns the nested primary-server part, which the logger factory expands into its own field
     * loggers.
     */
    public static final FieldValueGetter<DBServerLocal, PrimaryDBServerLocal> PRIMARYDBSERVER_VALUE_GETTER = new FieldValueGetter<DBServerLocal, PrimaryDBServerLocal>() {
        public PrimaryDBServerLocal getValue(DBServerLocal object) {
            return object.getPrimaryDBServer();
        }
    };

    /**
     * Returns the related data-center entity itself, while DATACENTERID_VALUE_GETTER returns only
     * its id.
     */
    public static final FieldValueGetter<DBServerLocal, DataCenterLocal> DATACENTER_VALUE_GETTER = new FieldValueGetter<DBServerLocal, DataCenterLocal>() {
        public DataCenterLocal getValue(DBServerLocal object) {
            return object.getDataCenter();
        }
    };

    public static final FieldValueGetter<DBServerLocal, Long> DATACENTERID_VALUE_GETTER = new FieldValueGetter<DBServerLocal, Long>() {
        public Long getValue(DBServerLocal object) {
            return object.getDataCenterId();
        }
    };

    public static final FieldValueGetter<DBServerLocal, String> CLUSTERNODES_VALUE_GETTER = new FieldValueGetter<DBServerLocal, String>() {
        public String getValue(DBServerLocal object) {
            return object.getClusterNodes();
        }
    };

    /**
     * Reuses the ID and NAME getters, so the id and name that label a server are the same values
     * those getters report.
     */
    public static IdNameExtractor<DBServerLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DBServerLocal, Long>() {
        public Long getId(DBServerLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(DBServerLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
