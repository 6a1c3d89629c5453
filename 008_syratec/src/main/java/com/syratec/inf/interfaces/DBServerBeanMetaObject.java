/*
 * Describes the DB server entity to the logging layer as one meta object with a meta field for
 * each logged attribute, plus a nested meta object for the primary-server part. The private
 * constructor creates all of them under one meta name, and DBServerBeanLoggerFactory pairs each
 * field with a value getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class DBServerBeanMetaObject extends MetaObject<DBServerLocal> {

    /**
     * The only instance, built during class initialization, so the logger factory reads fields
     * that are already in place.
     */
    public static final DBServerBeanMetaObject META_OBJECT = new DBServerBeanMetaObject();

    public final MetaField<DBServerLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<DBServerLocal> NAME_META_FIELD;
    public final MetaField<DBServerLocal> PORT_META_FIELD;
    public final MetaField<DBServerLocal> ENCRYPTED_META_FIELD;
    public final PrimaryDBServerBeanMetaObject<DBServerLocal> PRIMARYDBSERVER_META_OBJECT;
    public final MetaField<DBServerLocal> DATACENTER_META_FIELD;
    public final MetaField<DBServerLocal> CLUSTERNODES_META_FIELD;

    /**
     * Passed as the prefix to every display-name call below.
     */
    final String fieldNamePrefix = null;

    private DBServerBeanMetaObject() {
        super("DBServer", "DB Server");

        MetaObject<DBServerLocal> metaObject = this;
        String fullMetaName = getMetaName();

        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        PORT_META_FIELD = metaObject.createMetaField(fullMetaName, "port", generateFieldName(fieldNamePrefix, "Port"));
        ENCRYPTED_META_FIELD = metaObject.createMetaField(fullMetaName, "encrypted", generateFieldName(fieldNamePrefix, "Encrypted"));
        // Built with this meta object and its full name, so the nested primary-server part hangs
        // under the DB server's meta name.
        PRIMARYDBSERVER_META_OBJECT = new PrimaryDBServerBeanMetaObject<DBServerLocal>(metaObject, fullMetaName);
        DATACENTER_META_FIELD = metaObject.createMetaField(fullMetaName, "dataCenter", generateFieldName(fieldNamePrefix, "Data Center"));
        CLUSTERNODES_META_FIELD = metaObject.createMetaField(fullMetaName, "clusterNodes", generateFieldName(fieldNamePrefix, "Cluster Nodes"));

    }

}
