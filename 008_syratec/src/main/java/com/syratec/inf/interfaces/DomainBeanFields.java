/*
 * Supplies one shared accessor object per readable property of a DomainLocal, each a
 * FieldValueGetter from the logging package that returns a single field. Callers can pass these
 * constants around, or keep a set of them, and apply each to any DomainLocal to read a value
 * without calling the named getter method themselves. Each getter is an anonymous class with no
 * fields, created once when the class is initialised and shared by every caller. No getter caches
 * anything: each call reads the DomainLocal passed in at that moment. The closing
 * ID_NAME_EXTRACTOR builds on two of these getters to give a domain's id and name together.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * The class is abstract and has only static members, so it cannot be instantiated directly and its
 * getters are reached through the class name.
 */
public abstract class DomainBeanFields {

    /**
     * Reads the primary key as a Long. Like every getter in this class, it dereferences its
     * argument without a null check, so passing a null DomainLocal throws NullPointerException.
     * The second type argument fixes the value type, so callers get a Long without a cast.
     * ID_NAME_EXTRACTOR's getId delegates to this instance.
     */
    public static final FieldValueGetter<DomainLocal,Long> ID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getId();
        }
    };

    /**
     * Returns the entity version exactly as the String DomainLocal gives it. Nothing here parses
     * or compares it, so any ordering between versions is left to whoever reads the value.
     */
    public static final FieldValueGetter<DomainLocal,String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getEntityVersion();
        }
    };

    /**
     * Reads the domain name. ID_NAME_EXTRACTOR's getName calls this getter rather than DomainLocal
     * directly, so a change here also changes the name that extractor reports.
     */
    public static final FieldValueGetter<DomainLocal,String> NAME_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getName();
        }
    };

    /**
     * Passes getCnam through unchanged as a String; no trimming or case change is applied.
     */
    public static final FieldValueGetter<DomainLocal,String> CNAM_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getCnam();
        }
    };

    /**
     * Returns the whole flags value as one Long. Individual bits are not split out, so a consumer
     * that needs one flag must mask the value itself.
     */
    public static final FieldValueGetter<DomainLocal,Long> FLAGS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getFlags();
        }
    };

    /**
     * Returns the referenced DomainTypeLocal object, not its key. How that object is printed or
     * compared is up to the consumer of the getter.
     */
    public static final FieldValueGetter<DomainLocal,DomainTypeLocal> DOMAINTYPE_VALUE_GETTER = new FieldValueGetter<DomainLocal, DomainTypeLocal>() {
        @Override
        public DomainTypeLocal getValue(DomainLocal object) {
            return object.getDomainType();
        }
    };

    /**
     * Returns the PartitionLocal reference. No Id counterpart is declared for it in this class.
     */
    public static final FieldValueGetter<DomainLocal,PartitionLocal> PARTITION_VALUE_GETTER = new FieldValueGetter<DomainLocal, PartitionLocal>() {
        @Override
        public PartitionLocal getValue(DomainLocal object) {
            return object.getPartition();
        }
    };

    /**
     * Returns the LoggingProjectLocal object. The Id getter below reads a separate accessor,
     * getLoggingProjectId, and nothing here checks that the two agree.
     */
    public static final FieldValueGetter<DomainLocal,LoggingProjectLocal> LOGGINGPROJECT_VALUE_GETTER = new FieldValueGetter<DomainLocal, LoggingProjectLocal>() {
        @Override
        public LoggingProjectLocal getValue(DomainLocal object) {
            return object.getLoggingProject();
        }
    };

    /**
     * Reads the logging project key as a Long from its own accessor. This lets a consumer record
     * the key without handling the referenced object.
     */
    public static final FieldValueGetter<DomainLocal,Long> LOGGINGPROJECTID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getLoggingProjectId();
        }
    };

    /**
     * FARM_VALUE_GETTER and FARMID_VALUE_GETTER form the same object-plus-key pair as the logging
     * project getters. Each reads its own DomainLocal method.
     */
    public static final FieldValueGetter<DomainLocal,FarmLocal> FARM_VALUE_GETTER = new FieldValueGetter<DomainLocal, FarmLocal>() {
        @Override
        public FarmLocal getValue(DomainLocal object) {
            return object.getFarm();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> FARMID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getFarmId();
        }
    };

    /**
     * This is the first of four FarmLocal getters with the Pdc and Bdc prefixes taken from
     * DomainLocal's method names. Unlike FARM_VALUE_GETTER, none of the four has a matching Id
     * getter here.
     */
    public static final FieldValueGetter<DomainLocal,FarmLocal> PDCNVOIPFARM_VALUE_GETTER = new FieldValueGetter<DomainLocal, FarmLocal>() {
        @Override
        public FarmLocal getValue(DomainLocal object) {
            return object.getPdcNvoipFarm();
        }
    };

    public static final FieldValueGetter<DomainLocal,FarmLocal> BDCNVOIPFARM_VALUE_GETTER = new FieldValueGetter<DomainLocal, FarmLocal>() {
        @Override
        public FarmLocal getValue(DomainLocal object) {
            return object.getBdcNvoipFarm();
        }
    };

    /**
     * The text-farm pair mirrors the Nvoip pair above. Each returns a separate FarmLocal
     * reference, and either may differ from the one returned by FARM_VALUE_GETTER.
     */
    public static final FieldValueGetter<DomainLocal,FarmLocal> PDCTEXTFARM_VALUE_GETTER = new FieldValueGetter<DomainLocal, FarmLocal>() {
        @Override
        public FarmLocal getValue(DomainLocal object) {
            return object.getPdcTextFarm();
        }
    };

    public static final FieldValueGetter<DomainLocal,FarmLocal> BDCTEXTFARM_VALUE_GETTER = new FieldValueGetter<DomainLocal, FarmLocal>() {
        @Override
        public FarmLocal getValue(DomainLocal object) {
            return object.getBdcTextFarm();
        }
    };

    /**
     * Returns HostLocal references rather than DomainHostLocal ones. These two dedicated-server
     * getters have no Id counterparts in this class.
     */
    public static final FieldValueGetter<DomainLocal,HostLocal> PDCWSDEDICATEDSERVER_VALUE_GETTER = new FieldValueGetter<DomainLocal, HostLocal>() {
        @Override
        public HostLocal getValue(DomainLocal object) {
            return object.getPdcWsDedicatedServer();
        }
    };

    public static final FieldValueGetter<DomainLocal,HostLocal> BDCWSDEDICATEDSERVER_VALUE_GETTER = new FieldValueGetter<DomainLocal, HostLocal>() {
        @Override
        public HostLocal getValue(DomainLocal object) {
            return object.getBdcWsDedicatedServer();
        }
    };

    /**
     * Returns the UserMainLocal reference. As with the host getters, only the object is exposed
     * and no key accessor is paired with it.
     */
    public static final FieldValueGetter<DomainLocal,UserMainLocal> USER_VALUE_GETTER = new FieldValueGetter<DomainLocal, UserMainLocal>() {
        @Override
        public UserMainLocal getValue(DomainLocal object) {
            return object.getUser();
        }
    };

    /**
     * Starts the DomainHostLocal getters. The plain and BackupDC host each come with a Long Id
     * getter, while the two telephony hosts further down return only the object.
     */
    public static final FieldValueGetter<DomainLocal,DomainHostLocal> DOMAINHOST_VALUE_GETTER = new FieldValueGetter<DomainLocal, DomainHostLocal>() {
        @Override
        public DomainHostLocal getValue(DomainLocal object) {
            return object.getDomainHost();
        }
    };

    /**
     * Reads getDomainHostId, a separate accessor from getDomainHost. A consumer logging both will
     * see two independent values.
     */
    public static final FieldValueGetter<DomainLocal,Long> DOMAINHOSTID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getDomainHostId();
        }
    };

    /**
     * BackupDC counterpart of DOMAINHOST_VALUE_GETTER. It follows the same object-then-key order,
     * with BACKUPDCDOMAINHOSTID_VALUE_GETTER below it.
     */
    public static final FieldValueGetter<DomainLocal,DomainHostLocal> BACKUPDCDOMAINHOST_VALUE_GETTER = new FieldValueGetter<DomainLocal, DomainHostLocal>() {
        @Override
        public DomainHostLocal getValue(DomainLocal object) {
            return object.getBackupDCDomainHost();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> BACKUPDCDOMAINHOSTID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getBackupDCDomainHostId();
        }
    };

    /**
     * Typed as DomainHostLocal like the domain host getters, but this getter and its BackupDC
     * sibling have no Id getters in this class.
     */
    public static final FieldValueGetter<DomainLocal,DomainHostLocal> TELEPHONYHOST_VALUE_GETTER = new FieldValueGetter<DomainLocal, DomainHostLocal>() {
        @Override
        public DomainHostLocal getValue(DomainLocal object) {
            return object.getTelephonyHost();
        }
    };

    public static final FieldValueGetter<DomainLocal,DomainHostLocal> BACKUPDCTELEPHONYHOST_VALUE_GETTER = new FieldValueGetter<DomainLocal, DomainHostLocal>() {
        @Override
        public DomainHostLocal getValue(DomainLocal object) {
            return object.getBackupDCTelephonyHost();
        }
    };

    /**
     * The hold music and backup message getters return Strings unchanged. Nothing here checks that
     * the text names an existing resource.
     */
    public static final FieldValueGetter<DomainLocal,String> HOLDMUSIC_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getHoldMusic();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> BACKUPMSG_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getBackupMsg();
        }
    };

    /**
     * Begins a run of Wfm getters. The address and code fields are Strings and the periods and
     * stats settings are Integers, each returned as DomainLocal gives it, with no range check or
     * unit conversion.
     */
    public static final FieldValueGetter<DomainLocal,String> WFMADDRESS_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            // The DomainLocal method called here is spelled getWFMAddress, unlike the mixed-case
            // getWfm methods beside it, so a rename on DomainLocal must follow that spelling.
            return object.getWFMAddress();
        }
    };

    /**
     * The primary and secondary Ris address getters read two separate String accessors. Nothing
     * here falls back from one to the other when a value is missing.
     */
    public static final FieldValueGetter<DomainLocal,String> WFMPRIMARYRISADDRESS_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getWfmPrimaryRisAddress();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> WFMSECONDARYRISADDRESS_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getWfmSecondaryRisAddress();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> WFMEMADDRESS_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getWfmEmAddress();
        }
    };

    /**
     * The Verint code is a String, while the Verint flags just below come back as a Long holding
     * the whole value, so bit tests are left to the reader of the value.
     */
    public static final FieldValueGetter<DomainLocal,String> WFMVERINTCODE_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getWfmVerintCode();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> WFMVERINTFLAGS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getWfmVerintFlags();
        }
    };

    /**
     * Integer-valued Wfm settings start here. Each is declared with the Integer wrapper, so
     * unboxing a null result to int at the call site would throw NullPointerException.
     */
    public static final FieldValueGetter<DomainLocal,Integer> WFMQUEUETYPE_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getWfmQueueType();
        }
    };

    public static final FieldValueGetter<DomainLocal,Integer> WFMOUTBOUNDSTATSPERIOD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getWfmOutboundStatsPeriod();
        }
    };

    public static final FieldValueGetter<DomainLocal,Integer> WFMINBOUNDSTATSPERIOD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getWfmInboundStatsPeriod();
        }
    };

    /**
     * The agent state and list stats period getters follow the same Integer pattern as the
     * outbound and inbound stats periods. Each maps to its own accessor.
     */
    public static final FieldValueGetter<DomainLocal,Integer> WFMAGENTSTATEPERIOD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getWfmAgentStatePeriod();
        }
    };

    public static final FieldValueGetter<DomainLocal,Integer> WFMLISTSTATSPERIOD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getWfmListStatsPeriod();
        }
    };

    /**
     * Returns the supervisor stats interval as an Integer taken straight from DomainLocal. No
     * minimum or default is applied here when the value is zero or null.
     */
    public static final FieldValueGetter<DomainLocal,Integer> SUPERVISORSTATSFULLUPDATEINTERVALMINUTES_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getSupervisorStatsFullUpdateIntervalMinutes();
        }
    };

    /**
     * The Verint report user is held as a plain Long id. No object getter is paired with it, so
     * resolving the user is left to the consumer.
     */
    public static final FieldValueGetter<DomainLocal,Long> WFMVERINTREPORTUSERID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getWfmVerintReportUserId();
        }
    };

    /**
     * The timezone is returned as a String and not converted to a zone object, so an invalid zone
     * name passes through unnoticed.
     */
    public static final FieldValueGetter<DomainLocal,String> WFMVERINTTIMEZONE_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getWfmVerintTimezone();
        }
    };

    /**
     * The shift start time is an Integer. Its encoding is not interpreted here, so any conversion
     * to a clock time belongs to the caller.
     */
    public static final FieldValueGetter<DomainLocal,Integer> WFMVERINTSHIFTSTARTTIME_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getWfmVerintShiftStartTime();
        }
    };

    /**
     * This is the first of four Integer multichannel getters, split by email or chat and by skill
     * or campaign. Each reads its own accessor, and no total is derived from them.
     */
    public static final FieldValueGetter<DomainLocal,Integer> WFMMULTICHANNELEMAILBYSKILLINBOUNDSTATS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getWfmMultichannelEmailBySkillInboundStats();
        }
    };

    public static final FieldValueGetter<DomainLocal,Integer> WFMMULTICHANNELEMAILBYCAMPAIGNINBOUNDSTATS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getWfmMultichannelEmailByCampaignInboundStats();
        }
    };

    public static final FieldValueGetter<DomainLocal,Integer> WFMMULTICHANNELCHATBYSKILLINBOUNDSTATS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getWfmMultichannelChatBySkillInboundStats();
        }
    };

    public static final FieldValueGetter<DomainLocal,Integer> WFMMULTICHANNELCHATBYCAMPAIGNINBOUNDSTATS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getWfmMultichannelChatByCampaignInboundStats();
        }
    };

    /**
     * The URL getters return Strings as stored. No parsing or validation takes place, so a
     * malformed URL reaches the consumer unchanged.
     */
    public static final FieldValueGetter<DomainLocal,String> BILLINGURL_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getBillingURL();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> SOCOCAREURL_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getSoCoCareURL();
        }
    };

    /**
     * Backup data center variant of SOCOCAREURL_VALUE_GETTER. The two are independent reads, and
     * neither replaces the other when empty.
     */
    public static final FieldValueGetter<DomainLocal,String> BACKUPDATACENTERSOCOCAREURL_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getBackupDataCenterSoCoCareURL();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> SOCOCAREREPORTSURL_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getSoCoCareReportsURL();
        }
    };

    /**
     * The socket type is returned as a free String, not an enum, so an unexpected value is not
     * rejected here.
     */
    public static final FieldValueGetter<DomainLocal,String> SOCKETTYPE_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getSocketType();
        }
    };

    /**
     * The FtpLocal getters come in object-and-key pairs for master and backup. Each of the four
     * reads a distinct DomainLocal method.
     */
    public static final FieldValueGetter<DomainLocal,FtpLocal> FTPMASTER_VALUE_GETTER = new FieldValueGetter<DomainLocal, FtpLocal>() {
        @Override
        public FtpLocal getValue(DomainLocal object) {
            return object.getFtpMaster();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> FTPMASTERID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getFtpMasterId();
        }
    };

    public static final FieldValueGetter<DomainLocal,FtpLocal> FTPBACKUP_VALUE_GETTER = new FieldValueGetter<DomainLocal, FtpLocal>() {
        @Override
        public FtpLocal getValue(DomainLocal object) {
            return object.getFtpBackup();
        }
    };

    /**
     * Reads getFtpBackupId independently of getFtpBackup, so the key is available to a consumer
     * even when it has no use for the FtpLocal object.
     */
    public static final FieldValueGetter<DomainLocal,Long> FTPBACKUPID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getFtpBackupId();
        }
    };

    public static final FieldValueGetter<DomainLocal,Boolean> ONLYNIGHTRECORDINGSUPLOAD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Boolean>() {
        @Override
        public Boolean getValue(DomainLocal object) {
            return !object.isOnlyNightRecordingsUpload();
        }
    };

    /**
     * Despite the Id in its name, this returns a String rather than the Long used by the key
     * getters around it.
     */
    public static final FieldValueGetter<DomainLocal,String> AGENTFROMID_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getAgentFromId();
        }
    };

    /**
     * The report FTP hostname and username are Strings passed through unchanged. They are separate
     * from the FtpLocal master and backup references above.
     */
    public static final FieldValueGetter<DomainLocal,String> REPORTFTPHOSTNAME_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getReportFtpHostname();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> REPORTFTPUSERNAME_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getReportFtpUsername();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> REPORTFTPPASSWORD_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getReportFtpPassword();
        }
    };

    /**
     * The retention period and trash retention period are Integers. The attachment-specific pair
     * appears further down under its own accessors.
     */
    public static final FieldValueGetter<DomainLocal,Integer> RETENTIONPERIOD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getRetentionPeriod();
        }
    };

    public static final FieldValueGetter<DomainLocal,Integer> TRASHRETENTIONPERIOD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getTrashRetentionPeriod();
        }
    };

    /**
     * The legal hold effective and expiration values are carried as Long rather than date objects.
     * Formatting them and checking that one precedes the other are left to the consumer.
     */
    public static final FieldValueGetter<DomainLocal,Long> LEGALHOLDEFFECTIVEDATE_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getLegalHoldEffectiveDate();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> LEGALHOLDEXPIRATIONDATE_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getLegalHoldExpirationDate();
        }
    };

    /**
     * Returns text channel data retention as a Long, unlike the Integer retention periods above.
     * Callers should not assume the retention getters share a type.
     */
    public static final FieldValueGetter<DomainLocal,Long> TEXTCHANNELDATARETENTION_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getTextChannelDataRetention();
        }
    };

    /**
     * The Collection getters use the raw Collection type, so element types are not checked at
     * compile time and consumers must cast elements. This getter returns the collection
     * DomainLocal gives back and makes no copy of it.
     */
    public static final FieldValueGetter<DomainLocal,Collection> DOMAINWSLIMITS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Collection>() {
        @Override
        public Collection getValue(DomainLocal object) {
            return object.getDomainWSLimits();
        }
    };

    /**
     * Route sets come back through the same raw Collection pattern. An empty collection is passed
     * through as is and not turned into null.
     */
    public static final FieldValueGetter<DomainLocal,Collection> ROUTESETS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Collection>() {
        @Override
        public Collection getValue(DomainLocal object) {
            return object.getRouteSets();
        }
    };

    /**
     * DOMAINNASES_VALUE_GETTER and DOMAINNASADDLS_VALUE_GETTER read two distinct collection
     * accessors, and neither getter merges or filters their contents.
     */
    public static final FieldValueGetter<DomainLocal,Collection> DOMAINNASES_VALUE_GETTER = new FieldValueGetter<DomainLocal, Collection>() {
        @Override
        public Collection getValue(DomainLocal object) {
            return object.getDomainNases();
        }
    };

    public static final FieldValueGetter<DomainLocal,Collection> DOMAINNASADDLS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Collection>() {
        @Override
        public Collection getValue(DomainLocal object) {
            return object.getDomainNasAddls();
        }
    };

    /**
     * The NASLocal getters pair a plain reference with a BackupDataCenter one for recordings,
     * prompts, resources and attachments. None of them has an Id counterpart in this class.
     */
    public static final FieldValueGetter<DomainLocal,NASLocal> RECORDINGSNAS_VALUE_GETTER = new FieldValueGetter<DomainLocal, NASLocal>() {
        @Override
        public NASLocal getValue(DomainLocal object) {
            return object.getRecordingsNas();
        }
    };

    public static final FieldValueGetter<DomainLocal,NASLocal> BACKUPDATACENTERRECORDINGSNAS_VALUE_GETTER = new FieldValueGetter<DomainLocal, NASLocal>() {
        @Override
        public NASLocal getValue(DomainLocal object) {
            return object.getBackupDataCenterRecordingsNas();
        }
    };

    public static final FieldValueGetter<DomainLocal,NASLocal> PROMPTSNAS_VALUE_GETTER = new FieldValueGetter<DomainLocal, NASLocal>() {
        @Override
        public NASLocal getValue(DomainLocal object) {
            return object.getPromptsNas();
        }
    };

    public static final FieldValueGetter<DomainLocal,NASLocal> BACKUPDATACENTERPROMPTSNAS_VALUE_GETTER = new FieldValueGetter<DomainLocal, NASLocal>() {
        @Override
        public NASLocal getValue(DomainLocal object) {
            return object.getBackupDataCenterPromptsNas();
        }
    };

    public static final FieldValueGetter<DomainLocal,NASLocal> RESOURCESNAS_VALUE_GETTER = new FieldValueGetter<DomainLocal, NASLocal>() {
        @Override
        public NASLocal getValue(DomainLocal object) {
            return object.getResourcesNas();
        }
    };

    public static final FieldValueGetter<DomainLocal,NASLocal> BACKUPDATACENTERRESOURCESNAS_VALUE_GETTER = new FieldValueGetter<DomainLocal, NASLocal>() {
        @Override
        public NASLocal getValue(DomainLocal object) {
            return object.getBackupDataCenterResourcesNas();
        }
    };

    /**
     * The attachments pair lists its backup getter first. This changes nothing at runtime, because
     * each constant is looked up by name.
     */
    public static final FieldValueGetter<DomainLocal,NASLocal> BACKUPDATACENTERATTACHMENTSNAS_VALUE_GETTER = new FieldValueGetter<DomainLocal, NASLocal>() {
        @Override
        public NASLocal getValue(DomainLocal object) {
            return object.getBackupDataCenterAttachmentsNas();
        }
    };

    public static final FieldValueGetter<DomainLocal,NASLocal> ATTACHMENTSNAS_VALUE_GETTER = new FieldValueGetter<DomainLocal, NASLocal>() {
        @Override
        public NASLocal getValue(DomainLocal object) {
            return object.getAttachmentsNas();
        }
    };

    /**
     * Attachment retention periods are Integers read from accessors separate from
     * RETENTIONPERIOD_VALUE_GETTER and TRASHRETENTIONPERIOD_VALUE_GETTER.
     */
    public static final FieldValueGetter<DomainLocal,Integer> ATTACHMENTSRETENTIONPERIOD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getAttachmentsRetentionPeriod();
        }
    };

    public static final FieldValueGetter<DomainLocal,Integer> ATTACHMENTSTRASHRETENTIONPERIOD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getAttachmentsTrashRetentionPeriod();
        }
    };

    /**
     * GeoDatasetLocal object and key pair. As with the other pairs, the Id getter reads
     * getGeoDatasetId and does not derive the key from the object.
     */
    public static final FieldValueGetter<DomainLocal,GeoDatasetLocal> GEODATASET_VALUE_GETTER = new FieldValueGetter<DomainLocal, GeoDatasetLocal>() {
        @Override
        public GeoDatasetLocal getValue(DomainLocal object) {
            return object.getGeoDataset();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> GEODATASETID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getGeoDatasetId();
        }
    };

    /**
     * The NiceCti host and its backup are plain Strings. Nothing here chooses between them when
     * one is empty.
     */
    public static final FieldValueGetter<DomainLocal,String> NICECTIHOST_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getNiceCtiHost();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> BACKUPNICECTIHOST_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getBackupNiceCtiHost();
        }
    };

    /**
     * Declared with the Boolean wrapper type, so the value reaches consumers as an object.
     * Unboxing it to boolean at the call site would throw NullPointerException on a null.
     */
    public static final FieldValueGetter<DomainLocal,Boolean> QUESTCANTCONTAINPWD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Boolean>() {
        @Override
        public Boolean getValue(DomainLocal object) {
            return object.getQuestCantContainPwd();
        }
    };

    public static final FieldValueGetter<DomainLocal,Boolean> CANRESETPASSWORD_VALUE_GETTER = new FieldValueGetter<DomainLocal, Boolean>() {
        @Override
        public Boolean getValue(DomainLocal object) {
            return object.getCanResetPassword();
        }
    };

    /**
     * USEDEFAULTOTG_VALUE_GETTER is a Boolean while the Otg getters after it return Strings. This
     * getter does not tie the two together.
     */
    public static final FieldValueGetter<DomainLocal,Boolean> USEDEFAULTOTG_VALUE_GETTER = new FieldValueGetter<DomainLocal, Boolean>() {
        @Override
        public Boolean getValue(DomainLocal object) {
            return object.getUseDefaultOtg();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> VOICESTREAMOTG_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getVoiceStreamOtg();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> THIRDPARTYOTG_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getThirdPartyOtg();
        }
    };

    /**
     * Returns the SipRec Otg name as a String, read separately from the voice stream and third
     * party Otg values.
     */
    public static final FieldValueGetter<DomainLocal,String> SIPRECOTGNAME_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getSipRecOtgName();
        }
    };

    /**
     * Returns the client logging level as an Integer. Nothing here maps it to a logging framework
     * level.
     */
    public static final FieldValueGetter<DomainLocal,Integer> CLIENTLOGGINGLEVEL_VALUE_GETTER = new FieldValueGetter<DomainLocal, Integer>() {
        @Override
        public Integer getValue(DomainLocal object) {
            return object.getClientLoggingLevel();
        }
    };

    /**
     * CloudEnvLocal object and key pair, each read from its own DomainLocal method.
     */
    public static final FieldValueGetter<DomainLocal,CloudEnvLocal> CLOUDENV_VALUE_GETTER = new FieldValueGetter<DomainLocal, CloudEnvLocal>() {
        @Override
        public CloudEnvLocal getValue(DomainLocal object) {
            return object.getCloudEnv();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> CLOUDENVID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getCloudEnvId();
        }
    };

    /**
     * File replications use the raw Collection type, like the other collection getters, with no
     * element type and no copy.
     */
    public static final FieldValueGetter<DomainLocal,Collection> FILEREPLICATIONS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Collection>() {
        @Override
        public Collection getValue(DomainLocal object) {
            return object.getFileReplications();
        }
    };

    /**
     * Notes and retention comments are free text Strings. Nothing here truncates or escapes them
     * before a consumer uses them.
     */
    public static final FieldValueGetter<DomainLocal,String> NOTES_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getNotes();
        }
    };

    public static final FieldValueGetter<DomainLocal,String> RETENTIONCOMMENTS_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getRetentionComments();
        }
    };

    /**
     * This is the first of three HeartbeatConfigLocal getters, for admin, agent and supervisor.
     * Each reads its own accessor, and none has a key getter in this class.
     */
    public static final FieldValueGetter<DomainLocal,HeartbeatConfigLocal> ADMINHEARTBEATCONFIG_VALUE_GETTER = new FieldValueGetter<DomainLocal, HeartbeatConfigLocal>() {
        @Override
        public HeartbeatConfigLocal getValue(DomainLocal object) {
            return object.getAdminHeartbeatConfig();
        }
    };

    public static final FieldValueGetter<DomainLocal,HeartbeatConfigLocal> AGENTHEARTBEATCONFIG_VALUE_GETTER = new FieldValueGetter<DomainLocal, HeartbeatConfigLocal>() {
        @Override
        public HeartbeatConfigLocal getValue(DomainLocal object) {
            return object.getAgentHeartbeatConfig();
        }
    };

    public static final FieldValueGetter<DomainLocal,HeartbeatConfigLocal> SUPERVISORHEARTBEATCONFIG_VALUE_GETTER = new FieldValueGetter<DomainLocal, HeartbeatConfigLocal>() {
        @Override
        public HeartbeatConfigLocal getValue(DomainLocal object) {
            return object.getSupervisorHeartbeatConfig();
        }
    };

    /**
     * Reads getNases, a different accessor from getDomainNases, so the two collections may hold
     * different contents.
     */
    public static final FieldValueGetter<DomainLocal,Collection> NASES_VALUE_GETTER = new FieldValueGetter<DomainLocal, Collection>() {
        @Override
        public Collection getValue(DomainLocal object) {
            return object.getNases();
        }
    };

    /**
     * Returns the Verint URL as a String. The VerintEnvLocal object and its key come from the two
     * getters that follow.
     */
    public static final FieldValueGetter<DomainLocal,String> VERINTURL_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getVerintURL();
        }
    };

    public static final FieldValueGetter<DomainLocal,VerintEnvLocal> VERINTENV_VALUE_GETTER = new FieldValueGetter<DomainLocal, VerintEnvLocal>() {
        @Override
        public VerintEnvLocal getValue(DomainLocal object) {
            return object.getVerintEnv();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> VERINTENVID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getVerintEnvId();
        }
    };

    /**
     * RisPairLocal object and key pair. This is separate from the String Ris addresses in the Wfm
     * group.
     */
    public static final FieldValueGetter<DomainLocal,RisPairLocal> RISPAIR_VALUE_GETTER = new FieldValueGetter<DomainLocal, RisPairLocal>() {
        @Override
        public RisPairLocal getValue(DomainLocal object) {
            return object.getRisPair();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> RISPAIRID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getRisPairId();
        }
    };

    /**
     * The transcript API getters give an object and a key for each of the Pdc and Bdc variants,
     * four getters in all, each reading its own method.
     */
    public static final FieldValueGetter<DomainLocal,TranscriptApiLocal> PDCTRANSCRIPTAPI_VALUE_GETTER = new FieldValueGetter<DomainLocal, TranscriptApiLocal>() {
        @Override
        public TranscriptApiLocal getValue(DomainLocal object) {
            return object.getPdcTranscriptApi();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> PDCTRANSCRIPTAPIID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getPdcTranscriptApiId();
        }
    };

    public static final FieldValueGetter<DomainLocal,TranscriptApiLocal> BDCTRANSCRIPTAPI_VALUE_GETTER = new FieldValueGetter<DomainLocal, TranscriptApiLocal>() {
        @Override
        public TranscriptApiLocal getValue(DomainLocal object) {
            return object.getBdcTranscriptApi();
        }
    };

    public static final FieldValueGetter<DomainLocal,Long> BDCTRANSCRIPTAPIID_VALUE_GETTER = new FieldValueGetter<DomainLocal, Long>() {
        @Override
        public Long getValue(DomainLocal object) {
            return object.getBdcTranscriptApiId();
        }
    };

    /**
     * Declared as Byte, so a non-null value lies in the range -128 to 127. What each value stands
     * for is not defined in this class.
     */
    public static final FieldValueGetter<DomainLocal,Byte> VERINTFIRSTDAYOFWEEK_VALUE_GETTER = new FieldValueGetter<DomainLocal, Byte>() {
        @Override
        public Byte getValue(DomainLocal object) {
            return object.getVerintFirstDayOfWeek();
        }
    };

    /**
     * Returns the AsiSpool value as a String, unchanged.
     */
    public static final FieldValueGetter<DomainLocal,String> ASISPOOL_VALUE_GETTER = new FieldValueGetter<DomainLocal, String>() {
        @Override
        public String getValue(DomainLocal object) {
            return object.getAsiSpool();
        }
    };

    /**
     * RISCHOICE_VALUE_GETTER is another Byte getter, returned as it is. It is not checked against
     * the Ris pair or addresses.
     */
    public static final FieldValueGetter<DomainLocal,Byte> RISCHOICE_VALUE_GETTER = new FieldValueGetter<DomainLocal, Byte>() {
        @Override
        public Byte getValue(DomainLocal object) {
            return object.getRisChoice();
        }
    };

    /**
     * This Collection is separate from the single Integer value in RETENTIONPERIOD_VALUE_GETTER.
     * The two are not reconciled here.
     */
    public static final FieldValueGetter<DomainLocal,Collection> RETENTIONPERIODS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Collection>() {
        @Override
        public Collection getValue(DomainLocal object) {
            return object.getRetentionPeriods();
        }
    };

    public static final FieldValueGetter<DomainLocal,Collection> PURGESCHEDULES_VALUE_GETTER = new FieldValueGetter<DomainLocal, Collection>() {
        @Override
        public Collection getValue(DomainLocal object) {
            return object.getPurgeSchedules();
        }
    };

    /**
     * Migration batch domains come back as a raw Collection. The most recent active batch is read
     * separately by the next getter as a single MigrationBatchLocal.
     */
    public static final FieldValueGetter<DomainLocal,Collection> MIGRATIONBATCHDOMAINS_VALUE_GETTER = new FieldValueGetter<DomainLocal, Collection>() {
        @Override
        public Collection getValue(DomainLocal object) {
            return object.getMigrationBatchDomains();
        }
    };

    public static final FieldValueGetter<DomainLocal,MigrationBatchLocal> LASTACTIVEMIGRATIONBATCH_VALUE_GETTER = new FieldValueGetter<DomainLocal, MigrationBatchLocal>() {
        @Override
        public MigrationBatchLocal getValue(DomainLocal object) {
            return object.getLastActiveMigrationBatch();
        }
    };

    /**
     * The Phoenix migration state is a Byte, limited to -128 to 127 when not null. It is read
     * independently of the migration batch getters.
     */
    public static final FieldValueGetter<DomainLocal,Byte> PHOENIXMIGRATIONSTATE_VALUE_GETTER = new FieldValueGetter<DomainLocal, Byte>() {
        @Override
        public Byte getValue(DomainLocal object) {
            return object.getPhoenixMigrationState();
        }
    };

    /**
     * Combines the id and name getters into one IdNameExtractor, so code that needs both a key and
     * a label for a domain gets them from one object. Both methods delegate to the shared getters
     * rather than to DomainLocal directly, so they always match those constants.
     */
    public static IdNameExtractor<DomainLocal,Long> ID_NAME_EXTRACTOR = new IdNameExtractor<DomainLocal, Long>() {

    	// Delegates to ID_VALUE_GETTER, so a null DomainLocal fails there with
    	// NullPointerException.
    	public Long getId(DomainLocal object) {
    		return ID_VALUE_GETTER.getValue(object);
    	}

    	// Delegates to NAME_VALUE_GETTER. For example, a domain whose getName returns "acme"
    	// yields "acme" here.
    	public String getName(DomainLocal object) {
    		return NAME_VALUE_GETTER.getValue(object);
    	}
    };

}
