/*
 * Container-managed persistence entity bean for one domain. The container implements the abstract
 * accessors as stored fields and relations, and the concrete methods work out values from them.
 * Most lookups go through the partition relation: database, data source, customer info and domain
 * settings all come from the partition or its id, and ejbRemove uses that id to delete the
 * domain's records from the per-partition stores. Creation runs ejbCreate to assign the id and
 * defaults, then ejbPostCreate to attach the partition. Home methods build EJB-QL text with
 * positional parameters, run it through the abstract ejbSelect methods, and wrap any
 * FinderException in EJBException.
 */
package com.syratec.inf.ejb;

import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.DomainSettingsUtil;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.filerepl.ReplicationData;
import com.syratec.filerepl.interfaces.NASFileReplicationLocal;
import com.syratec.freedom.ClientLogLevel;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.inf.cleanup.DomainCleanupSettings;
import com.syratec.inf.interfaces.CloudEnvLocal;
import com.syratec.inf.interfaces.DataRetentionType;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainKeyValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainNASLocal;
import com.syratec.inf.interfaces.DomainNasAddlLocal;
import com.syratec.inf.interfaces.DomainPurgeScheduleLocal;
import com.syratec.inf.interfaces.DomainRetentionPeriodLocal;
import com.syratec.inf.interfaces.DomainSAMLLocal;
import com.syratec.inf.interfaces.DomainTypeLocal;
import com.syratec.inf.interfaces.DomainWSLimitLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.FtpLocal;
import com.syratec.inf.interfaces.FtpScheduleLocal;
import com.syratec.inf.interfaces.GeoDatasetLocal;
import com.syratec.inf.interfaces.HeartbeatConfigLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.LoggingProjectLocal;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PurgeScheduleType;
import com.syratec.inf.interfaces.RisChoice;
import com.syratec.inf.interfaces.RisPairLocal;
import com.syratec.inf.interfaces.RouteSetLocal;
import com.syratec.inf.interfaces.TranscriptApiLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.VerintEnvLocal;
import com.syratec.logging.flags.DomainFlagsInfo;
import com.syratec.logging.flags.VerintWfmFlagsInfo;
import com.syratec.ql.FlagsCriteria;
import com.syratec.ql.QLBuilder;
import com.syratec.ql.QLUtils;
import com.syratec.sat.AdvancedSearch;
import com.syratec.sat.WfmQueueTypeSupplier;
import com.syratec.sat.WinTimeZonesSupplier;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.XMLConfig;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * Domain EJB Entity Bean.
 */
public abstract class DomainBean implements EntityBean {
    /**
     * Default written into the text channel retention field by both ejbCreate overloads.
     */
    public static final long DEF_TEXT_CHANNEL_DATA_RETENTION = 730L;
    private static final String RCSID =
        "$Id: //releases/9.5/mainframe/zion/source/java/com/syratec/inf/ejb/DomainBean.java#6 $";
    /**
     * Shared logger. isBdcConfigured and isEnabled log configuration errors with it, and
     * ejbHomeGetDomainSuggestions traces its generated query through it.
     */
    private static final Logger log = Logger.getLogger(DomainBean.class);

    /**
     * Set by the container through setEntityContext and cleared by unsetEntityContext.
     * setMainFtpSchedule and getCurrentDomainHost need it for this bean's own local reference, and
     * the error logs read its primary key, so those methods only work while the bean is bound to a
     * context.
     */
    private EntityContext context;

    //
    // PK
    /**
     * @ejb.interface-method
     */
    public abstract Long getId();

    /**
     * Primary key setter. The first ejbCreate fills it from IdFactory; the second takes the
     * caller's id as given.
     */
    public abstract void setId(Long id);

    //
    // optimistic concurrency support
    //
    /**
     * @ejb.interface-method
     */
    public abstract String getEntityVersion();

    /**
     * No method in this class writes the version string; it is changed only through this setter
     * from outside.
     */
    public abstract void setEntityVersion(String v);

    /**
     * @ejb.interface-method
     */
    public String getSoftwareVersion() {
        // Goes through getCurrentDomainHost, not the stored domainHost field, so the version
        // follows whichever host the HA status reports. A null host or provider on the way throws
        // NullPointerException.
        return getCurrentDomainHost().getHost().getProvider().getSoftwareVersion();
    }

    //
    // name
    /**
     * @ejb.interface-method
     * @ejb.transaction type="Supports"
     */
    public abstract String getName();

    /**
     * Set in ejbCreate. str4Log reads it, and the suggestion query matches against it.
     */
    public abstract void setName(String name);

    //
    // cnam
    @AdvancedSearch.Name("CNAM")
    public abstract String getCnam();

    public abstract void setCnam(String cnam);

    //
    // domain flags
    @AdvancedSearch.LongFlags(value = DomainFlagsInfo.class)
    public abstract long getFlags();

    /**
     * Long bitmask handled through FlagsUtil. ejbCreate sets bit 51 and, when cleanup is enabled,
     * bit 54. isEnabled tests bit 17, isPCODomain tests bit 27 and canUseDifferentSoftphones tests
     * bit 34.
     */
    public abstract void setFlags(long flags);

    //
    // domain type
    public abstract DomainTypeLocal getDomainType();

    /**
     * Domain type relation. No concrete method in this class reads it.
     */
    public abstract void setDomainType(DomainTypeLocal domainType);

    //
    // partition
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Account")
    public abstract PartitionLocal getPartition();

    /**
     * Among this class's methods, only ejbPostCreate sets the partition. DB and data source info,
     * customer info, settings, enabled state and removal all depend on it.
     */
    public abstract void setPartition(PartitionLocal partition);

    @AdvancedSearch.Name("Logging Project")
    public abstract LoggingProjectLocal getLoggingProject();

    /**
     * The logging project also has the read-only id accessor below, which has no setter.
     */
    public abstract void setLoggingProject(LoggingProjectLocal loggingProject);

    /**
     * Id-only view of the logging project relation; it changes only through setLoggingProject.
     */
    public abstract Long getLoggingProjectId();

    //
    // farms
    // Freedom
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Freedom Farm")
    public abstract FarmLocal getFarm();

    /**
     * @ejb.interface-method
     */
    public abstract void setFarm(FarmLocal farm);

    /**
     * Id-only view of the Freedom farm relation; there is no setter for it.
     */
    @AdvancedSearch.Name("Freedom Farm Id")
    public abstract Long getFarmId();

