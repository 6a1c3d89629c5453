package com.syratec.cc.spi;

import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.cloudsvc.conf.CloudServicesConfiguration;
import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.conf.MrcpHeaders;
import com.syratec.cc.conf.interfaces.GlobalVccFeature;
import com.syratec.cc.interfaces.IPRange;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleDeletionException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.cc.interfaces.ScheduleIsProcessingException;
import com.syratec.cc.interfaces.ScheduleNotFoundException;
import com.syratec.cc.interfaces.TrustedIPInfo;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.inf.AccountUpdatedNotification;
import com.syratec.inf.DomainFileReplicationsUpdateMessage;
import com.syratec.inf.DomainUpdateMessage;
import com.syratec.inf.SystemUserUpdatedMessageHandler;
import com.syratec.inf.UserUpdatedNotification;
import com.syratec.inf.VccConfigChangedMessage;
import com.syratec.inf.VccConfigUpdateNotificator;
import com.syratec.inf.domain.DomainHostService;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FileExportMessage;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.media.interfaces.RemoteFileException;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.media.StaticTtsCleaner;
import com.syratec.ivr.modules.httpclient.api.factory.ProvidedAsyncHttpClientOptions;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.nice.NiceException;
import com.syratec.nice.NiceLicense;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.nice.cti.CtiHarness;
import com.syratec.scheduler.sum.SumScheduleHolder;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CastUtils;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.ListenersProxy;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.inject.Inject;
import org.jboss.logging.Logger;

