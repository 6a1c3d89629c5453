/*
 * Describes the NAS bean for the logging layer by creating one meta field per logged property,
 * each holding a property name and a human-readable label. A single instance is created eagerly in
 * META_OBJECT and shared, and its constructor is private. The constructor fills every final field
 * using the meta name set by the superclass. Flags become a list of flag meta fields built from
 * NASFlagsInfo.FLAGS instead of one field.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.NASFlagsInfo;

import java.util.List;

public class NASBeanMetaObject extends MetaObject<NASLocal> {
    /**
     * This is the only instance, because the constructor is private. NASBeanLoggerFactory reads
     * its fields while building its own static loggers.
     */
    public static final NASBeanMetaObject META_OBJECT = new NASBeanMetaObject();

    // fields
    public final MetaField<NASLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<NASLocal> NAME_META_FIELD;
    public final MetaField<NASLocal> NASTYPE_META_FIELD;
    /**
     * A list rather than a single MetaField, so that BitFlagsFieldLogger can handle each flag
     * separately.
     */
    public final List<FlagMetaField<NASLocal, Long>> FLAGS_META_FIELD;
    public final MetaField<NASLocal> ADDRESS_META_FIELD;
    public final MetaField<NASLocal> MOUNTPOINT_META_FIELD;
    public final MetaField<NASLocal> DESCRIPTION_META_FIELD;
    public final MetaField<NASLocal> ROOTPATH_META_FIELD;
    public final MetaField<NASLocal> NFSVERSION_META_FIELD;
    public final MetaField<NASLocal> AUTHTYPE_META_FIELD;
    public final MetaField<NASLocal> UID_META_FIELD;
    public final MetaField<NASLocal> GID_META_FIELD;
    public final MetaField<NASLocal> HTTPEXPORTPATH_META_FIELD;
    public final MetaField<NASLocal> DATACENTER_META_FIELD;
    public final MetaField<NASLocal> FTPDNSNAME_META_FIELD;
    public final MetaField<NASLocal> FTPUSERNAME_META_FIELD;
    public final MetaField<NASLocal> FTPPASSWORD_META_FIELD;
    public final MetaField<NASLocal> RETENTIONPERIOD_META_FIELD;
    public final MetaField<NASLocal> REGION_META_FIELD;

    /**
     * An instance initializer runs after super() returns and before the rest of the constructor
     * body, so this field is already set to null when the generateFieldName calls below read it.
     */
    final String fieldNamePrefix = null;

    private NASBeanMetaObject() {
        // The superclass must set the meta name here, because getMetaName() on the next line
        // supplies the owning name for every field.
        super("NAS", "NAS");

        // fields
        String fullMetaName = getMetaName();
        // Each call passes the owner's meta name, the bean property name and the display label.
        // The property strings follow the NASLocal getter names, for example "entityVersion" for
        // getEntityVersion.
        ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix,"Entity Version"));
        NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix,"Name"));
        NASTYPE_META_FIELD = createMetaField(fullMetaName, "nasType", generateFieldName(fieldNamePrefix,"Nas Type"));
        // Flags use createFlagMetaFields with NASFlagsInfo.FLAGS instead of a label, which
        // produces one meta field per entry of that table.
        FLAGS_META_FIELD = createFlagMetaFields(fullMetaName, "flags", NASFlagsInfo.FLAGS);
        // The property is "address" but the label shown in logs is "IP".
        ADDRESS_META_FIELD = createMetaField(fullMetaName, "address", generateFieldName(fieldNamePrefix,"IP"));
        MOUNTPOINT_META_FIELD = createMetaField(fullMetaName, "mountPoint", generateFieldName(fieldNamePrefix,"Mount Point"));
        DESCRIPTION_META_FIELD = createMetaField(fullMetaName, "description", generateFieldName(fieldNamePrefix,"Description"));
        ROOTPATH_META_FIELD = createMetaField(fullMetaName, "rootPath", generateFieldName(fieldNamePrefix,"Root Path"));
        NFSVERSION_META_FIELD = createMetaField(fullMetaName, "NFSVersion", generateFieldName(fieldNamePrefix,"NFS Version"));
        AUTHTYPE_META_FIELD = createMetaField(fullMetaName, "authType", generateFieldName(fieldNamePrefix,"Authentication Type"));
        UID_META_FIELD = createMetaField(fullMetaName, "UID", generateFieldName(fieldNamePrefix,"UID"));
        GID_META_FIELD = createMetaField(fullMetaName, "GID", generateFieldName(fieldNamePrefix,"GID"));
        HTTPEXPORTPATH_META_FIELD = createMetaField(fullMetaName, "httpExportPath", generateFieldName(fieldNamePrefix,"HTTP Export Path"));
        DATACENTER_META_FIELD = createMetaField(fullMetaName, "dataCenter", generateFieldName(fieldNamePrefix,"Data Center"));
        FTPDNSNAME_META_FIELD = createMetaField(fullMetaName, "ftpDnsname", generateFieldName(fieldNamePrefix,"FTP DNS Name"));
        FTPUSERNAME_META_FIELD = createMetaField(fullMetaName, "ftpUsername", generateFieldName(fieldNamePrefix,"FTP User"));
        FTPPASSWORD_META_FIELD = createMetaField(fullMetaName, "ftpPassword", generateFieldName(fieldNamePrefix,"FTP Password"));
        // The label also gives the unit, days, for the retention period value.
        RETENTIONPERIOD_META_FIELD = createMetaField(fullMetaName, "retentionPeriod", generateFieldName(fieldNamePrefix,"Recordings retention period, days"));
        REGION_META_FIELD = createMetaField(fullMetaName, "region", generateFieldName(fieldNamePrefix,"Region"));
    }
}