    // CAV NVOIP
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("NVOIP Farm")
    public abstract FarmLocal getPdcNvoipFarm();

    /**
     * @ejb.interface-method
     */
    public abstract void setPdcNvoipFarm(FarmLocal nvoipFarm);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("BDC NVOIP Farm")
    public abstract FarmLocal getBdcNvoipFarm();

    /**
     * @ejb.interface-method
     */
    public abstract void setBdcNvoipFarm(FarmLocal nvoipFarm);

    // TXT
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Text Farm")
    public abstract FarmLocal getPdcTextFarm();

    /**
     * @ejb.interface-method
     */
    public abstract void setPdcTextFarm(FarmLocal textFarm);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("BDC Text Farm")
    public abstract FarmLocal getBdcTextFarm();

    /**
     * @ejb.interface-method
     */
    public abstract void setBdcTextFarm(FarmLocal textFarm);

    //
    // WS dedicated server
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("PDC WS Dedicated Server")
    public abstract HostLocal getPdcWsDedicatedServer();

    /**
     * @ejb.interface-method
     */
    public abstract void setPdcWsDedicatedServer(HostLocal pdcWsDedicatedServer);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("BDC WS Dedicated Server")
    public abstract HostLocal getBdcWsDedicatedServer();

    /**
     * @ejb.interface-method
     */
    public abstract void setBdcWsDedicatedServer(HostLocal bdcWsDedicatedServer);

    /**
     * @ejb.transaction type="Supports"
     */
    @AdvancedSearch.Ignore
    public abstract UserMainLocal getUser();

    /**
     * Single user relation. The users collection below is a separate relation.
     */
    public abstract void setUser(UserMainLocal user);

    //
    // Domain's UserMain objects.
    //
    public abstract Collection<UserMainLocal> getUsers();

    /**
     * Collection of the domain's UserMain entities, kept apart from the single user relation
     * above.
     */
    public abstract void setUsers(Collection<UserMainLocal> p);

    //
    // Domain Host (Master Domain Host)
    //
    @AdvancedSearch.Name("Core Host")
    public abstract DomainHostLocal getDomainHost();

    /**
     * Primary core host as stored. getSoftwareVersion does not read it and asks
     * getCurrentDomainHost instead.
     */
    public abstract void setDomainHost(DomainHostLocal domainHost);

    /**
     * Id-only view of the primary core host relation, searchable on its own.
     */
    @AdvancedSearch.Name("Core Host Id")
    public abstract Long getDomainHostId();

    @AdvancedSearch.Name("BDC Core Host")
    public abstract DomainHostLocal getBackupDCDomainHost();

    /**
     * Backup core host. isBdcConfigured reports false while it is null.
     */
    public abstract void setBackupDCDomainHost(DomainHostLocal backupDCDomainHost);

    /**
     * Id-only view of the backup core host relation.
     */
    @AdvancedSearch.Name("BDC Core Host Id")
    public abstract Long getBackupDCDomainHostId();

    //
    // Telephony Host
    //
    /**
     * @ejb.interface-method
     */
    public abstract DomainHostLocal getTelephonyHost();

    /**
     * Primary telephony host. Nothing in this class checks it, unlike its backup counterpart.
     */
    public abstract void setTelephonyHost(DomainHostLocal telephonyHost);

    @AdvancedSearch.Name("BDC Telephony Host")
    public abstract DomainHostLocal getBackupDCTelephonyHost();

    /**
     * Backup telephony host, which isBdcConfigured also requires to be non-null.
     */
    public abstract void setBackupDCTelephonyHost(DomainHostLocal backupDCTelephonyHost);

    //
    // Hold audio file
    //
    /**
     * @ejb.interface-method
     * @ejb.transaction type="Supports"
     */
    public abstract String getHoldMusic();

    /**
     * @ejb.interface-method
     */
    public abstract void setHoldMusic(String holdMusic);

    //
    // Backup message
    //
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Abandon Message")
    public abstract String getBackupMsg();

    /**
     * Setter for the text that search shows under the label Abandon Message.
     */
    public abstract void setBackupMsg(String msg);

    //
    // WFM Address
    // TODO : nice specific fields
    //
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("NICE WFM Address")
    public abstract String getWFMAddress();

    /**
     * @ejb.interface-method
     */
    public abstract void setWFMAddress(String WFMAddress);

    //
    // Verint IVR
    //
    @AdvancedSearch.Name("Verint Primary RIS Address")
    public abstract String getWfmPrimaryRisAddress();

    /**
     * Primary Verint RIS address, paired with the secondary address below.
     */
    public abstract void setWfmPrimaryRisAddress(String primaryRisAddress);

    @AdvancedSearch.Name("Verint Secondary RIS Address")
    public abstract String getWfmSecondaryRisAddress();

    public abstract void setWfmSecondaryRisAddress(String secondaryRisAddress);

    @AdvancedSearch.Name("Verint EM Address")
    public abstract String getWfmEmAddress();

    public abstract void setWfmEmAddress(String emAddress);

    @AdvancedSearch.Name("Verint WFO Code")
    public abstract String getWfmVerintCode();

    public abstract void setWfmVerintCode(String verintCode);

    /**
     * Verint bitmask whose bits search describes through VerintWfmFlagsInfo.
     */
    @AdvancedSearch.Name("Flags - Verint WFO")
    @AdvancedSearch.LongFlags(value = VerintWfmFlagsInfo.class)
    public abstract long getWfmVerintFlags();

    public abstract void setWfmVerintFlags(long wfmVerintFlags);

    /**
     * Search offers queue type values from WfmQueueTypeSupplier rather than free input.
     */
    @AdvancedSearch.Name("Verint WFM Queue Type")
    @AdvancedSearch.PredefinedList(value = WfmQueueTypeSupplier.class)
    public abstract Integer getWfmQueueType();

    /**
     * Boxed Integer, so the queue type can be null, unlike the primitive period fields that
     * follow.
     */
    public abstract void setWfmQueueType(Integer wfmQueueType);

    @AdvancedSearch.Name("Verint WFM Outbound Statistics Period")
    public abstract int getWfmOutboundStatsPeriod();

    /**
     * Primitive int. A missing stored value cannot be told apart from zero here.
     */
    public abstract void setWfmOutboundStatsPeriod(int wfm_outbound_stats_period);

