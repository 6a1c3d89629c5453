/*
 * Builds one fixed set of metadata descriptors for DomainLocal under the meta name "Domain", with
 * one descriptor for each domain property. The private constructor is the only place an instance
 * is made, and the static META_OBJECT holds the single instance created when the class
 * initializes. Scalar properties each get a MetaField from the inherited createMetaField, fed the
 * shared meta name, the property's name string and a display label built by generateFieldName. The
 * two flag properties go through createFlagMetaFields with a flag table and produce lists instead.
 * Callers read the public fields of META_OBJECT, and every field is final and set only in the
 * constructor.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.DomainFlagsInfo;
import com.syratec.logging.flags.VerintWfmFlagsInfo;

import java.util.List;

/**
 * Ties the inherited MetaObject behaviour to DomainLocal, so every MetaField and FlagMetaField
 * created here carries DomainLocal as its type argument.
 */
public class DomainBeanMetaObject extends MetaObject<DomainLocal> {

    /**
     * Static and final, and the constructor is private, so this is the only instance the class
     * creates. It is built during class initialization, so the first touch of the class runs all
     * 85 createMetaField calls and both createFlagMetaFields calls in the constructor.
     */
    public static final DomainBeanMetaObject META_OBJECT = new DomainBeanMetaObject();
    /**
     * Each scalar descriptor field is a public final instance field, so it is read through
     * META_OBJECT. Java requires the constructor to assign each one exactly once, so a new field
     * must get a matching assignment there or the class will not compile.
     */
    public final MetaField<DomainLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<DomainLocal> NAME_META_FIELD;
    public final MetaField<DomainLocal> CNAM_META_FIELD;
    /**
     * A List rather than a single MetaField, holding whatever createFlagMetaFields returns for the
     * "flags" property and DomainFlagsInfo.FLAGS. The Long type argument fixes the value type
     * carried by each FlagMetaField in it.
     */
    public final List<FlagMetaField<DomainLocal, Long>> FLAGS_META_FIELD;
    public final MetaField<DomainLocal> DOMAINTYPE_META_FIELD;
    public final MetaField<DomainLocal> PARTITION_META_FIELD;
    public final MetaField<DomainLocal> LOGGINGPROJECT_META_FIELD;
    public final MetaField<DomainLocal> FARM_META_FIELD;
    public final MetaField<DomainLocal> PDCNVOIPFARM_META_FIELD;
    public final MetaField<DomainLocal> BDCNVOIPFARM_META_FIELD;
    public final MetaField<DomainLocal> PDCTEXTFARM_META_FIELD;
    public final MetaField<DomainLocal> BDCTEXTFARM_META_FIELD;
    public final MetaField<DomainLocal> PDCWSDEDICATEDSERVER_META_FIELD;
    public final MetaField<DomainLocal> BDCWSDEDICATEDSERVER_META_FIELD;
    public final MetaField<DomainLocal> USER_META_FIELD;
    public final MetaField<DomainLocal> DOMAINHOST_META_FIELD;
    public final MetaField<DomainLocal> BACKUPDCDOMAINHOST_META_FIELD;
    public final MetaField<DomainLocal> TELEPHONYHOST_META_FIELD;
    public final MetaField<DomainLocal> BACKUPDCTELEPHONYHOST_META_FIELD;
    public final MetaField<DomainLocal> HOLDMUSIC_META_FIELD;
    public final MetaField<DomainLocal> BACKUPMSG_META_FIELD;
    public final MetaField<DomainLocal> WFMADDRESS_META_FIELD;
    public final MetaField<DomainLocal> WFMPRIMARYRISADDRESS_META_FIELD;
    public final MetaField<DomainLocal> WFMSECONDARYRISADDRESS_META_FIELD;
    public final MetaField<DomainLocal> WFMEMADDRESS_META_FIELD;
    public final MetaField<DomainLocal> WFMVERINTCODE_META_FIELD;
    /**
     * Second flag list, built the same way as FLAGS_META_FIELD but from the other imported flag
     * table and the "wfmVerintFlags" property. These two are the only list-valued fields in the
     * class.
     */
    public final List<FlagMetaField<DomainLocal, Long>> WFMVERINTFLAGS_META_FIELD;
    public final MetaField<DomainLocal> WFMQUEUETYPE_META_FIELD;
    public final MetaField<DomainLocal> WFMOUTBOUNDSTATSPERIOD_META_FIELD;
    public final MetaField<DomainLocal> WFMINBOUNDSTATSPERIOD_META_FIELD;
    public final MetaField<DomainLocal> WFMAGENTSTATEPERIOD_META_FIELD;
    public final MetaField<DomainLocal> WFMLISTSTATSPERIOD_META_FIELD;
    public final MetaField<DomainLocal> SUPERVISORSTATSFULLUPDATEINTERVALMINUTES_META_FIELD;
    public final MetaField<DomainLocal> WFMVERINTREPORTUSERID_META_FIELD;
    public final MetaField<DomainLocal> WFMVERINTTIMEZONE_META_FIELD;
    public final MetaField<DomainLocal> WFMVERINTSHIFTSTARTTIME_META_FIELD;
    public final MetaField<DomainLocal> WFMMULTICHANNELEMAILBYSKILLINBOUNDSTATS_META_FIELD;
    public final MetaField<DomainLocal> WFMMULTICHANNELEMAILBYCAMPAIGNINBOUNDSTATS_META_FIELD;
    public final MetaField<DomainLocal> WFMMULTICHANNELCHATBYSKILLINBOUNDSTATS_META_FIELD;
    public final MetaField<DomainLocal> WFMMULTICHANNELCHATBYCAMPAIGNINBOUNDSTATS_META_FIELD;
    public final MetaField<DomainLocal> BILLINGURL_META_FIELD;
    public final MetaField<DomainLocal> SOCOCAREURL_META_FIELD;
    public final MetaField<DomainLocal> BACKUPDATACENTERSOCOCAREURL_META_FIELD;
    public final MetaField<DomainLocal> SOCOCAREREPORTSURL_META_FIELD;
    public final MetaField<DomainLocal> SOCKETTYPE_META_FIELD;
    public final MetaField<DomainLocal> FTPMASTER_META_FIELD;
    public final MetaField<DomainLocal> FTPBACKUP_META_FIELD;
    public final MetaField<DomainLocal> ONLYNIGHTRECORDINGSUPLOAD_META_FIELD;
    public final MetaField<DomainLocal> AGENTFROMID_META_FIELD;
    public final MetaField<DomainLocal> REPORTFTPHOSTNAME_META_FIELD;
    public final MetaField<DomainLocal> REPORTFTPUSERNAME_META_FIELD;
    public final MetaField<DomainLocal> REPORTFTPPASSWORD_META_FIELD;
    public final MetaField<DomainLocal> RETENTIONPERIOD_META_FIELD;
    public final MetaField<DomainLocal> TRASHRETENTIONPERIOD_META_FIELD;
    public final MetaField<DomainLocal> LEGALHOLDEFFECTIVEDATE_META_FIELD;
    public final MetaField<DomainLocal> LEGALHOLDEXPIRATIONDATE_META_FIELD;
    public final MetaField<DomainLocal> TEXTCHANNELDATARETENTION_META_FIELD;
    public final MetaField<DomainLocal> RECORDINGSNAS_META_FIELD;
    public final MetaField<DomainLocal> BACKUPDATACENTERRECORDINGSNAS_META_FIELD;
    public final MetaField<DomainLocal> PROMPTSNAS_META_FIELD;
    public final MetaField<DomainLocal> BACKUPDATACENTERPROMPTSNAS_META_FIELD;
    public final MetaField<DomainLocal> RESOURCESNAS_META_FIELD;
    public final MetaField<DomainLocal> BACKUPDATACENTERRESOURCESNAS_META_FIELD;
    public final MetaField<DomainLocal> BACKUPDATACENTERATTACHMENTSNAS_META_FIELD;
    public final MetaField<DomainLocal> ATTACHMENTSNAS_META_FIELD;
    public final MetaField<DomainLocal> ATTACHMENTSRETENTIONPERIOD_META_FIELD;
    public final MetaField<DomainLocal> ATTACHMENTSTRASHRETENTIONPERIOD_META_FIELD;
    public final MetaField<DomainLocal> GEODATASET_META_FIELD;
    public final MetaField<DomainLocal> NICECTIHOST_META_FIELD;
    public final MetaField<DomainLocal> BACKUPNICECTIHOST_META_FIELD;
    public final MetaField<DomainLocal> USEDEFAULTOTG_META_FIELD;
    public final MetaField<DomainLocal> VOICESTREAMOTG_META_FIELD;
    public final MetaField<DomainLocal> THIRDPARTYOTG_META_FIELD;
    public final MetaField<DomainLocal> SIPRECOTGNAME_META_FIELD;
    public final MetaField<DomainLocal> CLIENTLOGGINGLEVEL_META_FIELD;
    public final MetaField<DomainLocal> CLOUDENV_META_FIELD;
    public final MetaField<DomainLocal> NOTES_META_FIELD;
    public final MetaField<DomainLocal> RETENTIONCOMMENTS_META_FIELD;
    public final MetaField<DomainLocal> VERINTURL_META_FIELD;
    public final MetaField<DomainLocal> VERINTENV_META_FIELD;
    public final MetaField<DomainLocal> RISPAIR_META_FIELD;
    public final MetaField<DomainLocal> PDCTRANSCRIPTAPI_META_FIELD;
    public final MetaField<DomainLocal> BDCTRANSCRIPTAPI_META_FIELD;
    public final MetaField<DomainLocal> VERINTFIRSTDAYOFWEEK_META_FIELD;
    public final MetaField<DomainLocal> ASISPOOL_META_FIELD;
    public final MetaField<DomainLocal> RISCHOICE_META_FIELD;
    public final MetaField<DomainLocal> PHOENIXMIGRATIONSTATE_META_FIELD;
    /**
     * Non-static, package-private and final with a null initializer. It is the first argument to
     * every generateFieldName call below, so every label here is generated with a null prefix.
     * Java runs this initializer after super(...) returns and before the rest of the constructor
     * body, so the constructor's reads see null. Changing this one value changes the prefix passed
     * for all 85 scalar labels at once.
     */
    final String fieldNamePrefix = null;

