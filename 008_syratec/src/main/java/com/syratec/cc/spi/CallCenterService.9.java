package com.syratec.cc.spi;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.cm.DTMFParams;
import com.syratec.cc.cm.monitoring.MonitorManager;
import com.syratec.cc.conf.ExtensionChecker;
import com.syratec.cc.connectors.manager.ConnectorManager;
import com.syratec.cc.custresources.CCCustomResourcesMgr;
import com.syratec.cc.interaction.InteractionFeature;
import com.syratec.cc.interaction.InteractionSessionManager;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainInfo;
import com.syratec.cc.interfaces.phoenix.PhoenixMigrationState;
import com.syratec.cc.ownership.ObjectOwnershipManager;
import com.syratec.cc.prompt.PromptManager;
import com.syratec.cc.skill.CCSkillManager;
import com.syratec.cc.ssl.CCCertificateManager;
import com.syratec.cc.users.CCUserManager;
import com.syratec.cc.utils.ChatMessageSender;
import com.syratec.cti.verint.Verint;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.DatabaseException;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.i18n.LocalizationManager;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.audioEncoder.AudioEncoderServiceMBean;
import com.syratec.inf.domain.DomainHostService;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentialException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.fileTransfer.core.FTDomainConfig;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.media.BandwidthShaperServiceMBean;
import com.syratec.inf.media.MediaFileServiceMBean;
import com.syratec.inf.notification.PublishingService;
import com.syratec.ivr.debug.IvrDebugRequestManager;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.service.VccServiceUtils;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.ChannelService;
import com.syratec.tts.interfaces.TtsClientService;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Map;
import javax.ejb.FinderException;
import javax.inject.Inject;
import org.jboss.logging.Logger;

/**
 * The MBean for main domain service
 */