    @AdvancedSearch.Name("Verint WFM Inbound Statistics Period")
    public abstract int getWfmInboundStatsPeriod();

    public abstract void setWfmInboundStatsPeriod(int wfm_inbound_stats_period);

    @AdvancedSearch.Name("Verint WFM Agent State Period")
    public abstract int getWfmAgentStatePeriod();

    public abstract void setWfmAgentStatePeriod(int wfm_agentstate_period);

    @AdvancedSearch.Name("Verint WFM List Statistics Period")
    public abstract int getWfmListStatsPeriod();

    public abstract void setWfmListStatsPeriod(int wfm_list_stats_period);

    /**
     * Interval for full supervisor statistics updates, kept with the Verint period settings.
     */
    @AdvancedSearch.Name("Supervisor Stats Full Update Interval Minutes")
    public abstract int getSupervisorStatsFullUpdateIntervalMinutes();

    public abstract void setSupervisorStatsFullUpdateIntervalMinutes(int supervisorStatsFullUpdateIntervalMinutes);

    @AdvancedSearch.Name("Verint WFM Report User Id")
    public abstract Long getWfmVerintReportUserId();

    /**
     * Boxed Long, so the report user id can be null.
     */
    public abstract void setWfmVerintReportUserId(Long verintReportUserId);

    /**
     * Search offers Windows time zone names from WinTimeZonesSupplier, while ejbCreate stores
     * "America/Los_Angeles" as the default.
     */
    @AdvancedSearch.Name("Verint WFM Timezone")
    @AdvancedSearch.PredefinedList(value = WinTimeZonesSupplier.class)
    public abstract String getWfmVerintTimezone();

    public abstract void setWfmVerintTimezone(String wfm_verint_timezone);

    @AdvancedSearch.Name("Verint WFM Shift Start Time")
    public abstract int getWfmVerintShiftStartTime();

    /**
     * Shift start time as a primitive int.
     */
    public abstract void setWfmVerintShiftStartTime(int shiftStartTime);

    @AdvancedSearch.Name("Inbound Stats (CSI) for Email by Skill")
    public abstract Integer getWfmMultichannelEmailBySkillInboundStats();

    /**
     * The four multichannel inbound stats fields are boxed Integers and may be null.
     */
    public abstract void setWfmMultichannelEmailBySkillInboundStats(Integer verintWfmEmailBySkillInboundStats);

    @AdvancedSearch.Name("Inbound Stats (CSI) for Email by Campaign")
    public abstract Integer getWfmMultichannelEmailByCampaignInboundStats();

    public abstract void setWfmMultichannelEmailByCampaignInboundStats(Integer verintWfmEmailByCampaignInboundStats);

    @AdvancedSearch.Name("Inbound Stats (CSI) for Chat by Skill")
    public abstract Integer getWfmMultichannelChatBySkillInboundStats();

    public abstract void setWfmMultichannelChatBySkillInboundStats(Integer verintWfmChatBySkillInboundStats);

    @AdvancedSearch.Name("Inbound Stats (CSI) for Chat by Campaign")
    public abstract Integer getWfmMultichannelChatByCampaignInboundStats();

    public abstract void setWfmMultichannelChatByCampaignInboundStats(Integer verintWfmChatByCampaignInboundStats);

    //
    // Billing URL
    //
    /**
     * @ejb.interface-method
     * @ejb.transaction type="Supports"
     */
    public abstract String getBillingURL();

    /**
     * @ejb.interface-method
     */
    public abstract void setBillingURL(String hostname);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("SoCoCare URL")
    public abstract String getSoCoCareURL();

    /**
     * @ejb.interface-method
     */
    public abstract void setSoCoCareURL(String hostname);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("BDC SoCoCare URL")
    public abstract String getBackupDataCenterSoCoCareURL();

    /**
     * @ejb.interface-method
     */
    public abstract void setBackupDataCenterSoCoCareURL(String backupDataCenterSoCoCareURL);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("SoCoCare Reports URL")
    public abstract String getSoCoCareReportsURL();

    /**
     * @ejb.interface-method
     */
    public abstract void setSoCoCareReportsURL(String sococareReportsURL);

    /**
     * @ejb.interface-method
     */
    public abstract String getSocketType();

    /**
     * @ejb.interface-method
     */
    public abstract void setSocketType(String socketType);

    //
    // FTP information
    //
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("FTP Host")
    public abstract FtpLocal getFtpMaster();

    /**
     * @ejb.interface-method
     */
    public abstract void setFtpMaster(FtpLocal ftpMaster);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("FTP Host Id")
    public abstract Long getFtpMasterId();

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("BDC FTP Host")
    public abstract FtpLocal getFtpBackup();

    /**
     * @ejb.interface-method
     */
    public abstract void setFtpBackup(FtpLocal ftpBackup);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("BDC FTP Host Id")
    public abstract Long getFtpBackupId();

    /**
     * @ejb.interface-method
     */
    public abstract FtpScheduleLocal getFtpSchedule();

    /**
     * @ejb.interface-method
     */
    public abstract void setFtpSchedule(FtpScheduleLocal maincalseSchedule);

    /**
     * True only when a schedule entity exists, its text is not null and the text has no comma. The
     * two texts written by setOnlyNightRecordingsUpload show the split: "daily*10pm-6am" gives
     * true and "daily*6am-5am,5am-6am" gives false. Any other text without a comma also reads as
     * night-only, and a missing schedule or text gives false.
     */
    public boolean isOnlyNightRecordingsUpload() {
        FtpScheduleLocal schedule = getFtpSchedule();
        if (schedule != null) {
            String scheduleText = schedule.getSchedule();
            if (scheduleText != null) {
                return !scheduleText.contains(",");
            }
        }
        return false;
    }

    /**
     * @ejb.interface-method
     */
    public String getMainFtpSchedule() {
        FtpScheduleLocal schedule = getFtpSchedule();
        // Null when no schedule entity is linked. The text itself may also be null.
        return schedule != null ? schedule.getSchedule() : null;
    }

    /**
     * @ejb.interface-method
     */
    public void setOnlyNightRecordingsUpload(boolean onlyNight) {
        // isOnlyNightRecordingsUpload tells these two fixed texts apart only by the comma. Any new
        // text must keep the night-only one comma-free and the other one with a comma.
        setMainFtpSchedule(onlyNight ? "daily*10pm-6am" : "daily*6am-5am,5am-6am");
    }

