package com.syratec.cc.spi;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.ConferenceController;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.interaction.InteractionFeature;
import com.syratec.cc.interaction.InteractionSessionManager;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.vm.CCVoicemailManager;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dataservices.vccconfig.ConfigEventsPublisherService;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.inf.DBInfo;
import com.syratec.inf.DSInfo;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.AreaCodeLocal;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FtpLocal;
import com.syratec.inf.interfaces.FtpLocalHome;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ZipCodeLocal;
import com.syratec.inf.media.BandwidthShaperServiceMBean;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.stats.StatsManagerImpl;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.messenger.admin.AdminBroadcastMessenger;
import com.syratec.messenger.agent.AgentBroadcastMessenger;
import com.syratec.messenger.agent.AgentBroadcastNotification;
import com.syratec.messenger.agent.AgentMessageProducer;
import com.syratec.messenger.agent.AgentMessenger;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;
import com.syratec.messenger.freedom.supervisor.FreedomStatsMessenger;
import com.syratec.messenger.freedom.supervisor.FreedomSupervisorMessenger;
import com.syratec.messenger.user.UserMessenger;
import com.syratec.service.annotations.VccService;
import com.syratec.util.FlagsUtil;
import com.google.common.collect.Maps;
import java.util.Map;
import org.jboss.logging.Logger;

