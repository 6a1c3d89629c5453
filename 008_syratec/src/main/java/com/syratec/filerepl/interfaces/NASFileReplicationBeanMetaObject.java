/*
 * Singleton describing the replication entity to the logging framework: its internal name, its
 * display name and one meta field per logged property. Each field is created from the full meta
 * name, the property name and a label built by generateFieldName. The labels for primaryNAS,
 * backupNAS and isBDCReplication match the AdvancedSearch names on the bean.
 */
package com.syratec.filerepl.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class NASFileReplicationBeanMetaObject extends MetaObject<NASFileReplicationLocal>{
    public final static NASFileReplicationBeanMetaObject META_OBJECT = new NASFileReplicationBeanMetaObject();

    public final MetaField<NASFileReplicationLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<NASFileReplicationLocal> PRIMARYNAS_META_FIELD;
    public final MetaField<NASFileReplicationLocal> BACKUPNAS_META_FIELD;
    public final MetaField<NASFileReplicationLocal> ENABLED_META_FIELD;
    public final MetaField<NASFileReplicationLocal> ISBDCREPLICATION_META_FIELD;


    /**
     * Instance field initializers run after super() and before the rest of the constructor body,
     * so this is already null when passed below as the prefix for every label.
     */
    final String fieldNamePrefix = null;
    /**
     * Private, so META_OBJECT stays the only instance.
     */
    private NASFileReplicationBeanMetaObject() {
        super("NASFileReplication", "File Replication");

        MetaObject<NASFileReplicationLocal> metaObject = this;
        String fullMetaName = getMetaName();

        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        PRIMARYNAS_META_FIELD = metaObject.createMetaField(fullMetaName, "primaryNAS", generateFieldName(fieldNamePrefix, "From NAS"));
        BACKUPNAS_META_FIELD = metaObject.createMetaField(fullMetaName, "backupNAS", generateFieldName(fieldNamePrefix, "To NAS"));
        ENABLED_META_FIELD = metaObject.createMetaField(fullMetaName, "enabled", generateFieldName(fieldNamePrefix, "Enabled"));
        ISBDCREPLICATION_META_FIELD = metaObject.createMetaField(fullMetaName, "isBDCReplication", generateFieldName(fieldNamePrefix, "BDC Replication"));
    }
}