    /**
     * @ejb.interface-method
     */
    public void setMainFtpSchedule(String scheduleText) {
        // Edits the linked schedule entity in place when there is one. Otherwise it creates a new
        // one owned by this domain and links it, so repeated calls reuse the same entity.
        try {
            FtpScheduleLocal ftpScheduleLocal = getFtpSchedule();
            if (ftpScheduleLocal != null) {
                ftpScheduleLocal.setSchedule(scheduleText);
            } else {
                // The new schedule is created with this bean's own local reference from the entity
                // context, so a bound context is required.
                ftpScheduleLocal =
                    LocalHomes
                        .getFtpScheduleHome(true)
                        .create((DomainLocal) context.getEJBLocalObject(),
                            scheduleText);
                // Linking the new entity makes getFtpSchedule and getMainFtpSchedule see it on
                // later calls.
                setFtpSchedule(ftpScheduleLocal);
            }
        } catch (CreateException e) {
            // CreateException is checked, so it is rethrown as the unchecked EJBException, which
            // the container handles as a system exception.
            throw new EJBException(e);
        }
    }

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("UCN ID")
    public abstract String getAgentFromId();

    /**
     * @ejb.interface-method
     */
    public abstract void setAgentFromId(String fromId);

    //
    // report FTP settings
    //
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Report FTP Host")
    public abstract String getReportFtpHostname();

    /**
     * @ejb.interface-method
     */
    public abstract void setReportFtpHostname(String hostname);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Report FTP User")
    public abstract String getReportFtpUsername();

    /**
     * @ejb.interface-method
     */
    public abstract void setReportFtpUsername(String username);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Report FTP Password")
    public abstract String getReportFtpPassword();

    /**
     * @ejb.interface-method
     */
    public abstract void setReportFtpPassword(String password);

    //
    // Data Retention
    //
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Recording Retention Period")
    public abstract Integer getRetentionPeriod();

    /**
     * @ejb.interface-method
     */
    public abstract void setRetentionPeriod(Integer retentionPeriod);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Deleted Recording Retention Period")
    public abstract Integer getTrashRetentionPeriod();

    /**
     * @ejb.interface-method
     */
    public abstract void setTrashRetentionPeriod(Integer trashRetentionPeriod);

    /**
     * @ejb.interface-method
     */
    public abstract Long getLegalHoldEffectiveDate();

    /**
     * @ejb.interface-method
     */
    public abstract void setLegalHoldEffectiveDate(Long legalHoldEffectiveDate);

    /**
     * @ejb.interface-method
     */
    public abstract Long getLegalHoldExpirationDate();

    /**
     * @ejb.interface-method
     */
    public abstract void setLegalHoldExpirationDate(Long legalHoldExpirationDate);

    /**
     * @ejb.interface-method
     */
    public abstract long getTextChannelDataRetention();

    /**
     * @ejb.interface-method
     */
    public abstract void setTextChannelDataRetention(long textChannelDataRetention);

    /**
     * @ejb.interface-method
     * @ejb.transaction type="Supports"
     */
    public abstract Collection<DomainWSLimitLocal> getDomainWSLimits();

    /**
     * Setter for the web service limits collection.
     */
    public abstract void setDomainWSLimits(Collection<DomainWSLimitLocal> c);

    /**
     * @ejb.interface-method
     */
    public abstract Collection<RouteSetLocal> getRouteSets();

    public abstract void setRouteSets(Collection<RouteSetLocal> p);

    //
    // NAS
    //
    /**
     * @ejb.interface-method
     */
    public abstract Collection<DomainNASLocal> getDomainNases();

    /**
     * Setter for the domain NAS link collection. getNases further down is a separate collection.
     */
    public abstract void setDomainNases(Collection<DomainNASLocal> p);

    /**
     * @ejb.interface-method
     */
    public abstract Collection<DomainNasAddlLocal> getDomainNasAddls();

    public abstract void setDomainNasAddls(Collection<DomainNasAddlLocal> p);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("NAS for Recordings")
    public abstract NASLocal getRecordingsNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setRecordingsNas(NASLocal recordingsNAS);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("BDC NAS for Recordings")
    public abstract NASLocal getBackupDataCenterRecordingsNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setBackupDataCenterRecordingsNas(NASLocal backupDataCenterRecordingsNAS);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("NAS for Prompts/Greetings")
    public abstract NASLocal getPromptsNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setPromptsNas(NASLocal promptsNAS);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("BDC NAS for Prompts/Greetings")
    public abstract NASLocal getBackupDataCenterPromptsNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setBackupDataCenterPromptsNas(NASLocal backupDataCenterPromptsNAS);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("NAS for Resources")
    public abstract NASLocal getResourcesNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setResourcesNas(NASLocal resourcesNAS);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("BDC NAS for Resources")
    public abstract NASLocal getBackupDataCenterResourcesNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setBackupDataCenterResourcesNas(NASLocal backupDataCenterResourcesNAS);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("BDC NAS for Attachments")
    public abstract NASLocal getBackupDataCenterAttachmentsNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setBackupDataCenterAttachmentsNas(NASLocal backupDataCenterAttachmentsNAS);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("NAS for Attachments")
    public abstract NASLocal getAttachmentsNas();

    /**
     * @ejb.interface-method
     */
    public abstract void setAttachmentsNas(NASLocal attachmentsNAS);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Attachments Retention Period")
    public abstract Integer getAttachmentsRetentionPeriod();

    /**
     * @ejb.interface-method
     */
    public abstract void setAttachmentsRetentionPeriod(Integer attachmentsRetentionPeriod);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Deleted Attachments Retention Period")
    public abstract Integer getAttachmentsTrashRetentionPeriod();

    /**
     * @ejb.interface-method
     */
    public abstract void setAttachmentsTrashRetentionPeriod(Integer attachmentsTrashRetentionPeriod);

    /**
     * @ejb.interface-method
     */
    public abstract GeoDatasetLocal getGeoDataset();

    /**
     * @ejb.interface-method
     */
    public abstract void setGeoDataset(GeoDatasetLocal geoDataset);

    /**
     * @ejb.interface-method
     */
    public abstract Long getGeoDatasetId();

    //
    // Nice CTI Server
    //
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("NICE CTI Recorder Host")
    public abstract String getNiceCtiHost();

    /**
     * @ejb.interface-method
     */
    public abstract void setNiceCtiHost(String niceCtiHost);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("NICE Backup CTI Recorder Host")
    public abstract String getBackupNiceCtiHost();