    /**
     * Private, so the only instance is the one held by META_OBJECT, and the body runs once when
     * the class initializes.
     */
    private DomainBeanMetaObject() {
        // Passes "Domain" for both of MetaObject's constructor arguments. Java requires this call
        // to come first, and getMetaName is only read after it returns.
        super("Domain", "Domain");
        // Local alias of this, typed as the base class. Calls made through it go to the same
        // object as calls on this, and every assignment below uses it for the create methods.
        final MetaObject<DomainLocal> metaObject = this;
        // Read once and reused as the first argument of all 87 create calls, so every descriptor
        // is given the same full meta name.
        String fullMetaName = getMetaName();

        // Pattern for each scalar line: the second argument is the property name string, passed
        // exactly as written, and the third is a hand-written label. The label is never computed
        // from the property name. "entityVersion" is paired with "Entity Version" only because
        // both strings are typed on this line.
        this.ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(this.fieldNamePrefix, "Entity Version"));
        this.NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(this.fieldNamePrefix, "Name"));
        this.CNAM_META_FIELD = metaObject.createMetaField(fullMetaName, "cnam", generateFieldName(this.fieldNamePrefix, "CNAM"));
        // Flag properties get no generated label. The only inputs are the shared meta name, the
        // property string "flags" and the flag table, and the result is stored as a list.
        this.FLAGS_META_FIELD = metaObject.createFlagMetaFields(fullMetaName, "flags", DomainFlagsInfo.FLAGS);
        this.DOMAINTYPE_META_FIELD = metaObject.createMetaField(fullMetaName, "domainType", generateFieldName(this.fieldNamePrefix, "Domain Type"));
        // "partition" is paired with the label "Account". Labels in this constructor often differ
        // from property names (for example, "domainHost" gets "Core Host" and "backupMsg" gets
        // "Abandon Message"), so match a descriptor by its second argument, not its label.
        this.PARTITION_META_FIELD = metaObject.createMetaField(fullMetaName, "partition", generateFieldName(this.fieldNamePrefix, "Account"));
        this.LOGGINGPROJECT_META_FIELD = metaObject.createMetaField(fullMetaName, "loggingProject", generateFieldName(this.fieldNamePrefix, "Logging Project"));
        this.FARM_META_FIELD = metaObject.createMetaField(fullMetaName, "farm", generateFieldName(this.fieldNamePrefix, "Freedom Farm"));
        // The pdc-prefixed property gets a label with no prefix, while its bdc partner on the next
        // line gets a label starting with "BDC". Most primary/backup pairs below follow the same
        // split, with the backup label carrying "BDC".
        this.PDCNVOIPFARM_META_FIELD = metaObject.createMetaField(fullMetaName, "pdcNvoipFarm", generateFieldName(this.fieldNamePrefix, "NVOIP Farm"));
        this.BDCNVOIPFARM_META_FIELD = metaObject.createMetaField(fullMetaName, "bdcNvoipFarm", generateFieldName(this.fieldNamePrefix, "BDC NVOIP Farm"));
        this.PDCTEXTFARM_META_FIELD = metaObject.createMetaField(fullMetaName, "pdcTextFarm", generateFieldName(this.fieldNamePrefix, "Text Farm"));
        this.BDCTEXTFARM_META_FIELD = metaObject.createMetaField(fullMetaName, "bdcTextFarm", generateFieldName(this.fieldNamePrefix, "BDC Text Farm"));
        this.PDCWSDEDICATEDSERVER_META_FIELD = metaObject.createMetaField(fullMetaName, "pdcWsDedicatedServer", generateFieldName(this.fieldNamePrefix, "PDC WS Dedicated Server"));
        this.BDCWSDEDICATEDSERVER_META_FIELD = metaObject.createMetaField(fullMetaName, "bdcWsDedicatedServer", generateFieldName(this.fieldNamePrefix, "BDC WS Dedicated Server"));
        this.USER_META_FIELD = metaObject.createMetaField(fullMetaName, "user", generateFieldName(this.fieldNamePrefix, "User"));
        this.DOMAINHOST_META_FIELD = metaObject.createMetaField(fullMetaName, "domainHost", generateFieldName(this.fieldNamePrefix, "Core Host"));
        // Backup properties are not named consistently: this one uses "backupDC", others use "bdc"
        // or "backupDataCenter". Each string is passed unchanged, so copy it exactly when adding a
        // similar line.
        this.BACKUPDCDOMAINHOST_META_FIELD = metaObject.createMetaField(fullMetaName, "backupDCDomainHost", generateFieldName(this.fieldNamePrefix, "BDC Core Host"));
        this.TELEPHONYHOST_META_FIELD = metaObject.createMetaField(fullMetaName, "telephonyHost", generateFieldName(this.fieldNamePrefix, "Telephony Host"));
        this.BACKUPDCTELEPHONYHOST_META_FIELD = metaObject.createMetaField(fullMetaName, "backupDCTelephonyHost", generateFieldName(this.fieldNamePrefix, "BDC Telephony Host"));
        this.HOLDMUSIC_META_FIELD = metaObject.createMetaField(fullMetaName, "holdMusic", generateFieldName(this.fieldNamePrefix, "Hold Music"));
        this.BACKUPMSG_META_FIELD = metaObject.createMetaField(fullMetaName, "backupMsg", generateFieldName(this.fieldNamePrefix, "Abandon Message"));
        // "WFMAddress" starts with capitals, unlike the other property strings. It is passed
        // unchanged, so anything keyed on this name must use the same case.
        this.WFMADDRESS_META_FIELD = metaObject.createMetaField(fullMetaName, "WFMAddress", generateFieldName(this.fieldNamePrefix, "NICE WFM Address"));
        this.WFMPRIMARYRISADDRESS_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmPrimaryRisAddress", generateFieldName(this.fieldNamePrefix, "Verint Primary RIS Address"));
        this.WFMSECONDARYRISADDRESS_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmSecondaryRisAddress", generateFieldName(this.fieldNamePrefix, "Verint Secondary RIS Address"));
        this.WFMEMADDRESS_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmEmAddress", generateFieldName(this.fieldNamePrefix, "Verint EM Address"));
        this.WFMVERINTCODE_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmVerintCode", generateFieldName(this.fieldNamePrefix, "Verint WFO Code"));
        // Same flag-list pattern as the "flags" line. It takes no label and stores its result in a
        // List of FlagMetaField.
        this.WFMVERINTFLAGS_META_FIELD = metaObject.createFlagMetaFields(fullMetaName, "wfmVerintFlags", VerintWfmFlagsInfo.FLAGS);
        this.WFMQUEUETYPE_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmQueueType", generateFieldName(this.fieldNamePrefix, "Verint WFM Queue Type"));
        this.WFMOUTBOUNDSTATSPERIOD_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmOutboundStatsPeriod", generateFieldName(this.fieldNamePrefix, "Verint WFM Outbound Statistics Period"));
        this.WFMINBOUNDSTATSPERIOD_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmInboundStatsPeriod", generateFieldName(this.fieldNamePrefix, "Verint WFM Inbound Statistics Period"));
        this.WFMAGENTSTATEPERIOD_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmAgentStatePeriod", generateFieldName(this.fieldNamePrefix, "Verint WFM Agent State Period"));
        this.WFMLISTSTATSPERIOD_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmListStatsPeriod", generateFieldName(this.fieldNamePrefix, "Verint WFM List Statistics Period"));
        // The unit "Minutes" appears in both the property string and the label, but only as text.
        // Nothing in this class holds or checks a value.
        this.SUPERVISORSTATSFULLUPDATEINTERVALMINUTES_META_FIELD = metaObject.createMetaField(fullMetaName, "supervisorStatsFullUpdateIntervalMinutes", generateFieldName(this.fieldNamePrefix, "Supervisor Stats Full Update Interval Minutes"));
        this.WFMVERINTREPORTUSERID_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmVerintReportUserId", generateFieldName(this.fieldNamePrefix, "Verint WFM Report User Id"));
        this.WFMVERINTTIMEZONE_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmVerintTimezone", generateFieldName(this.fieldNamePrefix, "Verint WFM Timezone"));
        this.WFMVERINTSHIFTSTARTTIME_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmVerintShiftStartTime", generateFieldName(this.fieldNamePrefix, "Verint WFM Shift Start Time"));
        // The four multichannel stats lines that start here differ only in channel (email or chat)
        // and grouping (skill or campaign), in both the property name and the label. Keep the two
        // strings on each line matched when editing.
        this.WFMMULTICHANNELEMAILBYSKILLINBOUNDSTATS_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmMultichannelEmailBySkillInboundStats", generateFieldName(this.fieldNamePrefix, "Inbound Stats (CSI) for Email by Skill"));
        this.WFMMULTICHANNELEMAILBYCAMPAIGNINBOUNDSTATS_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmMultichannelEmailByCampaignInboundStats", generateFieldName(this.fieldNamePrefix, "Inbound Stats (CSI) for Email by Campaign"));
        this.WFMMULTICHANNELCHATBYSKILLINBOUNDSTATS_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmMultichannelChatBySkillInboundStats", generateFieldName(this.fieldNamePrefix, "Inbound Stats (CSI) for Chat by Skill"));
        this.WFMMULTICHANNELCHATBYCAMPAIGNINBOUNDSTATS_META_FIELD = metaObject.createMetaField(fullMetaName, "wfmMultichannelChatByCampaignInboundStats", generateFieldName(this.fieldNamePrefix, "Inbound Stats (CSI) for Chat by Campaign"));
        this.BILLINGURL_META_FIELD = metaObject.createMetaField(fullMetaName, "billingURL", generateFieldName(this.fieldNamePrefix, "Billing URL"));
        this.SOCOCAREURL_META_FIELD = metaObject.createMetaField(fullMetaName, "soCoCareURL", generateFieldName(this.fieldNamePrefix, "SoCoCare URL"));
        this.BACKUPDATACENTERSOCOCAREURL_META_FIELD = metaObject.createMetaField(fullMetaName, "backupDataCenterSoCoCareURL", generateFieldName(this.fieldNamePrefix, "BDC SoCoCare URL"));
        this.SOCOCAREREPORTSURL_META_FIELD = metaObject.createMetaField(fullMetaName, "soCoCareReportsURL", generateFieldName(this.fieldNamePrefix, "SoCoCare Reports URL"));
        // "socketType" is paired with the label "Secure RMI", another case where the label does
        // not follow the property name.
        this.SOCKETTYPE_META_FIELD = metaObject.createMetaField(fullMetaName, "socketType", generateFieldName(this.fieldNamePrefix, "Secure RMI"));
        this.FTPMASTER_META_FIELD = metaObject.createMetaField(fullMetaName, "ftpMaster", generateFieldName(this.fieldNamePrefix, "FTP Host"));
        this.FTPBACKUP_META_FIELD = metaObject.createMetaField(fullMetaName, "ftpBackup", generateFieldName(this.fieldNamePrefix, "BDC FTP Host"));
        // Despite the label starting with "Flag", this is an ordinary scalar MetaField from
        // createMetaField and is not part of either flag list.
        this.ONLYNIGHTRECORDINGSUPLOAD_META_FIELD = metaObject.createMetaField(fullMetaName, "onlyNightRecordingsUpload", generateFieldName(this.fieldNamePrefix, "Flag - Twenty-four-hour FTP"));
        // "agentFromId" is paired with the label "UCN ID". Search for the property string, not the
        // label, when tracing this field.
        this.AGENTFROMID_META_FIELD = metaObject.createMetaField(fullMetaName, "agentFromId", generateFieldName(this.fieldNamePrefix, "UCN ID"));
        this.REPORTFTPHOSTNAME_META_FIELD = metaObject.createMetaField(fullMetaName, "reportFtpHostname", generateFieldName(this.fieldNamePrefix, "Report FTP Host"));
        this.REPORTFTPUSERNAME_META_FIELD = metaObject.createMetaField(fullMetaName, "reportFtpUsername", generateFieldName(this.fieldNamePrefix, "Report FTP User"));
        this.REPORTFTPPASSWORD_META_FIELD = metaObject.createMetaField(fullMetaName, "reportFtpPassword", generateFieldName(this.fieldNamePrefix, "Report FTP Password"));
        // The "(days)" unit exists only in the label text, as on the other retention-period lines
        // below. Nothing here converts or checks the number.
        this.RETENTIONPERIOD_META_FIELD = metaObject.createMetaField(fullMetaName, "retentionPeriod", generateFieldName(this.fieldNamePrefix, "Recording Retention Period (days)"));
        this.TRASHRETENTIONPERIOD_META_FIELD = metaObject.createMetaField(fullMetaName, "trashRetentionPeriod", generateFieldName(this.fieldNamePrefix, "Deleted Recording Retention Period (days)"));
        this.LEGALHOLDEFFECTIVEDATE_META_FIELD = metaObject.createMetaField(fullMetaName, "legalHoldEffectiveDate", generateFieldName(this.fieldNamePrefix, "Legal Hold Effective Date"));
        this.LEGALHOLDEXPIRATIONDATE_META_FIELD = metaObject.createMetaField(fullMetaName, "legalHoldExpirationDate", generateFieldName(this.fieldNamePrefix, "Legal Hold Expiration Date"));
        this.TEXTCHANNELDATARETENTION_META_FIELD = metaObject.createMetaField(fullMetaName, "textChannelDataRetention", generateFieldName(this.fieldNamePrefix, "Text Channel Data Retention"));
        // From here the NAS properties come in primary and backup pairs, with the backup label
        // prefixed "BDC". Each pair is two independent descriptors with no link between them in
        // this class.
        this.RECORDINGSNAS_META_FIELD = metaObject.createMetaField(fullMetaName, "recordingsNas", generateFieldName(this.fieldNamePrefix, "NAS for Recordings"));
        this.BACKUPDATACENTERRECORDINGSNAS_META_FIELD = metaObject.createMetaField(fullMetaName, "backupDataCenterRecordingsNas", generateFieldName(this.fieldNamePrefix, "BDC NAS for Recordings"));
        this.PROMPTSNAS_META_FIELD = metaObject.createMetaField(fullMetaName, "promptsNas", generateFieldName(this.fieldNamePrefix, "NAS for Prompts/Greetings"));
        this.BACKUPDATACENTERPROMPTSNAS_META_FIELD = metaObject.createMetaField(fullMetaName, "backupDataCenterPromptsNas", generateFieldName(this.fieldNamePrefix, "BDC NAS for Prompts/Greetings"));
        this.RESOURCESNAS_META_FIELD = metaObject.createMetaField(fullMetaName, "resourcesNas", generateFieldName(this.fieldNamePrefix, "NAS for Resources"));
        this.BACKUPDATACENTERRESOURCESNAS_META_FIELD = metaObject.createMetaField(fullMetaName, "backupDataCenterResourcesNas", generateFieldName(this.fieldNamePrefix, "BDC NAS for Resources"));
        // The assignments follow the declaration order exactly, and here the backup attachments
        // NAS comes before its primary, unlike the earlier NAS pairs. Keeping both lists in the
        // same order makes a missing or duplicated line easy to spot.
        this.BACKUPDATACENTERATTACHMENTSNAS_META_FIELD = metaObject.createMetaField(fullMetaName, "backupDataCenterAttachmentsNas", generateFieldName(this.fieldNamePrefix, "BDC NAS for Attachments"));
        this.ATTACHMENTSNAS_META_FIELD = metaObject.createMetaField(fullMetaName, "attachmentsNas", generateFieldName(this.fieldNamePrefix, "NAS for Attachments"));
        this.ATTACHMENTSRETENTIONPERIOD_META_FIELD = metaObject.createMetaField(fullMetaName, "attachmentsRetentionPeriod", generateFieldName(this.fieldNamePrefix, "Attachments Retention Period (days)"));
        this.ATTACHMENTSTRASHRETENTIONPERIOD_META_FIELD = metaObject.createMetaField(fullMetaName, "attachmentsTrashRetentionPeriod", generateFieldName(this.fieldNamePrefix, "Deleted Attachments Retention Period (days)"));
        this.GEODATASET_META_FIELD = metaObject.createMetaField(fullMetaName, "geoDataset", generateFieldName(this.fieldNamePrefix, "Geo Dataset"));
        this.NICECTIHOST_META_FIELD = metaObject.createMetaField(fullMetaName, "niceCtiHost", generateFieldName(this.fieldNamePrefix, "NICE CTI Recorder Host"));
        this.BACKUPNICECTIHOST_META_FIELD = metaObject.createMetaField(fullMetaName, "backupNiceCtiHost", generateFieldName(this.fieldNamePrefix, "NICE Backup CTI Recorder Host"));
        // The three properties ending in "Otg" have labels that spell the suffix as "Otg", while
        // the next line's label keeps the property's own wording. Labels are free text, so
        // consistency between them is kept only by hand.
        this.USEDEFAULTOTG_META_FIELD = metaObject.createMetaField(fullMetaName, "useDefaultOtg", generateFieldName(this.fieldNamePrefix, "Use Default Otg"));
        this.VOICESTREAMOTG_META_FIELD = metaObject.createMetaField(fullMetaName, "voiceStreamOtg", generateFieldName(this.fieldNamePrefix, "Voice Stream Otg"));
        this.THIRDPARTYOTG_META_FIELD = metaObject.createMetaField(fullMetaName, "thirdPartyOtg", generateFieldName(this.fieldNamePrefix, "Third Party Otg"));
        this.SIPRECOTGNAME_META_FIELD = metaObject.createMetaField(fullMetaName, "sipRecOtgName", generateFieldName(this.fieldNamePrefix, "Sip Rec Otg Name"));
        this.CLIENTLOGGINGLEVEL_META_FIELD = metaObject.createMetaField(fullMetaName, "clientLoggingLevel", generateFieldName(this.fieldNamePrefix, "Client Logging Level"));
        this.CLOUDENV_META_FIELD = metaObject.createMetaField(fullMetaName, "cloudEnv", generateFieldName(this.fieldNamePrefix, "Cloud Environment"));
        // Free-text properties such as notes and retention comments are built the same way as
        // structured ones. This class does not tell their value kinds apart.
        this.NOTES_META_FIELD = metaObject.createMetaField(fullMetaName, "notes", generateFieldName(this.fieldNamePrefix, "Notes"));
        this.RETENTIONCOMMENTS_META_FIELD = metaObject.createMetaField(fullMetaName, "retentionComments", generateFieldName(this.fieldNamePrefix, "Retention Comments"));
        this.VERINTURL_META_FIELD = metaObject.createMetaField(fullMetaName, "verintURL", generateFieldName(this.fieldNamePrefix, "Verint URL"));
        this.VERINTENV_META_FIELD = metaObject.createMetaField(fullMetaName, "verintEnv", generateFieldName(this.fieldNamePrefix, "Verint Environment"));
        // The remaining lines mostly use property strings without the "wfm" prefix but labels that
        // still share a common leading word. Again, the match between property and label is kept
        // only by the strings written here.
        this.RISPAIR_META_FIELD = metaObject.createMetaField(fullMetaName, "risPair", generateFieldName(this.fieldNamePrefix, "Verint RIS Pair"));
        this.PDCTRANSCRIPTAPI_META_FIELD = metaObject.createMetaField(fullMetaName, "pdcTranscriptApi", generateFieldName(this.fieldNamePrefix, "Verint PDC Transcript API"));
        this.BDCTRANSCRIPTAPI_META_FIELD = metaObject.createMetaField(fullMetaName, "bdcTranscriptApi", generateFieldName(this.fieldNamePrefix, "Verint BDC Transcript API"));
        this.VERINTFIRSTDAYOFWEEK_META_FIELD = metaObject.createMetaField(fullMetaName, "verintFirstDayOfWeek", generateFieldName(this.fieldNamePrefix, "Verint First Day of Week"));
        this.ASISPOOL_META_FIELD = metaObject.createMetaField(fullMetaName, "asiSpool", generateFieldName(this.fieldNamePrefix, "Verint Domain Folder For ASI NAS"));
        this.RISCHOICE_META_FIELD = metaObject.createMetaField(fullMetaName, "risChoice", generateFieldName(this.fieldNamePrefix, "Verint RIS Choice"));
        // Last assignment. After it, all 87 final fields are set, and Java's definite-assignment
        // check rejects the constructor if any one is left out or assigned twice.
        this.PHOENIXMIGRATIONSTATE_META_FIELD = metaObject.createMetaField(fullMetaName, "phoenixMigrationState", generateFieldName(this.fieldNamePrefix, "Phoenix Migration State"));
    }
}