@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean,CallCenterConstants,
    DCComMessageListener {

    @Inject
    private DomainHostService domainHostService;
    @Inject
    private HostDiscoveryService discoveryService;

    private Logger log = null;

    private DomainLocal domainLocal = null;
    private ProviderLocal providerLocal = null;
    private PartitionLocal partLocal = null;
    private ExtentsLocal extentsLocal = null;

    private volatile String domainName = "Unknown";

    private volatile CallManagerImpl callManager = null;
    private TtsClientService ttsClientService;
    private ChatMessageSender chatMessageSender = null;

    /** maintenance (switchover) manager */
    private volatile SwitchoverManager mmanager;
    private long partitionId;
    private String domain;
    private Long domainId;
    private volatile LocalizationManager localizationManager;
    private final PublishingService publishingService; ;
    private MonitorManager monitorManager = null;

    private CCSkillManager skillManager = null;

    private volatile Verint verint = null;
    private final Object verintLock = new Object();

    private volatile CCUserManager userManager = null;
    private volatile CCCertificateManager certManager = null;
    private volatile ConnectorManager connectorManager = null;
    /** IVR prompt manager (manages prompts)*/
    private PromptManager promptManager = null;

    private ObjectOwnershipManager objectOwnershipManager = null;

    private IvrDebugRequestManager ivrDebugRequestManager = null;

    private FTDomainConfig fileTransferDomainConfig = null;

    /** checks extension configuration */
    private ExtensionChecker extChecker = null;

    private volatile NiceLicenseManager niceLicenseManager = null;

    private volatile CCCustomResourcesMgr customResourcesManager = null;

    private final RecordCallAnalysis recordCallAnalisys = new RecordCallAnalysis();

    private volatile Map<InteractionFeature, InteractionSessionManager> interactionSessionManagers = Maps.newHashMap();

    public InteractionSessionManager getUniversalWfSessionManager() {
        return interactionSessionManagers.get(InteractionFeature.UNIVERSAL_WORKFLOW);
    }

    @Override
    public void sendIMNotification(String dispositionName, UserKeyValue[] users, String contents) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting sendIMNotification - dispositionName=" + dispositionName
                    + ",  users=" + users);
        }

        // Each recipient is sent separately, so one failed send is logged and the rest still get
        // the message. A null users array throws before any send.
        for (UserKeyValue uv : users) {
            try {
                chatMessageSender.sendBroadcastMessage(getPublishingService(), contents, uv.getName());
            } catch (Exception e) {
                log.warn("Error while sending IM notification", e);
            }
        }

    }

    @Override
    public boolean testFTConnection(FTCredentials credentials, Long userId, String prefix, String testFilename)
            throws FTCreateConnectionException, FTException, RemoteException {

        return domainHostService.getFTNotification().testFTConnection(domainId, userId, credentials, prefix, testFilename);
    }

    /**
    * Validate the FTS credential
    *
    * @param credentials
    * @param userId
    * @return the validation result
    * @throws RemoteException
    * @throws FTCreateConnectionException
    * @throws FTException
    * @throws FTCredentialException
    */
    @Deprecated
    @MBeanOperation(description = "Validate the credential", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String validateFTConnection(
            @MBeanParameter(name = "credentials", description = "file transfer credentials") FTCredentials credentials,
            @MBeanParameter(name = "userId", description = "User ID (who issued the request)") Long userId)
            throws RemoteException, FTCreateConnectionException, FTException, FTCredentialException {

        return domainHostService.getFTNotification().validateFTConnection(domainId, userId, credentials);
    }

    public PublishingService getPublishingService() {

        return publishingService;
    }

    public LocalizationManager getLocalizationManager() {
        return localizationManager;
    }

    @Override
    public MediaFileServiceMBean getMediaFileService() throws FinderException {
        MediaFileServiceMBean resultService = null;

        try {
            // The service registry is tried first. A lookup failure is only logged at debug level,
            // so the method can fall through to host discovery.
            resultService = (MediaFileServiceMBean) VccServiceUtils.getService("MediaFile");
        } catch (Exception e) {
            log.debug("Can not find MediaFileService via VccServiceUtils.getService() : " + e.getMessage());
        }

        if (resultService == null) {
            // fall back to host discovery
            resultService = discoveryService.getMediaFileService();
        }

        // A null result from both lookups becomes a FinderException, so callers never get null.
        if (resultService == null) {
            throw new FinderException("can't find MediaFileService");
        }
        return resultService;
    }

    @Override
    public AudioEncoderServiceMBean getAudioEncoderService() throws FinderException {
        AudioEncoderServiceMBean resultService = discoveryService.getAudioEncoderService();

        // Unlike the media file lookup, there is no registry attempt; only host discovery is used.
        if (resultService == null) {
            throw new FinderException("can't find AudioEncoderService");
        }
        return resultService;
    }

    protected BandwidthShaperServiceMBean getBandwidthShaperService() throws FinderException {

        BandwidthShaperServiceMBean resultService = discoveryService.getBandwidthShaperService();

        if (resultService == null) {
            throw new FinderException("can't find BandwidthShaperService");
        }
        return resultService;
    }

    /**
     * Returns the SoCoCare custom URL
     */
    public String getSoCoCareURL() {

        String soCoCareURL;
        // The host counts as primary unless the HA status bean reports it as the backup for this
        // domain. A backup host reads the backup data center URL instead.
        try {
            // use the backup data center URL when this host is the domain's backup
            final boolean primary = !getHAStatusBean()
                    .isHostBackupForDomain(domainLocal, EJBUtils.getThisDomainHost(false));
            soCoCareURL = primary ? domainLocal.getSoCoCareURL() : domainLocal.getBackupDataCenterSoCoCareURL();
        } catch (final Exception e) {
            // fall back to the primary URL
            log.error("failed to properly get SoCoCare URL: ", e);
            // When the HA lookup fails for any reason, the domain's primary URL is used, so the
            // caller still gets a value.
            soCoCareURL = domainLocal.getSoCoCareURL();
        }

        // A blank domain-level URL, whether primary or backup, falls back to the provider-level
        // URL.
        return StrUtils.isBlank(soCoCareURL) ? providerLocal.getSoCoCareURL() : soCoCareURL;
    }

    /**
     * Returns the domain extents flags.
     */
    public long getExtentsFlags() {
        return extentsLocal.getFlags();
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public PhoenixDomainInfo getPhoenixDomainInfo() {
        // The domain bean getters are called inside a joinable transaction that try-with-resources
        // closes. The commit runs only when the builder finishes without throwing.
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            PhoenixDomainInfo phxDomainInfo = PhoenixDomainInfo.builder().domainId(domainId)
                    .domainName(domainName)
                    .migrationState(PhoenixMigrationState.getByState(domainLocal.getPhoenixMigrationState()))
                    .pwdPolicyManagementDisabledInClassicAdmin(FlagsUtil.isSet(domainLocal.getFlags(), 59))
                    .build();

            tx.commit();

            return phxDomainInfo;
        }
    }

    public CCUserManager getUserManager() {
        return userManager;
    }

    public SwitchoverManager getMaintenanceManager() {
        return mmanager;
    }

    /**
     * Returns the connector manager.
     *
     * @return the connector manager
     */
    public ConnectorManager getConnectorManager() {

        return connectorManager;
    }

    public int getMaxPlayFilesPerSkill() {

        // -1 means the skill manager has not been set.
        return skillManager == null ? -1 : skillManager.getMaxPlayFilesPerSkill();
    }

    /**
     * Set partition flag
     */
    private void setPartitionFlag(int flagIndex, boolean flagValue) {

        // The transaction is joinable, so it may join one already in progress. The finally block
        // always calls end, whether or not the commit ran.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            // The partition is loaded fresh inside the transaction rather than from the partLocal
            // field. The read-modify-write of the flags is then done on the bean bound to this
            // transaction.
            PartitionLocal partLocal = LocalHomes
                    .getPartitionHome(true).findByPrimaryKey(partitionId);

            long flags = partLocal.getFlags();
            if (flagValue) {
                flags = FlagsUtil.set(flags, flagIndex);
            } else {
                flags = FlagsUtil.unset(flags, flagIndex);
            }

            partLocal.setFlags(flags);
            tx.commit();
        } catch (Exception e) {
            log.error("Unable to set partition flag (index: "  + flagIndex + ", value: " + flagValue +"), partitionId: "+partitionId, e);
            // The cause is logged along with the flag index, value and partition id. The caller
            // only gets a generic unavailability message.
            throw new RuntimeException("This feature is temporary unavailable");
        } finally {
            tx.end();
        }
    }

    public ChannelService getChannelService() {
        return callManager.getChannelService();
    }

    public NiceLicenseManager getNiceLicenseManager() {
        return niceLicenseManager;
    }

    public CCCustomResourcesMgr getCustomResourcesManager() {
        return customResourcesManager;
    }

    public Verint getVerint() {
        return verint;
    }

    public Multimap<String, String> getVerintSipHeaders() {
        // The lock covers the null check and the header read together, so verint is used only when
        // it is non-null. With no Verint instance, an empty immutable multimap is returned instead
        // of null.
        synchronized (verintLock) {
            if (verint != null) {
                return verint.getSipHeaders();
            }
        }
        return ImmutableSetMultimap.of();
    }

    public TtsClientService getTtsClientService() {
        // The TTS client is created lazily on first use. There is no lock and the field is not
        // volatile, so concurrent first calls may each create an instance.
        if (ttsClientService == null) {
            ttsClientService = getCallManager().getTelecomFactory().createTtsClientService();
        }
        return ttsClientService;
    }

    @MBeanOperation(description = "Returns object name of Channel Service used", impactType = MBeanOperation.ImpactType.INFO)
    public String getChannelServiceName() {
        // This returns the literal text "null" when no channel service is available, so the MBean
        // output always has a string.
        return getChannelService() == null ? "null" : getChannelService().getObjectName().toString();
    }

    @MBeanOperation(description = "Prints trusted certificates for this domain.", impactType = MBeanOperation.ImpactType.INFO)
    public String printCertificates() {
        return certManager.printCerts();
    }

    @MBeanOperation(description = "Reinitialize Certificate Manager.", impactType = MBeanOperation.ImpactType.ACTION)
    public String reloadCertificates() {
        // Any failure while reinitializing is returned as the exception message instead of being
        // thrown to the JMX caller.
        try {
            certManager.init();
            return "Certification Manager reinitialized";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @MBeanOperation(description = "Set 'Accept all certificates' option of Cert Manager", impactType = MBeanOperation.ImpactType.ACTION)
    public void setAcceptAllCertificates(
            @MBeanParameter(name = "accept", description = "accept") boolean accept)
            throws Exception
    {
        certManager.setAcceptAllCerts(accept);
    }

    /**
     * Returns a custom log id for this domain.
     */
    public String getLogId() {
        // The id has the form "<domainId.domain>". For example, id 42 with domain "acme" gives
        // "<42.acme>".
        return "<" + domainId + "." + domain + ">";
    }

    @MBeanOperation(description = "Start record of analysis part of call.", impactType = MBeanOperation.ImpactType.ACTION)
    public String recordCallAnalysisEnable(
            @MBeanParameter(name = "campaignId", description = "Campaign ID") long campaignId,
            @MBeanParameter(name = "minutes", description = "Recording duration in minutes. Default: 2 hours") long minutes,
            @MBeanParameter(name = "lines", description = "Recording lines limit") int linesNumber,
            @MBeanParameter(name = "password", description = "Password to overflow default lines limit (10 lines)") int passwd) {

        // A zero or negative duration falls back to 120 minutes, which is the "2 hours" given in
        // the parameter description.
        if (minutes <= 0) {
            minutes = 120; // default value
        }
        try {
            // This only checks that the campaign exists in this domain; the result is discarded. A
            // FinderException means the campaign is not valid, and the operation returns before
            // any recording is registered.
            PDCampaignUtil.getLocalHome(partitionId).findById(
                    getDomainId(),
                    Long.valueOf(campaignId));
        } catch (javax.ejb.FinderException e) {
            return "Campaign ID " + campaignId + " is not valid in this domain.";
        }
        int lines = linesNumber;
        // Without the override value, the line count is capped at 10. For example, linesNumber=25
        // becomes lines=10, while linesNumber=5 stays 5. With the override value, the requested
        // count is used as is, even when it is zero or negative.
        if (passwd != 603600 && linesNumber > 10) {
            lines = 10;
        }
        log.info("AMD DR lines number is set to " + lines);
        // The duration goes in as milliseconds, so the default 120 minutes becomes 120*60*1000 =
        // 7,200,000 ms. The message branches treat a false result from add as a new entry and a
        // true result as an extension of an existing one.
        if (!recordCallAnalisys.add(campaignId,
                minutes * 60L * 1000L,
                lines)) {
            return "Record call analysis has been enabled on "
                    + lines + " lines for Campaign ID " + campaignId + " for "
                    + minutes + " minutes.";
        } else {
            return "Record call analysys has been prolonged on "
                    + lines + " lines for Campaign ID " + campaignId + ". It will be disabled in "
                    + minutes + " minutes.";
        }
    }

    @MBeanOperation(description = "Cancel recording of analysis part of call.", impactType = MBeanOperation.ImpactType.ACTION)
    public String recordCallAnalysisDisable(
            @MBeanParameter(name = "campaignId", description = "Campaign ID") long campaignId) {
        if (recordCallAnalisys.remove(campaignId)) {
            return "Record call analysys has been disabled for Campaign ID " + campaignId;
        } else {
            return "Call analysys for Campaign ID " + campaignId + " has not been activated.";
        }
    }

    @MBeanOperation(description = "Cancel all recording analysis.", impactType = MBeanOperation.ImpactType.ACTION)
    public void recordCallAnalysisDisableAll() {
        recordCallAnalisys.clear();
    }

    @MBeanOperation(description = "List recording analysis Status", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String recordCallAnalysisList() {
        return "Campaign ID and time recording will be stopped:\n" + recordCallAnalisys.toString();
    }

    @Override
    public DebugRecordingResource getDebugRecordingResource(long campaignId) {
        return recordCallAnalisys.getRecordingCounterForCampaign(campaignId);
    }

    @MBeanOperation( description = "View whole Voicemail-to-skill queue", impactType = MBeanOperation.ImpactType.INFO)
    public String showVoicemailToSkillQueue() {
        return getVoicemailManager().showVoicemailToSkillQueue();
    }

    @MBeanOperation( description = "View voicemail-to-skill queue state for all skills", impactType = MBeanOperation.ImpactType.INFO)
    public String showVoicemailToSkillQueueState() {
       return getVoicemailManager().showVoicemailToSkillQueueState();
    }

    @MBeanOperation( description = "View database information", impactType = MBeanOperation.ImpactType.INFO)
    public String showDBInfo() {
        Connection conn = null;
        StringBuilder sb = new StringBuilder(256);
        DBInfo dbInfo = partLocal.getDBInfo();
        String dsName = dbInfo.getDsName();
        // A null data source name on the partition means the partition uses the main application
        // DB. Any other value means a customer DB described by dbInfo.
        if (dsName == null) {
            // dsName is null --> its main DB
            sb.append("Type:    Main DB");
            sb.append("\nURL:     ");
            try {
                // Each connection is opened, queried for its URL and closed in its own try block.
                // A failure shows up inline as "[ERROR: msg]", and the report goes on to the
                // replica.
                conn = DBCon.getAppConnection(true);
                sb.append(conn.getMetaData().getURL());
            } catch (Exception e) {
                sb.append("[ERROR: ");
                sb.append(e.getMessage());
                sb.append(']');
            } finally {
                SqlUtil.close(conn);
                // Resetting conn stops the replica block's finally from closing the first
                // connection again when the replica lookup throws before assigning.
                conn = null;
            }
            sb.append("\nRep URL: ");
            try {
                conn = DBCon.getRepAppConnection();
                sb.append(conn.getMetaData().getURL());
            } catch (Exception e) {
                sb.append("[ERROR: ");
                sb.append(e.getMessage());
                sb.append(']');
            } finally {
                SqlUtil.close(conn);
            }
        } else {
            // customer DB
            sb.append("Type:        Customer DB");
            sb.append("\nDS Name:     ");
            sb.append(dsName);
            sb.append("\nDB Name:     ");
            sb.append(dbInfo.getDbName());
            sb.append("\nURL:         ");
            try {
                conn = DBCon.getCustomerConnection(dbInfo);
                sb.append(conn.getMetaData().getURL());
            } catch (Exception e) {
                sb.append("[ERROR: ");
                sb.append(e.getMessage());
                sb.append(']');
            } finally {
                SqlUtil.close(conn);
                conn = null;
            }

            sb.append('\n');
            dsName = dbInfo.getRepDsName();
            sb.append("\nRep DS Name: ");
            sb.append(dsName);            
            sb.append("\nRep DB Name: ");
            // The replica's DB name is printed with getDbName, the same getter used for the
            // primary DB name.
            sb.append(dbInfo.getDbName());
            sb.append("\nRep URL:     ");
            try {
                conn = DBCon.getRepCustomerConnection(dbInfo);
                sb.append(conn.getMetaData().getURL());
            } catch (Exception e) {
                sb.append("[ERROR: ");
                sb.append(e.getMessage());
                sb.append(']');
            } finally {
                SqlUtil.close(conn);
            }
        }
        sb.append('\n');
        return sb.toString();
    }

    @MBeanOperation( description = "Parameters of tone played on incoming/outgoing call to agent.", impactType = MBeanOperation.ImpactType.ACTION)
    public void setPlayToneOnCallParams(
            @MBeanParameter(name = "freq1", description = "Frequency, Hz. Default=500") int freq1,
            @MBeanParameter(name = "freq2", description = "Frequency, Hz. Default=0") int freq2,
            @MBeanParameter(name = "duration", description = "Duration, ms. Default = 400") int duration)
    {
        // The values are passed straight through without range checks. The parameter descriptions
        // give the defaults as 500 Hz, 0 Hz and 400 ms.
        callManager.setCallAcceptanceToneParams(new DTMFParams(freq1, freq2, duration));
    }

    @MBeanOperation( description = "Shows parameters set by setPlayToneOnCall()", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String showPlayToneOnCallParams() {
        return callManager.getCallAcceptanceToneParams().toString();
    }

    @MBeanOperation( description = "Get configuration of domain's file transfer service - time when transfer isn't allowed and is allowed", impactType = MBeanOperation.ImpactType.INFO)
    public String getFileTransferConfig() {
        // A null config means file transfer is not set up for this domain. The getter then reports
        // "default" and the setter refuses the change.
        if (fileTransferDomainConfig != null) {
            return fileTransferDomainConfig.getSchedule().getConfigText();
        } else {
            return "default";
        }
    }

    @MBeanOperation( description = "Configure domain's file transfer service - time when transfer isn't allowed and is allowed", impactType = MBeanOperation.ImpactType.ACTION)
    public String setFileTransferConfig(
            @MBeanParameter(name = "config", description = "the configure, for example 'daily*10pm-6am'") String config)
    {
        if (fileTransferDomainConfig != null) {
            try {
                // Database errors are returned as text so the JMX caller sees them. Other
                // exceptions propagate.
                fileTransferDomainConfig.setConfig(config, true);
                return "ok";
            } catch (DatabaseException e) {
                return e.toString();
            }
        } else {
            return "FilesExchange isn't configured";
        }
    }

    public PromptManager getPromptManager() {
        return promptManager;
    }

    public ObjectOwnershipManager getObjectOwnershipManager() {
        return objectOwnershipManager;
    }

    public IvrDebugRequestManager getIvrDebugRequestManager() {
        return ivrDebugRequestManager;
    }

    /**
     * Returns the extension configuration checker.
     */
    public ExtensionChecker getExtensionChecker() {
        return extChecker;
    }

    @MBeanOperation( description = "test only", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String tcallStat() {
        return "No longer supported";
    }

    @MBeanOperation( description = "test monitoring", impactType = MBeanOperation.ImpactType.ACTION)
    public void testMonitoring(
            @MBeanParameter(name = "agentName") String agentName,
            @MBeanParameter(name = "supervisorName") String supervisorName,
            @MBeanParameter(name = "monitorType", description = "1-Silence, 2-Barge-In, 3-Whispiring") int monitorType)
            throws Exception {
        MonitorType type = MonitorType.OFF;
        // Codes 1 to 3 map to silence, barge-in and whispering monitoring. Any other code leaves
        // the type OFF.
        if (monitorType == 1) {
            type = MonitorType.SILENCE;
        } else if (monitorType == 2) {
            type = MonitorType.BARGE_IN;
        } else if (monitorType == 3) {
            type = MonitorType.WHISPERING;
        }
        // Both users are looked up by name, and a FinderException from either lookup propagates to
        // the caller. The supervisor's session is looked up for the "DomainSupervisor" role, and
        // its station is used as the monitoring endpoint.
        Long agentId = (Long)LocalHomes.getUserMainHome(false).findByName(agentName).getPrimaryKey();
        Long supervisorId = (Long)LocalHomes.getUserMainHome(false).findByName(supervisorName).getPrimaryKey();
        CCUserSessionImpl session = (CCUserSessionImpl)getUserSessionManager().getUserSessionForUser(supervisorId, "DomainSupervisor");
        monitorManager.monitorAgent(agentId, session.getStation(), type);
    }

    @MBeanOperation( description = "Show monitoring information", impactType = MBeanOperation.ImpactType.INFO)
    public String showMonitoringInfo() {
        return monitorManager.toString();
    }

}