@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService
        implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener {
    @Inject
    private DomainHostService domainHostService;

    private Logger log = null;
    private DomainLocal domainLocal = null;
    private volatile String domainName = "Unknown";

    private volatile CCUserSessionManager sessionManager = null;
    private volatile CallManagerImpl callManager = null;
    private long partitionId;
    private Long domainId;
    private volatile CCEventBus eventBus;
    private final PublishingService publishingService;
    private volatile CCConfigurationManager configurationManager = null;
    private volatile CCRecordingManager recManager = null;
    private volatile CtiHarness ctiHarness = null;
    private final Lock niceSynchronizationLock = new ReentrantLock();
    private volatile ListenersProxy<Consumer<ProvidedAsyncHttpClientOptions.Option>> asyncHttpClientOptionsChanged;
    private volatile NiceLicenseManager niceLicenseManager = null;
    private volatile CloudServicesConfiguration cloudServicesConfiguration;
    private FileUpdatesRegistry fupReg;

    private final MrcpHeaders domainDefaultMrcptHeaders = new MrcpHeaders();

    @MBeanOperation(description = "Show prefix-to-ANI mapping", impactType = MBeanOperation.ImpactType.INFO)
    public String showPrefixToAniMap() {
        return callManager.getAniGroupsMgr().aniGroupsToString();
    }

    @Override
    @MBeanOperation(description = "Create SUM schedule", impactType = MBeanOperation.ImpactType.ACTION)
    public SumScheduleHolder createSumSchedule(@MBeanParameter(name = "schedule", description = "SUM schedule to add") SumScheduleHolder schedule)
            throws RemoteException, ScheduleCreationException,
            ScheduleInvalidCrmFieldException {
        return new SumScheduleHolder(getSumManager().createSchedule(schedule.schedule));
    }

    @Override
    @MBeanOperation(description = "Remove SUM schedule", impactType = MBeanOperation.ImpactType.ACTION)
    public void removeSumSchedule(@MBeanParameter(name = "scheduleId", description = "SUM schedule ID to remove") Long scheduleId, @MBeanParameter(name = "ignoreStatus", description = "Should ignore schedule status") boolean ignoreStatus)
            throws RemoteException, ScheduleNotFoundException,
            ScheduleIsProcessingException, ScheduleDeletionException {
        getSumManager().removeSchedule(scheduleId, null, ignoreStatus);
    }

    @Override
    @MBeanOperation(description = "Create list", impactType = MBeanOperation.ImpactType.ACTION)
    public void createList(@MBeanParameter(name = "listName", description = "List name to create") String listName)
            throws NameUniquenessException, CreateException {
        // List creation from this operation is audited under this fixed agent name.
        String agentName = "Vendor Helpdesk";
        PDListValue list = getConfigManager().createList(listName);
        EventLoggerHolder.log((logger) -> logger.onListAdded(getDomainId(), list.getId(), listName, User.create(null, agentName), null));
    }

    @MBeanOperation(description = "test validate ANI", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String validateANI(String ANI) {
        return configurationManager.validateANI(ANI).toString();
    }

    @MBeanOperation(description = "Delete static IVR in-built TTS promts generated for any IVR script.", impactType = MBeanOperation.ImpactType.ACTION)
    public String cleanupTtsPrompts() {
        int deletedPromptsCount = new StaticTtsCleaner(domainId, partitionId, configurationManager.getTtsVoices().getDefaultVoices()).clean();
        return deletedPromptsCount + " unused TTS prompt deleted";
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION, description = "Checks all the NASes domain can work with via file_nas table")
    public long replicateFileNases() {
        long result = -1;
        if (fupReg != null) {
            result = fupReg.replicateFileNases();
            log.info("replicateFileNases() result " + result);
        } else {
            log.info("replicateFileNases() fupReg is null");
        }
        return result;
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION, description = "Add prompts/greeting/resources into replication queue to prepare NAS into service")
    public long replicateFileNas(@MBeanParameter(name = "nasId", description = "Destination nas.id") long nasId) {
        return fupReg.replicateFileNas(nasId);
    }

    @MBeanOperation(description = "Test only. Send MSW message to JMS subsribers", impactType = MBeanOperation.ImpactType.ACTION)
    public void sendMSWMessage(@MBeanParameter(name = "user", description = "User name") String user, @MBeanParameter(name = "role", description = "AGENT/ADMIN/SUPERVISOR") String role, @MBeanParameter(name = "msg", description = "ANNOUNCE/CANCEL/START/RELOGIN/FRELOGIN/COMPLETE") String msg) {
        getUserSessionManager().testMSWJMS(user, role, msg);
    }

    public String getApplicationId() {
        // The identifier is unique per domain, for example "DomainApplications#42" for domain 42.
        return "DomainApplications#" + getDomainId();
    }

    @MBeanOperation(description = "Manages domains - redeploy domain", impactType = MBeanOperation.ImpactType.ACTION)
    public String redeployDomain(@MBeanParameter(name = "timeoutMs", description = "timeout in milliseconds given to domain to shut down before stopping forcibly") int timeoutMs) {
        try {
            return domainHostService.redeployDomain(domainId, timeoutMs);
        } catch (Exception e) {
            log.warn("Problems.", e);
            return "Exception: " + e.getMessage();
        }
    }

    @MBeanOperation(description = "Shows list of IVR scripts which are currently in IVR scripts cache", impactType = MBeanOperation.ImpactType.INFO)
    public String printIvrScriptCache() {
        StringBuilder sb = new StringBuilder();

        Collection<IvrExecutor> execs = getConfigManager().getIvrExecutorMgr().getAllCachedIvrExecutors();
        sb.append(execs.size()).append(" scripts loaded:\n");

        for (IvrExecutor exec : execs) {
            sb.append(exec.getScriptName());
            sb.append("(id=").append(exec.getId()).append(")");
            sb.append("\n");
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return "CCS: domain=" + getDomainName();
    }

    @MBeanOperation
    public String testSer(Long id) {
        Object sess = getUserSessionManager().getUserSessionForUser(id, "Agent");
        XStream marshal = new XStream();
        // Without references, shared objects are serialized in full at each occurrence instead of
        // as XStream reference paths.
        marshal.setMode(XStream.NO_REFERENCES);
        return marshal.toXML(sess);
    }

    @Override
    @MBeanOperation(description = "Synchronize domain with DB", impactType = MBeanOperation.ImpactType.ACTION)
    public void sync() {
        AccountUpdatedNotification.simulateAllNotifications(new AccountUpdatedMessengerImpl(this));
        handleMessage(new DomainFileReplicationsUpdateMessage(this, domainId));
        handleMessage(new DomainUpdateMessage(this, domainId, EnumSet.of(DomainUpdateMessage.DomainAttribute.FTP_SCHEDULE)));
        configurationManager.sync();
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        handleMessage(message);
    }

    /**
     * Order matters: the cloud-services configuration sees every message first, then each consumer
     * in turn may claim it. A claimed message stops here, so a message that one of these consumers
     * accepts never reaches the instanceof chain below.
     */
    private void handleMessage(Serializable message) {
        cloudServicesConfiguration.onConfigurationUpdate(message);
        // The supplier defers building the event consumer until the handler actually needs it.
        if (SystemUserUpdatedMessageHandler.consume(message,
                () -> SystemUserUpdatedEventConsumerImpl.create(eventBus, sessionManager))) {
            return;
        }
        if (AccountUpdatedNotification.consume(message, partitionId,
                new AccountUpdatedMessengerImpl(this))) {
            return;
        }
        if (UserUpdatedNotification.consume(message, new UserUpdatedMessageHandler(this))) {
            return;
        }
        if (message instanceof DomainFileReplicationsUpdateMessage) {
            updateRepl((DomainFileReplicationsUpdateMessage) message);
        } else if (message instanceof DomainUpdateMessage) {
            DomainUpdateMessage domainUpdateMessage = (DomainUpdateMessage) message;
            // Domain updates for other domains are ignored; domainId is a Long, so equals compares
            // values rather than references.
            if (domainUpdateMessage.getDomainId().equals(domainId)) {
                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NAME)) {
                    log.debug("attempt to update domainName");
                    // The name is re-read from domainLocal inside a task rather than on the
                    // message thread. domainName is volatile, so readers such as toString see the
                    // new value once the task has run.
                    executeTask(() -> {
                        domainName = domainLocal.getName();
                        log.debug("domainName updated to " + domainName);
                    });
                }

                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NASes)) {
                    recManager.onDomainNasUpdated();
                    // After the recording manager learns of the new NAS set, files are queued for
                    // replication to every NAS.
                    replicateFileNases();
                }

                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NICE_RECORDING_ENABLED)) {
                    // Every create/destroy of the CTI link happens under this lock, so concurrent
                    // NICE messages cannot leave two harnesses or a half-torn-down one.
                    niceSynchronizationLock.lock();
                    try {
                        // bit 29 of the domain flags: NICE recording enabled
                        if (FlagsUtil.isSet(domainLocal.getFlags(), 29)) {
                            // Enabling only creates a link when none exists, so a repeated enable
                            // message is a no-op. A failed create is logged and leaves ctiHarness
                            // as createCTI left it, so a later enable retries.
                            if (ctiHarness == null) {
                                try {
                                    createCTI();
                                } catch (NiceException e) {
                                    log.warn("Could not establish CTI link due to: ", e);
                                }
                            }
                        } else {
                            destroyCTI();
                        }
                    } finally {
                        niceSynchronizationLock.unlock();
                    }
                }

                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NICE_CTI_HOST)
                        || domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.BACKUP_NICE_CTI_HOST)
                        || domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NICE_LINK_VIA_SIP_PROXY)) {
                    niceSynchronizationLock.lock();
                    try {
                        // A host or SIP-proxy change rebuilds the link when NICE is enabled or a
                        // link is still up. The link is always destroyed before it is recreated.
                        // If neither holds, nothing is touched, and a later enable picks up the
                        // new settings.
                        if (FlagsUtil.isSet(domainLocal.getFlags(), 29)
                                || ctiHarness != null) {
                            destroyCTI();

                            try {
                                createCTI();
                            } catch (NiceException e) {
                                log.warn("Could not establish CTI link due to: ", e);
                            }
                        }
                    } finally {
                        niceSynchronizationLock.unlock();
                    }
                }

                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.FTP_HOST)) {
                    FTNotification.getSingleton().onFtpHostChanged(domainId);
                }

                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.GLOBAL)) {
                    getChannelService().onDomainGlobalStatusUpdated();
                    getFileReplicationService().getReplicationSession(domainId).onDomainAttributeGlobalChanged();
                }
                if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NUMBER_FORMAT)) {
                    // A number-format change triggers the same full configuration reload that
                    // sync() performs.
                    configurationManager.sync();
                }
            }
        } else if (message instanceof VccConfigChangedMessage) {
            VccConfigChangedMessage configChangedMessage = CastUtils.cast(message);

            // Both notificator calls receive the same message. Each checks its own property set
            // under its own config root, so one message can update both global features and HTTP
            // client options.
            VccConfigUpdateNotificator.consume(
                    configChangedMessage,
                    VccConfigUpdateNotificator.Params.builder()
                            .propertiesToCheckUpdatesFor(EnumSet.allOf(GlobalVccFeature.class))
                            .configRootPath(configurationManager.getVccConfigRootPath())
                            .propertyNameProvider(f -> f.getPropertyName())
                            .perDomainPropertyNameProvider(f -> f.getPerDomainPropertyName(domainId))
                            .onUpdateListener(GlobalVccFeatureUpdateListener.create(configurationManager))
                            .build()
            );
            VccConfigUpdateNotificator.consume(
                    configChangedMessage,
                    VccConfigUpdateNotificator.Params.builder()
                            .propertiesToCheckUpdatesFor(EnumSet.allOf(ProvidedAsyncHttpClientOptions.Option.class))
                            .configRootPath(configurationManager.getAsyncHttpClientConfig().getRoot())
                            .propertyNameProvider(f -> f.getName())
                            .perDomainPropertyNameProvider(f -> f.getPerDomainName(domainId))
                            .onUpdateListener(updatedOption -> {
                                // The stored option is refreshed before listeners are notified, so
                                // listeners reading the store see the new value.
                                configurationManager.getHttpClientOptionStore().refreshFeature(updatedOption);
                                asyncHttpClientOptionsChanged.proxy().accept(updatedOption);
                            })
                            .build()
            );
        } else if (message instanceof FileExportMessage) {
            FileExportMessage fileExportMessage = (FileExportMessage) message;
            // Only exports belonging to this domain are forwarded to admin subscribers.
            if (fileExportMessage.getFileExportRuleRunValue().getDomainId().equals(domainId)) {
                getPublishingService().publishMessage(new AdminMessage(101, fileExportMessage));
            }
        }
    }

    public void publishNiceLicenseLimitsChange() {
        // The three totals are published in this order: user, screen-recorded agent, then
        // scheduled agent licenses.
        publishingService.publishMessage(new AdminMessage(
                niceLicenseManager.getTotalLicenses(NiceLicense.USER),
                niceLicenseManager.getTotalLicenses(NiceLicense.SCREEN_RECORDED_AGENT),
                niceLicenseManager.getTotalLicenses(NiceLicense.IEX_SCHEDULED_AGENT)
        ));
    }

    private void updateRepl(DomainFileReplicationsUpdateMessage message) {
        getFileReplicationService().updateReplicationsForDomain(message.getDomainId());
    }

    /**
     * Campaign IDs are collected from every group the user belongs to. The HashSet removes
     * campaigns shared by several groups. A user in no group yields an empty collection.
     */
    public Collection<Long> getCampaignsForUser(Long userId) throws FinderException {
        UserLocal userLocal = CustomerLocalHomes.getUserHome(partitionId).findById(userId, domainId, false);

        Collection<UserGroupLocal> userGroups = userLocal.getUserGroups();
        Collection<Long> result = new HashSet<Long>();
        PDCampaignLocalHome campaignHome = PDCampaignUtil.getLocalHome(partitionId);

        for (UserGroupLocal userGroup : userGroups) {
            result.addAll(campaignHome.getIdsByUserGroupId(userGroup.getId()));
        }

        return result;
    }

    @MBeanOperation(description = "set trusted IP list", impactType = MBeanOperation.ImpactType.ACTION)
    public void setAccessList(@MBeanParameter(name = "ipList", description = "ADDR1:ADDR2;ADDR3:ADDR4...") String ipList) throws Exception {
        List<IPRange> list = new ArrayList<IPRange>();
        for (String rng : ipList.split(";")) {
            String[] pair = rng.split(":");
            list.add(new IPRange(pair[0], pair[1]));
        }
        getUserSessionManager().setTrustedIPs(new TrustedIPInfo(true, list));
    }

    @MBeanOperation(description = "set trusted IP list", impactType = MBeanOperation.ImpactType.ACTION)
    public void addToAccessList(String from, String to) throws Exception {
        TrustedIPInfo info = getUserSessionManager().getTrustedIPs();
        info.getItems().add(new IPRange(from, to));
        getUserSessionManager().setTrustedIPs(info);
    }

    @MBeanOperation(description = "get trusted IP list in HTML format", impactType = MBeanOperation.ImpactType.INFO)
    public String getAccessList() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (IPRange rng : getUserSessionManager().getTrustedIPs().getItems()) {
            sb.append("[").append(rng.getFromAddress().getHostAddress())
                    .append(", ").append(rng.getToAddress().getHostAddress()).append("]<br>");
        }
        return sb.toString();
    }

    public MrcpHeaders getDomainDefaultMrcpHeaders() {
        return domainDefaultMrcptHeaders;
    }

    @MBeanOperation(description = "Get MRCP headers applied to speech recognition requests of curent domain", impactType = MBeanOperation.ImpactType.INFO)
    public String getDefaultMrcptHeaders() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : domainDefaultMrcptHeaders.getDefaultMrcpHeadersAsStrings().entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        return sb.toString();
    }

    @MBeanOperation(description = "Add a MRCP header to speech recognition requests of curent domain", impactType = MBeanOperation.ImpactType.ACTION)
    public String addDefaultMrcpHeader(@MBeanParameter(name = "headerName", description = "Name of header to add, as MrcpHeaderName enum value") String headerName, @MBeanParameter(name = "headerValue", description = "Default header value") String headerValue) {
        // The reply shows the previous value, which may be null when the header was not set
        // before, together with the full current header set.
        String old = domainDefaultMrcptHeaders.addMrcpHeader(headerName, headerValue);
        return "Previous value of " + headerName + "=" + old + ", current state:\n" + getDefaultMrcptHeaders();
    }

    @MBeanOperation(description = "Remove a MRCP header from speech recognition requests of curent domain", impactType = MBeanOperation.ImpactType.ACTION)
    public String removeDefaultMrcpHeader(@MBeanParameter(name = "headerName", description = "Name of header to remove") String headerName) {
        // The word "all", in any case, clears every header instead of removing one named "all".
        if (headerName.equalsIgnoreCase("all")) {
            domainDefaultMrcptHeaders.removeAll();
            return "Cleanded up";
        }
        String old = domainDefaultMrcptHeaders.removeMrcpHeader(headerName);
        return headerName + " removed, old value " + old + ", current state:\n" + getDefaultMrcptHeaders();
    }

    /**
     * Reads the remote file block by block to prove it is fully readable. The loop stops early on
     * an empty block so a short file cannot spin forever. Read succeeds only if the bytes read
     * equal the reported size. For example, size 10000 with blocks of 4096, 4096 and 1808 ends
     * with offset 10000, which is successful.
     */
    private static void checkRemote(RemoteBlockFile rFile, StringBuilder buf) throws IOException, RemoteException, RemoteFileException {
        long len = rFile.getFileSize();
        buf.append("Remote: fileLen=" + len);
        long offset = 0;
        while (offset < len) {
            byte[] block = rFile.getBlock(offset);
            offset += block.length;
            if (block.length < 1)
                break;
        }
        buf.append(", read " + (offset == len ? "successful" : "unsuccessful"));
    }

    @MBeanOperation(description = "check the prompt", impactType = MBeanOperation.ImpactType.INFO)
    public String checkPrompt(@MBeanParameter(name = "promptName", description = "path to check") String promptName) {
        StringBuilder buf = new StringBuilder();
        try {
            checkRemote(getPromptManager().getPromptFile(promptName, null), buf);
        } catch (Throwable e) {
            buf.append(e.toString());
        }
        return buf.toString();
    }
}