    /**
     * @ejb.interface-method
     */
    public abstract void setBackupNiceCtiHost(String backupNiceCtiHost);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Ignore
    public abstract boolean getQuestCantContainPwd();

    /**
     * @ejb.interface-method
     */
    public abstract void setQuestCantContainPwd(boolean cantContainPwd);

    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Ignore
    public abstract boolean getCanResetPassword();

    /**
     * @ejb.interface-method
     */
    public abstract void setCanResetPassword(boolean canResetPassword);

    /**
     * OTG settings. calcDefaultOtg reads the voice stream and third party values; this flag is not
     * read in this class.
     */
    public abstract boolean getUseDefaultOtg();

    public abstract void setUseDefaultOtg(boolean useDefaultOtg);

    public abstract String getVoiceStreamOtg();

    public abstract void setVoiceStreamOtg(String voiceStreamOtg);

    public abstract String getThirdPartyOtg();

    public abstract void setThirdPartyOtg(String thirdPartyOtg);

    public abstract String getSipRecOtgName();

    /**
     * SIP recorder OTG name. calcDefaultOtg does not use it.
     */
    public abstract void setSipRecOtgName(String recorderOtgName);

    /**
     * @ejb.interface-method
     */
    public String calcDefaultOtg() {
        // An unset voice stream OTG becomes six zeros, so that segment always has a value.
        String voiceStreamOtg = getVoiceStreamOtg() == null ? "000000" : getVoiceStreamOtg();

        // Joins "O_", the Verint segment, "_", the voice stream part, and "_" plus the third party
        // OTG only when that is set. For example, Verint parts "A1", "x", "B2", no voice stream
        // and third party "T9" give "O_VA1xB2_000000_T9". With no Verint environment and no third
        // party the result is "O_000000_000000".
        return "O_"
            + calcVerintOtg()
            + "_"
            + voiceStreamOtg
            + (getThirdPartyOtg() == null ? "" : "_" + getThirdPartyOtg());
    }

    /**
     * Builds the Verint segment from three inputs: the Verint environment OTG id, the RIS choice
     * character and the RIS pair OTG id.
     */
    private String calcVerintOtg() {
        String verintEnvOtg = getVerintEnv() == null ? null : getVerintEnv().getOtgId();
        String risPairOtg = getRisPair() == null ? null : getRisPair().getOtgId();
        // A RIS choice id with no matching RisChoice becomes null here and so leads to the
        // all-zero segment.
        RisChoice risChoice = RisChoice.getById(getRisChoice()).orElse(null);

        // All three parts must be present. If one is missing the segment is "000000"; otherwise it
        // is "V", the environment id, the choice character and the pair id. For example, "A1", 'x'
        // and "B2" give "VA1xB2".
        return (verintEnvOtg == null || risPairOtg == null || risChoice == null)
            ? "000000"
            : "V" + verintEnvOtg + risChoice.getOtgChar() + risPairOtg;
    }

    // logging
    public abstract Integer getClientLoggingLevel();

    public abstract void setClientLoggingLevel(Integer clientLoggingLevel);

    /**
     * Read-only key-value accessor; there is no setter for it.
     */
    public abstract DomainKeyValue getDomainKeyValue();

    /**
     * Delegates to the partition. A domain without a partition gets a FinderException naming its
     * id, not a null result.
     */
    public DBInfo getDBInfo() throws FinderException {
        PartitionLocal partLocal = getPartition();
        if (partLocal == null) {
            throw new FinderException("Partition not found for domain with ID "
                + getId());
        }
        return partLocal.getDBInfo();
    }

    /**
     * Same partition guard as getDBInfo, returning the partition's data source info.
     */
    public DSInfo getDSInfo() throws FinderException {
        PartitionLocal partLocal = getPartition();
        if (partLocal == null) {
            throw new FinderException("Partition not found for domain with ID "
                + getId());
        }
        return partLocal.getDSInfo();
    }

    /**
     * Same partition guard again, returning the partition's customer info.
     */
    public CustomerInfo getCustomerInfo() throws FinderException {
        PartitionLocal partLocal = getPartition();
        if (partLocal == null) {
            throw new FinderException("Partition not found for domain with ID "
                + getId());
        }
        return partLocal.getCustomerInfo();
    }

    /**
     * @ejb.interface-method
     */
    public boolean isBdcConfigured() {
        // Reports whether the backup data center is configured. Both backup hosts must be set and
        // the account profile must have a backup dial plan.
        try {
            // The && short-circuits, so the partition chain is read only when both backup hosts
            // are set.
            return getBackupDCDomainHost() != null
                && getBackupDCTelephonyHost() != null
                && getPartition().getAccount().getProfile().getBackupDCDialPlan() != null;
        } catch (NullPointerException e) {
            // A null partition, account or profile throws NullPointerException. It is caught here,
            // logged with the domain's primary key, and reported as not configured.
            log.error("Error in configuration of domain " + context.getPrimaryKey(), e);
            return false;
        }
    }

    /**
     * @ejb.interface-method
     */
    public DomainSettingsLocal getDomainSettings() {
        // A partition is required. Without one, getPartition() returns null and the call throws
        // before the try. The partition id chooses the settings home, and the search inside it
        // uses the domain id.
        Long partitionId = (Long) getPartition().getPrimaryKey();
        try {
            return DomainSettingsUtil.getLocalHome(partitionId).findByDomainId(getId());
        } catch (ObjectNotFoundException e) {
            // A missing settings record is rethrown as the unchecked EJBException.
            throw new EJBException(e);
        }
    }

    /**
     * @ejb.interface-method
     */
    public DomainConfig getDomainConfig() throws XMLConfig.XMLConfigException {
        // Loads the config from the settings entity. XMLConfigException from parsing goes to the
        // caller unchanged.
        return getDomainSettings().getDomainConfig();
    }

    //
    // Cloud Environment
    //
    @AdvancedSearch.Name("Cloud Environment")
    public abstract CloudEnvLocal getCloudEnv();

    /**
     * Id-only view of the cloud environment relation.
     */
    public abstract Long getCloudEnvId();

    public abstract void setCloudEnv(CloudEnvLocal cloudEnv);

    //
    // Bean methods
    //

    /**
     * @ejb.interface-method
     * @ejb.home-method
     */
    public abstract Collection<DomainLocal> ejbSelectDomainSuggestions(String s,
        Object[] o) throws FinderException;

