/*
 * Describes the loggable properties of the DNIS bean. A single instance, built in a private
 * constructor, creates one meta field on itself per property, pairing an internal property name
 * with a display label. The flags property gets a list of flag meta fields instead of a single
 * one. The DNISInfo sub-record gets its own meta object, whose fields are also created on this
 * instance. DNISBeanLoggerFactory reads these public fields to bind each one to its value getter.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.DNISFlagsInfo;

import java.util.List;

public class DNISBeanMetaObject extends MetaObject<DNISLocal> {

    /**
     * The only instance, since the constructor is private; the logger factories all share it.
     */
    public static final DNISBeanMetaObject META_OBJECT = new DNISBeanMetaObject();

    public final MetaField<DNISLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<DNISLocal> NAME_META_FIELD;
    public final MetaField<DNISLocal> COMMENTS_META_FIELD;
    public final List<FlagMetaField<DNISLocal, Long>> FLAGS_META_FIELD;

    public final MetaField<DNISLocal> GROUP_META_FIELD;
    public final MetaField<DNISLocal> DATEASSIGNED_META_FIELD;
    public final MetaField<DNISLocal> DATEAVAILABLE_META_FIELD;
    public final MetaField<DNISLocal> FAILSIPCODE_META_FIELD;
    public final DNISInfoBeanMetaObject<DNISLocal> DNISINFO_META_OBJECT;
    public final MetaField<DNISLocal> NUMBERCATEGORY_META_FIELD;
    public final MetaField<DNISLocal> PROVIDER_META_FIELD;
    // partition: com.syratec.inf.interfaces.PartitionLocal
    public final MetaField<DNISLocal> PARTITION_META_FIELD;
    // dialPlan: com.syratec.inf.acct.interfaces.DialPlanLocal
    public final MetaField<DNISLocal> DIALPLAN_META_FIELD;
    public final MetaField<DNISLocal> BACKUPDNIS_META_FIELD;
    public final MetaField<DNISLocal> BDCDNIS_META_FIELD;
    public final MetaField<DNISLocal> SMSENABLED_META_FIELD;



    /**
     * This is assigned before the constructor body runs, so it is always null there, and each
     * label is passed to generateFieldName without a prefix.
     */
    final String fieldNamePrefix = null;

    private DNISBeanMetaObject() {
        super("DNIS",
                "DNIS");
        final MetaObject<DNISLocal> metaObject = this;
        // Read after the super call so it reflects the meta name set there. Every field below is
        // created under this name, and the nested DNISInfo fields under this name followed by
        // ".DNISInfo".
        final String fullMetaName = metaObject.getMetaName();

        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));

        // Display labels can differ from property names: name is shown as "Number", group as
        // "Billing Group", partition as "Account" and dialPlan as "Rate Plan".
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Number"));

        COMMENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "comments", generateFieldName(fieldNamePrefix, "Comments"));

        // Builds one flag meta field per entry of DNISFlagsInfo.FLAGS, with no display label
        // passed here.
        FLAGS_META_FIELD = metaObject.createFlagMetaFields(fullMetaName, "flags", DNISFlagsInfo.FLAGS);

        GROUP_META_FIELD = metaObject.createMetaField(fullMetaName, "group", generateFieldName(fieldNamePrefix, "Billing Group"));

        DATEASSIGNED_META_FIELD = metaObject.createMetaField(fullMetaName, "dateAssigned", generateFieldName(fieldNamePrefix, "Date Assigned"));

        DATEAVAILABLE_META_FIELD = metaObject.createMetaField(fullMetaName, "dateAvailable", generateFieldName(fieldNamePrefix, "Date Available"));

        FAILSIPCODE_META_FIELD = metaObject.createMetaField(fullMetaName, "failSipCode", generateFieldName(fieldNamePrefix, "Fail Sip Code"));

        // Passes this instance as root owner while it is still being constructed. The nested
        // constructor only reads its names and calls createMetaField on it, so the E.164 field
        // belongs to this object.
        DNISINFO_META_OBJECT = new DNISInfoBeanMetaObject<DNISLocal>(metaObject, fullMetaName);

        NUMBERCATEGORY_META_FIELD = metaObject.createMetaField(fullMetaName, "numberCategory", generateFieldName(fieldNamePrefix, "Number Category"));

        PROVIDER_META_FIELD = metaObject.createMetaField(fullMetaName, "provider", generateFieldName(fieldNamePrefix, "Provider"));

        PARTITION_META_FIELD = metaObject.createMetaField(fullMetaName, "partition", generateFieldName(fieldNamePrefix, "Account"));

        DIALPLAN_META_FIELD = metaObject.createMetaField(fullMetaName, "dialPlan", generateFieldName(fieldNamePrefix, "Rate Plan"));

        BACKUPDNIS_META_FIELD = metaObject.createMetaField(fullMetaName, "backupDNIS", generateFieldName(fieldNamePrefix, "Backup Number"));

        BDCDNIS_META_FIELD = metaObject.createMetaField(fullMetaName, "BDCDNIS", generateFieldName(fieldNamePrefix, "Backup Data Center Number"));

        SMSENABLED_META_FIELD = metaObject.createMetaField(fullMetaName, "SMSEnabled", generateFieldName(fieldNamePrefix, "SMS Enabled"));

    }


}