@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener {

    private Logger log = null;

    private DomainLocal domainLocal = null;
    private PartitionLocal partLocal = null;

    /**
     * Volatile fields are assigned outside the JMX getters and are read without locking. Null
     * means the component is not available, and most getters then return -1 or 0.
     */
    private volatile CallManagerImpl callManager = null;
    private long partitionId;
    private Long domainId;
    private CustomerInfo custInfo;
    private DSInfo dsInfo;
    private volatile CallLog callLog = null;
    private volatile StatsManagerImpl statsManager = null;

    private boolean canConference = false;

    private volatile ConfigEventsPublisherService configEventsPublisherService;
    private volatile CCEventBus eventBus;
    private volatile CCObjectsCacheManager objectsManager;

    private final PublishingService publishingService;
    private final UserMessenger userMessenger;
    private final AgentMessageProducer agentMessenger;
    private final AdminBroadcastMessenger adminBroadcastMessenger;
    private final AgentBroadcastMessenger agentBroadcastMessenger;
    private final FreedomAgentMessenger freedomAgentMessenger;
    private final FreedomSupervisorMessenger freedomSupervisorMessenger;
    private final FreedomStatsMessenger freedomStatsMessenger;

    private ConferenceController conferenceCtrl = null;

    private volatile CCConfigurationManager configurationManager = null;
    private volatile CCVoicemailManager vmManager = null;
    private volatile CCRecordingManager recManager = null;

    private boolean useAudioEncoder = true;

    private boolean useBandwidthShaper = true;

    /**
     * Getters treat a null map as "no managers" and return -1. An empty map gives 0 for the summed
     * values.
     */
    private volatile Map<InteractionFeature, InteractionSessionManager> interactionSessionManagers = Maps.newHashMap();


    public AgentMessenger getAgentMessenger() {
        return agentMessenger;
    }

    public UserMessenger getUserMessenger() {
        return userMessenger;
    }

    public AdminBroadcastMessenger getAdminBroadcastMessenger() {
        return adminBroadcastMessenger;
    }

    public AgentBroadcastMessenger getAgentBroadcastMessenger() {
        return agentBroadcastMessenger;
    }

    public FreedomAgentMessenger getFreedomAgentMessenger() {
        return freedomAgentMessenger;
    }

    public FreedomSupervisorMessenger getFreedomSupervisorMessenger() {
        return freedomSupervisorMessenger;
    }

    public FreedomStatsMessenger getFreedomStatsMessenger() {
        return freedomStatsMessenger;
    }

    /**
     * Each call creates a new producer with its own expiration timeout. Unlike the no-argument
     * getter, it does not return the shared messenger.
     */
    public AgentBroadcastMessenger getAgentBroadcastMessenger(final long expirationTimeout) {
        return AgentBroadcastNotification.createMessageProducer(publishingService, expirationTimeout);
    }

    public CRMTable getCRMTable() {
        return getCRMManager().getCRMTable();
    }

    ///// Mgmt interface
    public DBInfo getDBInfo() {
        return custInfo.getDBInfo();
    }

    public DSInfo getDSInfo() {
        return dsInfo;
    }

    public CustomerInfo getCustomerInfo() {
        return custInfo;
    }

    public CCObjectsCacheManager getObjectsManager() {
        return objectsManager;
    }
    
    public CCEventBus getEventBus() {
        return eventBus;
    }

    public ConfigEventsPublisherService getConfigEventsPublisherService() {
        return configEventsPublisherService;
    }

    String getUptime(CCSessionId sessionID) {

        // The service state is checked before the session, so a stopped service is reported even
        // when the session is invalid.
        checkServiceState();
        checkForValidSession(sessionID);

        return getUptime();
    }

    @MBeanAttribute(description = "Conferencing feature status")
    public boolean getCanConference() {
        return canConference;
    }

    @MBeanAttribute
    public void setCanConference(boolean b) {
        this.canConference = b;
    }

    @MBeanAttribute(description = "Configured conference resources")
    public int getMaxConference() {
        // Returns -1 while no conference controller is set. The setter ignores the value in that
        // case.
        return conferenceCtrl == null ? -1 : conferenceCtrl.getMaxConferences();
    }

    @MBeanAttribute
    public void setMaxConference(int num) {
        if (conferenceCtrl != null)
            conferenceCtrl.setMaxConferences(num);
    }

    @MBeanAttribute(description = "Call recording feature status")
    public boolean getRecordingEnabled() {
        // The recording and voicemail managers are dereferenced without a null check, unlike
        // getMaxRecordings.
        return recManager.isEnabled();
    }

    @MBeanAttribute(description = "Voicemail feature status")
    public boolean getVoicemailEnabled() {
        return vmManager.isEnabled();
    }

    @MBeanAttribute
    public void setVoicemailEnabled(boolean enabled) {
        vmManager.setEnabled(enabled);
    }

    @MBeanAttribute(description = "Inbound lines limit")
    public int getMaxInboundLines() {
        // Returns -1 when the call manager has not been set, so the JMX view can tell an absent
        // component apart from a zero limit.
        if (callManager != null) {
            return callManager.getMaxInboundLines();
        } else {
            return -1;
        }
    }

    @MBeanAttribute
    public void setMaxInboundLines(int val) {
        if (callManager != null)
            callManager.setMaxInboundLines(val);
    }

    @MBeanAttribute(description = "Max number of all text IVR sessions")
    public int getMaxNumTextSessions() {
        if (interactionSessionManagers != null) {
            // This sums the limits of every interaction session manager. For example, limits of 10
            // and 5 give 15. An empty map gives 0, not -1.
            return interactionSessionManagers.values().stream().mapToInt(manager -> manager.getMaxNumTextSessions()).sum();
        } else {
            return -1;
        }
    }

    @MBeanAttribute
    public void setMaxVivrSessions(int val) {
        if (interactionSessionManagers != null) {
            // Only the VIVR manager's limit changes, although the sum in getMaxNumTextSessions
            // covers all managers.
            getVivrSessionManager().setMaxNumTextSessions(val);
        }
    }

    @MBeanAttribute(description = "Max number of concurrent VIVR sessions")
    public int getMaxVivrSessions() {
        if (interactionSessionManagers != null) {
            return getVivrSessionManager().getMaxNumTextSessions();
        } else {
            return -1;
        }
    }

    @MBeanAttribute
    public void setMaxUniversalWfSessions(int val) {
        if (interactionSessionManagers != null) {
            getUniversalWfSessionManager().setMaxNumTextSessions(val);
        }
    }

    @MBeanAttribute(description = "Max number of concurrent Universal Workflow sessions")
    public int getMaxUniversalWfSessions() {
        if (interactionSessionManagers != null) {
            return getUniversalWfSessionManager().getMaxNumTextSessions();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Current number of used inbound lines")
    public int getInboundLinesInUse() {
        if (callManager != null) {
            return callManager.getInboundLinesInUse();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Current number of used text IVR sessions")
    public int getTextSessionsInUse() {
        if (interactionSessionManagers != null) {
            // This is the total number of sessions in use across all managers, with 0 for an empty
            // map.
            return interactionSessionManagers.values().stream().mapToInt(manager -> manager.getNumTextSessionsInUse()).sum();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Outbound lines limit")
    public int getMaxOutboundLines() {
        if (callManager != null) {
            return callManager.getMaxOutboundLines();
        } else {
            return -1;
        }
    }

    @MBeanAttribute
    public void setMaxOutboundLines(int val) {
        // The configuration manager holds the outbound limit. The call manager only receives the
        // config derived from it. When the call manager is null, only the configuration is
        // updated.
        if (configurationManager != null) {
            configurationManager.setMaxOutboundCalls(val);
            if (callManager != null) {
                callManager.setOutboundCallsConfig(configurationManager.getOutboundCallsConfig());
            }
        }
    }

    @MBeanAttribute(description = "Current number of used outbound lines")
    public int getOutboundLinesInUse() {
        if (callManager != null) {
            return callManager.getOutboundLinesInUse();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Current number of used conference resources")
    public int getConferencesInUse() {
        if (conferenceCtrl != null) {
            return conferenceCtrl.getConferencesInUse();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Simultaneous recordings limit")
    public int getMaxRecordings() {
        if (recManager != null) {
            return recManager.getMaxRecordings();
        } else {
            return -1;
        }
    }

    @MBeanAttribute(description = "Current number of simultaneous recordings")
    public int getActiveRecordings() {
        return recManager != null ? recManager.getActiveRecordings() : -1;
    }

    @MBeanAttribute(description = "Five9 ftp host name (uploads recordings)")
    public String getFtpHost() {
        return recManager.getFtpHostName();
    }

    @MBeanAttribute
    public void setFtpHost(String hostname) {
        try {
            // Any lookup failure, including an unknown host name, is logged, and the FTP target of
            // the recording manager stays as it was.
            HostLocalHome hostLH = LocalHomes.getHostHome(false);
            HostLocal host = hostLH.findByName(hostname);
            FtpLocalHome ftpLH = LocalHomes.getFtpHome(false);
            FtpLocal ftp = ftpLH.findByHostId(host.getId());
            recManager.setFtp(ftp);
        } catch (Exception e) {
            log.error("", e);
        }
    }

    @MBeanAttribute(description = "Fast bridge mode. Setting is saved to DB.")
    public boolean getUseFastAgentBridge() {
        return callManager == null ? false : callManager.getFastBridge();
    }

    /**
     * The partition's account flags are written and committed before the call manager is updated,
     * so a failed write throws and leaves the fast-bridge mode in memory unchanged. Bit 21 of the
     * account extents flags holds this setting.
     */
    @MBeanAttribute
    public void setUseFastAgentBridge(boolean b) {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            // A fresh partition entity is looked up inside the transaction. This local variable
            // shadows the partLocal field.
            PartitionLocal partLocal = LocalHomes.getPartitionHome(true).findByPrimaryKey(partitionId);

            long flags = partLocal.getAccount().getExtents().getFlags();
            if (b) {
                flags = FlagsUtil.set(flags, 21);
            } else {
                flags = FlagsUtil.unset(flags, 21);
            }
            partLocal.getAccount().getExtents().setFlags(flags);

            tx.commit();
        } catch (Exception e) {
            log.error("Unable to set useFastAgentBridge flag on partition with ID " + partitionId, e);
            // The cause is only logged. The caller gets a generic message without the underlying
            // exception.
            throw new RuntimeException("This feature is temporary unavailable");
        } finally {
            tx.end();
        }

        // This line is reached only after a successful commit. The call manager is not
        // null-checked here, unlike in getUseFastAgentBridge.
        callManager.setFastBridge(b);
    }

    @MBeanAttribute(description = "3 beeps delay on login (false - 0, true - 2 sec). Setting is saved to DB.")
    public boolean getDelayBeepsOnLogin() {
        // This reads bit 33 from the domainLocal field, while the setter writes through an entity
        // it finds itself inside its own transaction.
        return FlagsUtil.isSet(domainLocal.getFlags(), 33);
    }

    @MBeanAttribute
    public void setDelayBeepsOnLogin(boolean b) {
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            // This local variable shadows the domainLocal field. The write goes to the entity
            // found by domainId within this transaction.
            DomainLocal domainLocal = LocalHomes.getDomainHome(true).findByPrimaryKey(domainId);

            long flags = domainLocal.getFlags();
            if (b) {
                // Bit 33 of the domain flags stores the login beep delay: set means a 2 second
                // delay, unset means none.
                flags = FlagsUtil.set(flags, 33);
            } else {
                flags = FlagsUtil.unset(flags, 33);
            }
            domainLocal.setFlags(flags);

            tx.commit();
        } catch (Exception e) {
            log.error("Unable to set delay beeps on login flag on domain with ID " + domainId, e);
            throw new RuntimeException("This feature is temporary unavailable");
        } finally {
            tx.end();
        }
    }

    @MBeanAttribute(description = "Telephony host used by this domain.")
    public String getTelephonyHostName() {
        return getChannelService().getTelephonyHostName();
    }

    @MBeanAttribute(description = "Status of encoding recordings and voice mails. Setting is saved to DB.")
    public boolean getUseAudioEncoder() {
        return useAudioEncoder;
    }

    @MBeanAttribute
    public void setUseAudioEncoder(boolean useAudioEncoder) {
        // The field is updated before the partition flag 16 is written, so a failure in
        // setPartitionFlag leaves the field already changed.
        this.useAudioEncoder = useAudioEncoder;
        setPartitionFlag(16, useAudioEncoder);
    }

    @MBeanAttribute(description = "Status of bandwidth shaping of transfers of audio files. Setting is saved to DB.")
    public boolean getUseBandwidthShaper() {
        return useBandwidthShaper;
    }

    @MBeanAttribute
    public void setUseBandwidthShaper(boolean useBandwidthShaper) {
        // Throwable is caught, so no failure here ever reaches the JMX caller. Check the log
        // instead.
        try {
            // The field changes before the DB write, so it keeps the new value even when
            // setPartitionFlag fails.
            this.useBandwidthShaper = useBandwidthShaper;
            // Partition flag 17 is stored inverted. A set bit means shaping is off. For example,
            // true stores the bit cleared and false stores it set.
            setPartitionFlag(17, !useBandwidthShaper);
            // update shaping in actual shaper
            BandwidthShaperServiceMBean shaper = getBandwidthShaperService();
            // The shaper may be absent. In that case only the stored flag and the field change.
            if (shaper != null) {
                shaper.setShaping(partitionId, useBandwidthShaper);
            }
        } catch (Throwable th) {
            log.error("error during set shaping", th);
        }
    }

    @MBeanAttribute(description = "Interval of sending Delta statistics notifications via JMS in seconds.")
    public long getStatsDeltaNotificationInterval() {
        // The stats getters return 0 rather than -1 when the stats manager is null, so a zero here
        // may mean the stats manager is absent.
        return statsManager != null ? statsManager.getDeltaNotifyInterval() : 0;
    }

    @MBeanAttribute
    public void setStatsDeltaNotificationInterval(long newNotificationIntervalSeconds) {
        if (this.statsManager != null) {
            this.statsManager.setDeltaNotifyInterval(newNotificationIntervalSeconds);
        }
    }

    @MBeanAttribute(description = "Stats unique subscribers count")
    public int getStatsSubscribersCount() {
        return statsManager != null ? statsManager.getStatsSubscribersCount() : 0;
    }

    @MBeanAttribute(description = "Stats Main thread queued task count")
    public int getStatsMainQueueSize() {
        return statsManager != null ? statsManager.getStatsMainQueueSize() : 0;
    }

    @MBeanAttribute(description = "Stats Send thread queued task count")
    public int getStatsSendQueueSize() {
        return statsManager != null ? statsManager.getStatsSendQueueSize() : 0;
    }

    @MBeanAttribute(description = "Stats DB flush thread queued task count")
    public int getStatsFlushQueueSize() {
        return statsManager != null ? statsManager.getStatsFlushQueueSize() : 0;
    }

    @MBeanAttribute(description = "Stats main thread utilization for send preparation, percent")
    public double getStatsPrepareUtilizationPercent() {
        return statsManager != null ? statsManager.getStatsPrepareUtilizationPercent() : 0;
    }

    @MBeanAttribute(description = "Stats send thread utilization, percent")
    public double getStatsSendUtilizationPercent() {
        return statsManager != null ? statsManager.getStatsSendUtilizationPercent() : 0;
    }

    @MBeanAttribute(description = "Stats flush thread utilization, percent")
    public double getStatsFlushUtilizationPercent() {
        return statsManager != null ? statsManager.getStatsFlushUtilizationPercent() : 0;
    }

    @MBeanAttribute(description = "Stats main thread delay from realtime, millis")
    public long getStatsPrepareDelayMillis() {
        return statsManager != null ? statsManager.getStatsPrepareDelayMillis() : 0;
    }

    @MBeanAttribute(description = "Stats send thread delay from realtime, millis")
    public long getStatsSendDelayMillis() {
        return statsManager != null ? statsManager.getStatsSendDelayMillis() : 0;
    }

    @MBeanAttribute(description = "Stats send task throttling percent")
    public double getStatsSendThrottlingPercent() {
        return statsManager != null ? statsManager.getStatsSendThrottlingPercent() : 0;
    }

    @MBeanAttribute(description = "Stats performance metrics as key=value lines")
    public String dumpPerformanceMetrics() {
        return statsManager != null ? statsManager.dumpPerformanceMetrics() : "";
    }

    @MBeanOperation(
            description = "Target FTP host configuration (for recordings upload)",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String getDomainFtpInfo() {
        return FTUtil.getInfoByCredentials(recManager.getDomainCredentials());
    }

    @MBeanOperation(
            description = "Set domain FTP info",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void setDomainFtpInfo(
            @MBeanParameter(description = "N/A", name = "domainFtpInfo") String domainFtpInfo) {
        recManager.setDomainCredentials(FTUtil.getCredentialsByInfo(domainFtpInfo));
        // Only FTP credentials are parsed from the info string. SFTP credentials are not covered
        // by this operation.
        log.warn("only FTP credentials can be set through this interface; SFTP credentials aren't covered");
    }

    @MBeanOperation(
            description = "Update DNISes in AgentDIDManager",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    public void updateDNISes() {
        getCallManager().updateDNISes();
    }

    public void setDomainCredentials(FTCredentials domainCredentials) {
        recManager.setDomainCredentials(domainCredentials);
    }

    @MBeanOperation(
            description = "Displays current user logout reason statistics.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String showLogoutStatistic() {
        return getUserSessionManager().getLogoutStatistic();
    }

    @MBeanOperation(
            description = "Prints obj cache.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String printCache(
            @MBeanParameter(description = "ObjType", name = "objType") String objType) {
        StringBuilder sb = new StringBuilder();

        // ObjectType.valueOf throws for a name that is not an enum constant, and this exception is
        // not caught here. Entries are separated by HTML line breaks for display in a browser
        // console.
        for (Object o : getObjectsManager().getStorage(ObjectType.valueOf(objType)).getValues()) {
            sb.append(o).append("<br /><br />");
        }

        return sb.toString();
    }


    @MBeanOperation(
            description = "Displays GMT time offset for specified ZIP code.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String getGMTOffsetForZipCode(
            @MBeanParameter(name = "zipCode", description = "ZIP code") String zipCode) {
        StringBuffer buf = new StringBuffer();
        try {
            // Lookup errors, including an unknown ZIP code, are returned as text instead of being
            // thrown.
            ZipCodeLocal zcl = LocalHomes.getZipCodeHome(false).findByZipCode(zipCode);
            buf.append("id=" + zcl.getId() + " city=" + zcl.getCity() + " state=" + zcl.getState() + " country=" + zcl.getCountry() + " county=" + zcl.getCounty() + " useDST=" + zcl.getUseDST() + " gmtOffset=" + zcl.getGmtOffset());
        } catch (Exception e) {
            buf.append("Error while gettting gmt offset for zip code ");
            buf.append(zipCode);
            buf.append('\n');
            buf.append(e);
        }
        return buf.toString();
    }

    @MBeanOperation(
            description = "Displays GMT offset for zone identified by area code.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String getGMTOffsetForAreaCode(
            @MBeanParameter(name = "areaCode", description = "Area code") String areaCode) {
        StringBuilder buf = new StringBuilder();
        try {
            // An unknown area code or a failed lookup produces an error text that includes the
            // exception.
            AreaCodeLocal acl = LocalHomes.getAreaCodeHome(false).findByAreaCode(areaCode);
            buf.append("id=" + acl.getId() + " gmtOffset=" + acl.getGmtOffset() + " timeZone=" + acl.getTimeZone());
        } catch (Exception e) {
            buf.append("Error while gettting gmt offset for area code ");
            buf.append(areaCode);
            buf.append('\n');
            buf.append(e);
        }
        return buf.toString();
    }

    @MBeanOperation(
            description = "Displays results of bill rate lookup.",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String lookupBillRate(
            @MBeanParameter(name = "ani", description = "Calling number") String ani,
            @MBeanParameter(name = "dnis", description = "Called number") String dnis,
            @MBeanParameter(name = "callType", description = "Call type (1=OUTBOUND, 2=INBOUND)") Integer callType) {
        StringBuffer buf = new StringBuffer();
        try {
            // A null callType throws inside the try block and ends up as the error text. Per the
            // parameter description, 1 means outbound and 2 means inbound.
            CallBillRate billRate = callLog.getBillRateForNumber(ani, dnis, callType.intValue());
            buf.append("Bill rate for ANI=" + ani + " DNIS=" + dnis + " CallType=" + callType);
            if (billRate == null)
                buf.append(" is not found");
            else
                buf.append(" is " + billRate.toString());
        } catch (Exception e) {
            // The exception itself is not appended or logged, so the error text does not show the
            // cause.
            buf.append("Error while getting bill rate for ANI=" + ani + " DNIS=" + dnis + " CallType=" + callType);
        }
        return buf.toString();
    }


}
