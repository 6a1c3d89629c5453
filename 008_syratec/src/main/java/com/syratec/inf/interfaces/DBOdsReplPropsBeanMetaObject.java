/*
 * Describes the replication-properties entity to the logging layer as one shared meta object,
 * named "DBOdsReplProps" with a display label, plus one meta field for each logged attribute. The
 * private constructor builds each field through createMetaField, tying it to this object's meta
 * name, a property key and a display name. Callers read the fields from META_OBJECT and do not
 * create their own.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class DBOdsReplPropsBeanMetaObject extends MetaObject<DBOdsReplPropsLocal> {

    /**
     * The only instance, built during class initialization, so every meta field below exists
     * before any caller can reach it.
     */
    public static final DBOdsReplPropsBeanMetaObject META_OBJECT = new DBOdsReplPropsBeanMetaObject();

    public final MetaField<DBOdsReplPropsLocal> DBSERVERREPL_META_FIELD;
    public final MetaField<DBOdsReplPropsLocal> CONTROLDBHOST_META_FIELD;
    public final MetaField<DBOdsReplPropsLocal> CONTROLDBPORT_META_FIELD;
    public final MetaField<DBOdsReplPropsLocal> CONTROLDBDBNAME_META_FIELD;
    public final MetaField<DBOdsReplPropsLocal> CONTROLDBREPLICATORID_META_FIELD;
    public final MetaField<DBOdsReplPropsLocal> CONTROLDBUSER_META_FIELD;

    /**
     * Passed as the prefix to every generateFieldName call below, so all six display names get the
     * same prefix treatment.
     */
    final String fieldNamePrefix = null;

    private DBOdsReplPropsBeanMetaObject() {
        super("DBOdsReplProps", "ODS DB Replication Properties");

        MetaObject<DBOdsReplPropsLocal> metaObject = this;
        // Read once, after super(...) has set the meta name, and shared by all six fields so they
        // all sit under the same parent name.
        String fullMetaName = getMetaName();

        DBSERVERREPL_META_FIELD = metaObject.createMetaField(fullMetaName, "DBServerRepl", generateFieldName(fieldNamePrefix, "DB Server Replication"));
        CONTROLDBHOST_META_FIELD = metaObject.createMetaField(fullMetaName, "controldbHost", generateFieldName(fieldNamePrefix, "Controldb Host"));
        CONTROLDBPORT_META_FIELD = metaObject.createMetaField(fullMetaName, "controldbPort", generateFieldName(fieldNamePrefix, "Controldb Port"));
        CONTROLDBDBNAME_META_FIELD = metaObject.createMetaField(fullMetaName, "controldbDBName", generateFieldName(fieldNamePrefix, "Controldb DBName"));
        CONTROLDBREPLICATORID_META_FIELD = metaObject.createMetaField(fullMetaName, "controldbReplicatorId", generateFieldName(fieldNamePrefix, "Controldb Replicator Id"));
        CONTROLDBUSER_META_FIELD = metaObject.createMetaField(fullMetaName, "controldbUser", generateFieldName(fieldNamePrefix, "Controldb User"));

    }

}