    /**
     * Return a collection of candidate domains for autocomplete based on their
     * name, with at most {@code limit} results.
     *
     * @param providerId provider ID
     * @param domainName initial name of domain to find
     * @param limit maximum number of results
     * @return Collection of DomainLocal objects
     * @ejb.interface-method
     * @ejb.home-method
     */
    public Collection<DomainLocal> ejbHomeGetDomainSuggestions(long providerId, String domainName,
        int limit) {
        // Conditions are added in order, and their parameters fill the query's positional
        // placeholders in the same order.
        QLBuilder ql = new QLBuilder();
        // Keeps only domains whose primary core host's host belongs to the given provider.
        ql.addEqualsCondition("d.domainHost.host.provider.id", providerId);
        // The name match ignores case. Any wildcards come from the caller's text or from
        // QLBuilder.
        ql.addCaseInsensitiveLikeCondition("d.name", domainName);
        // Leaves out domains whose partition has bit 0 of flagsInternal set.
        ql.addFlagCondition("d.partition.flagsInternal",
            0,
            FlagsCriteria.FlagCriterion.OFF);

        // Builds a select on Domain aliased d, with the combined condition, ordered by d.name and
        // capped at limit rows.
        String query =
            QLUtils.getSelectQuery("Domain",
                "d",
                ql.getQLCondition(),
                "d.name",
                null,
                limit,
                false);

        try {
            log.trace("ejbHomeGetDomainSuggestions(): ql = " + query);
            // The parameter array comes from the same builder, so its order matches the
            // placeholders. A FinderException is wrapped below.
            return ejbSelectDomainSuggestions(query, ql.getParamsArray());
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /**
     * @ejb.interface-method
     * @ejb.home-method
     */
    public abstract Collection<DomainLocal> ejbSelectDbInfo(String s, Object[] o)
        throws FinderException;

    /**
     * @ejb.interface-method
     * @ejb.home-method
     */
    public Map<Long, DSInfo> ejbHomeGetDomainDSInfo(Collection<Long> domainsIds) {
        // A null or empty id collection gets an empty map and runs no query.
        if (domainsIds == null || domainsIds.isEmpty()) {
            return Collections.emptyMap();
        } else {
            StringBuilder query = new StringBuilder();
            // Builds one equality per id, numbered from 1. For three ids the loop gives " d.id =
            // ?1 OR d.id = ?2 OR d.id = ?3".
            for (int index = 1; index <= domainsIds.size(); ++index) {
                if (query.length() > 0) {
                    query.append(" OR");
                }
                query.append(" d.id = ?" + index);
            }
            // The prefix is added after the loop. The condition text already starts with a space,
            // so the full query reads "... WHERE d.id = ?1 OR ...".
            query.insert(0, "SELECT OBJECT(d) FROM Domain d WHERE");
            Map<Long, DSInfo> result = new HashMap<>();
            try {
                Collection<DomainLocal> domains =
                    ejbSelectDbInfo(query.toString(), domainsIds.toArray());
                for (DomainLocal domain : domains) {
                    // Maps each found domain's id to its partition's data source info. Ids with no
                    // matching domain are left out of the map.
                    result.put(domain.getId(), domain.getPartition().getDSInfo());
                }
            } catch (FinderException e) {
                // A finder failure becomes an EJBException, so callers never get a partial map.
                throw new EJBException(e);
            }
            return result;
        }
    }

    /**
     * @ejb.interface-method
     * @ejb.home-method
     */
    public abstract Collection<DomainLocal> ejbSelectDomainDataCenter(String s,
        Object[] o) throws FinderException;

    /**
     * @ejb.interface-method
     * @ejb.home-method
     */
    public Collection<DomainLocal> ejbHomeGetDomainDataCenter(Collection<Long> domainsIds) {
        // Same query construction as ejbHomeGetDomainDSInfo. The found domain entities are
        // returned as they are.
        if (domainsIds == null || domainsIds.isEmpty()) {
            return Collections.emptyList();
        } else {
            StringBuilder query = new StringBuilder();
            for (int index = 1; index <= domainsIds.size(); ++index) {
                if (query.length() > 0) {
                    query.append(" OR");
                }
                query.append(" d.id = ?" + index);
            }
            query.insert(0, "SELECT OBJECT(d) FROM Domain d WHERE");
            try {
                return ejbSelectDomainDataCenter(query.toString(), domainsIds.toArray());
            } catch (FinderException e) {
                throw new EJBException(e);
            }
        }
    }

    /**
     * @ejb.interface-method
     * @ejb.home-method
     */
    public Collection<DomainLocal> ejbHomeGetByPartitionDataSource(String ds_name)
        throws FinderException {
        // A HashSet merges the two finder results, so a domain that matches both appears once, and
        // no order is kept.
        HashSet<DomainLocal> res = new HashSet<DomainLocal>();
        // The search on the alternative data source is limited to the current data center's id.
        res.addAll(LocalHomes
                .getDomainHome(false)
                .findByAlternativePartitionDataSource(ds_name, EJBUtils.getThisDataCenter(false).getId()));
        // The search on the main data source has no data center limit.
        res.addAll(LocalHomes.getDomainHome(false).findByMainPartitionDataSource(ds_name));
        return res;
    }

    /**
     * Execute QL query
     *
     * @param query
     * @return result of execution
     * @ejb.interface-method
     * @ejb.home-method
     */
    public abstract Collection<DomainLocal> ejbSelectGeneric(String query, Object[] params)
        throws FinderException;

    /**
     * Execute QL query
     *
     * @param query
     * @return result of execution
     * @ejb.interface-method
     * @ejb.home-method
     */
    public Collection<DomainLocal> ejbHomeExecuteQL(String query, Object[] params)
        throws FinderException {
        // Pass-through. The caller supplies the full query text and parameters.
        return ejbSelectGeneric(query, params);
    }

    //
    // lifecycle methods
    //

    public Long ejbCreate(String name, PartitionLocal partition)
        throws CreateException {
        // The new id comes from IdFactory under the "Domain" key.
        setId(IdFactory.getIdFor("Domain"));

        // initialize defaults for business logic
        setName(name);
        // The Verint timezone default matches the second ejbCreate; keep the two overloads in
        // step.
        setWfmVerintTimezone("America/Los_Angeles");
        setTextChannelDataRetention(DEF_TEXT_CHANNEL_DATA_RETENTION);
        // The legal hold effective date starts at the creation time, in epoch milliseconds.
        setLegalHoldEffectiveDate(System.currentTimeMillis());

        // new domains start in the non-paid state
        setFlags(FlagsUtil.set(getFlags(), 51));

        // Bit 54 is added only when DomainCleanupSettings reports the cleanup service as enabled
        // for new domains. Each set reads the flags again, so bit 51 stays set.
        if (DomainCleanupSettings.isVccCleanupServiceEnabledForNewDomain()) {
            setFlags(FlagsUtil.set(getFlags(), 54));
        }

        // Freedom log level
        setClientLoggingLevel(ClientLogLevel.DISABLED.getDbId());

        // The returned id is the entity's primary key.
        return getId();
    }

    /**
     * Under EJB 2.x CMP, relation fields cannot be set during ejbCreate, so the partition is
     * linked here.
     */
    public void ejbPostCreate(String accountName, PartitionLocal partition)
        throws CreateException {
        setPartition(partition);
    }

    /**
     * A domain that keeps the given id (one relocated from another data center), with the same
     * defaults as a new one.
     */
    public Long ejbCreate(String name, PartitionLocal partition, Long id)
        throws CreateException {
        // Uses the caller's id and does not call IdFactory, so the caller must make sure no other
        // domain already has that id.
        setId(id);

        // The defaults repeat those of the first ejbCreate. A change to either overload must be
        // made in both.
        setName(name);
        setWfmVerintTimezone("America/Los_Angeles");
        setTextChannelDataRetention(DEF_TEXT_CHANNEL_DATA_RETENTION);
        setLegalHoldEffectiveDate(System.currentTimeMillis());

        setFlags(FlagsUtil.set(getFlags(), 51));

        if (DomainCleanupSettings.isVccCleanupServiceEnabledForNewDomain()) {
            setFlags(FlagsUtil.set(getFlags(), 54));
        }

        setClientLoggingLevel(ClientLogLevel.DISABLED.getDbId());

        return getId();
    }

    /**
     * Links the partition after creation, as in the first overload.
     */
    public void ejbPostCreate(String name, PartitionLocal partition, Long id)
        throws CreateException {
        setPartition(partition);
    }

    public void ejbRemove() throws RemoveException {
        // Without a partition, none of the per-partition stores are touched and only the domain
        // entity itself is removed.
        PartitionLocal partLocal = getPartition();
        if (partLocal != null) {
            // Each call below goes to a home chosen by the partition id and deletes that store's
            // rows for this domain id.
            Long domainId = getId();
            Long partitionId = partLocal.getId();
            CustomerLocalHomes.getAgentGroupHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getAutoRuleHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getCAVGroupHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getConnectorHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getDialingRuleHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getDialProfileHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getIvrScriptHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getPDCampaignHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getLocaleHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getPDListHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getPromptHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getReasonCodeHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getSpeedDialHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getTtsPromptHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getUserGroupHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getUserProfileHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getUserHome(partitionId).removeByDomainId(domainId);
            // Settings are removed through remove with the domain id as the key, not through
            // removeByDomainId like the other stores.
            CustomerLocalHomes.getDomainSettingsHome(partitionId).remove(domainId);
            CustomerLocalHomes.getTrustedIPListHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getSsoIdentityProviderHome(partitionId).removeByDomainId(domainId);
            CustomerLocalHomes.getDomainBlacklistedPasswordHome(partitionId).removeByDomainId(domainId);
        }
    }

    /**
     * Stores the container's context for the methods that need this bean's local reference or
     * primary key.
     */
    public void setEntityContext(EntityContext context) {
        this.context = context;
    }

    /**
     * After this, the methods that read the context would throw NullPointerException.
     */
    public void unsetEntityContext() {
        context = null;
    }

    /**
     * @ejb.interface-method
     */
    public boolean isPCODomain() {
        // Tests bit 27 of the domain flags.
        return FlagsUtil.isSet(getFlags(), 27);
    }

    /**
     * @ejb.interface-method
     */
    public boolean canUseDifferentSoftphones() {
        // Tests bit 34 of the domain flags.
        return FlagsUtil.isSet(getFlags(), 34);
    }

    /**
     * For logging.
     *
     * @ejb.interface-method
     */
    public String str4Log() {
        // Id and name joined by a dot. For example, id 42 and name "sales" give "42.sales".
        return getId() + "." + getName();
    }

    //
    // Business methods
    //

    /**
     * @ejb.interface-method
     */
    public abstract Collection<NASFileReplicationLocal> getFileReplications();

    public abstract void setFileReplications(Collection<NASFileReplicationLocal> fileReplications);

    /**
     * @ejb.interface-method
     */
    public Collection<ReplicationData> getFileReplicationsData() {
        // Collects each replication's data into a set, so equal data values appear once. The
        // result has no order.
        Set<ReplicationData> result = Sets.newHashSet();
        for (NASFileReplicationLocal fr : getFileReplications()) {
            result.add(fr.getData());
        }
        return result;
    }

    /**
     * @ejb.interface-method
     */
    public boolean isEnabled() {
        // Both the partition's bit 0 and the domain's bit 17 must be clear. For example, partition
        // flags 1 give false whatever the domain flags are.
        PartitionLocal part = getPartition();
        if (part != null) {
            // partition disabled flag and domain disabled flag
            return !FlagsUtil.isSet(part.getFlags(), 0)
                && !FlagsUtil.isSet(getFlags(), 17);
        } else {
            // A domain without a partition is logged with its primary key and reported as
            // disabled.
            log.error("Domain has no partition " + context.getPrimaryKey());
            return false;
        }
    }

    /**
     * @ejb.interface-method
     * @ejb.transaction type="Supports"
     */
    public abstract Collection<DomainSAMLLocal> getDomainSAML();

    public abstract void setDomainSAML(Collection<DomainSAMLLocal> domainSAML);

    /**
     * @ejb.interface-method
     */
    public abstract String getNotes();

    /**
     * @ejb.interface-method
     */
    public abstract void setNotes(String notes);

    /**
     * @ejb.interface-method
     */
    public abstract String getRetentionComments();

    /**
     * @ejb.interface-method
     */
    public abstract void setRetentionComments(String retentionComments);

    //
    // Server Heartbeat
    // admin app
    /**
     * @ejb.interface-method
     */
    public abstract HeartbeatConfigLocal getAdminHeartbeatConfig();

    /**
     * @ejb.interface-method
     */
    public abstract void setAdminHeartbeatConfig(HeartbeatConfigLocal cfg);

    // agent app
    /**
     * @ejb.interface-method
     */
    public abstract HeartbeatConfigLocal getAgentHeartbeatConfig();

    /**
     * @ejb.interface-method
     */
    public abstract void setAgentHeartbeatConfig(HeartbeatConfigLocal cfg);

    // supervisor app
    /**
     * @ejb.interface-method
     */
    public abstract HeartbeatConfigLocal getSupervisorHeartbeatConfig();

    /**
     * @ejb.interface-method
     */
    public abstract void setSupervisorHeartbeatConfig(HeartbeatConfigLocal cfg);

    /**
     * @ejb.interface-method
     */
    public abstract Collection<NASLocal> getNases();

    /**
     * Setter for the NAS collection, separate from the domain NAS link collection.
     */
    public abstract void setNases(Collection<NASLocal> nases);

    //
    // Verint
    //
    @AdvancedSearch.Name("Verint URL")
    public abstract String getVerintURL();

    public abstract void setVerintURL(String verintURL);

    @AdvancedSearch.Name("Verint Environment")
    public abstract VerintEnvLocal getVerintEnv();

    public abstract void setVerintEnv(VerintEnvLocal verintEnv);

    @AdvancedSearch.Name("Verint Environment Id")
    public abstract Long getVerintEnvId();

    @AdvancedSearch.Name("Verint RIS Pair")
    public abstract RisPairLocal getRisPair();

    public abstract void setRisPair(RisPairLocal risPair);

    /**
     * Id-only view of the RIS pair relation that calcVerintOtg reads.
     */
    @AdvancedSearch.Name("Verint RIS Pair Id")
    public abstract Long getRisPairId();

    @AdvancedSearch.Name("Verint PDC Transcript API")
    public abstract TranscriptApiLocal getPdcTranscriptApi();

    public abstract void setPdcTranscriptApi(TranscriptApiLocal transcriptApiLocal);

    @AdvancedSearch.Name("Verint PDC Transcript API Id")
    public abstract Long getPdcTranscriptApiId();

    @AdvancedSearch.Name("Verint BDC Transcript API")
    public abstract TranscriptApiLocal getBdcTranscriptApi();

    public abstract void setBdcTranscriptApi(TranscriptApiLocal transcriptApiLocal);

    @AdvancedSearch.Name("Verint BDC Transcript API Id")
    public abstract Long getBdcTranscriptApiId();

    @AdvancedSearch.Name("Verint First Day of Week")
    public abstract Byte getVerintFirstDayOfWeek();

    public abstract void setVerintFirstDayOfWeek(Byte verintFirstDayOfWeek);

    @AdvancedSearch.Name("Verint Domain Folder For ASI NAS")
    public abstract String getAsiSpool();

    public abstract void setAsiSpool(String asiSpool);

    @AdvancedSearch.Name("Verint RIS Choice")
    public abstract Byte getRisChoice();

    /**
     * Byte id that calcVerintOtg turns into a RisChoice through RisChoice.getById.
     */
    public abstract void setRisChoice(Byte risChoice);

    //
    // Retention Periods and Purging Schedules
    //
    /**
     * @ejb.interface-method
     */
    public abstract Collection<DomainRetentionPeriodLocal> getRetentionPeriods();

    public abstract void setRetentionPeriods(Collection<DomainRetentionPeriodLocal> retentionPeriods);

    /**
     * @ejb.interface-method
     */
    public abstract Collection<DomainPurgeScheduleLocal> getPurgeSchedules();

    public abstract void setPurgeSchedules(Collection<DomainPurgeScheduleLocal> purgeSchedules);

    /**
     * @ejb.interface-method
     */
    public Map<DataRetentionType, DomainRetentionPeriodLocal> getDomainRetantionPeriods() {
        // Keys each retention period by its DataRetentionType. When two periods map to the same
        // type, the one iterated last replaces the earlier one.
        Map<DataRetentionType, DomainRetentionPeriodLocal> periodsMap = new HashMap<>();
        for (DomainRetentionPeriodLocal period : getRetentionPeriods()) {
            periodsMap.put(DataRetentionType.findByDbId(period.getDataRetentionType().getId()), period);
        }
        return periodsMap;
    }

    /**
     * @ejb.interface-method
     */
    public Map<PurgeScheduleType, DomainPurgeScheduleLocal> getDomainPurgeSchedules() {
        // Keys each purge schedule by its PurgeScheduleType. When two schedules map to the same
        // type, the one iterated last wins.
        Map<PurgeScheduleType, DomainPurgeScheduleLocal> purgeScgedulesMap = new HashMap<>();
        for (DomainPurgeScheduleLocal schedule : getPurgeSchedules()) {
            purgeScgedulesMap.put(PurgeScheduleType.findByDbId(schedule.getPurgeScheduleType().getId()), schedule);
        }
        return purgeScgedulesMap;
    }

    /**
     * @ejb.interface-method
     */
    public abstract Collection<MigrationBatchDomainLocal> getMigrationBatchDomains();

    public abstract void setMigrationBatchDomains(Collection<MigrationBatchDomainLocal> migrationBatchDomains);

    /**
     * @ejb.interface-method
     */
    public DomainHostLocal getCurrentDomainHost() {
        try {
            // Creates a new HA status session bean on each call and does not cache it.
            HAStatusLocal status = LocalHomes.getHAStatusHome().create();
            // Asks the HA status for this domain's host, passing this bean's own local reference
            // from the entity context.
            return status.getDomainHostForDomain((DomainLocal) context.getEJBLocalObject());
        } catch (CreateException e) {
            // Creation and lookup failures are both rethrown as EJBException, so callers such as
            // getSoftwareVersion see only unchecked errors.
            throw new EJBException(e);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /**
     * @ejb.interface-method
     */
    public abstract MigrationBatchLocal getLastActiveMigrationBatch();

    /**
     * Setter for the last active migration batch relation.
     */
    public abstract void setLastActiveMigrationBatch(MigrationBatchLocal batch);

    // migration state
    /**
     * @ejb.interface-method
     */
    @AdvancedSearch.Name("Phoenix Migration State")
    public abstract byte getPhoenixMigrationState();

    /**
     * Migration state is stored as a primitive byte.
     */
    public abstract void setPhoenixMigrationState(byte state);
}
