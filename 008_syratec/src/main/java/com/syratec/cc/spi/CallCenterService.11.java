package com.syratec.cc.spi;

import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.interfaces.RecordOnHoldType;
import com.syratec.cti.CTIService;
import com.syratec.cti.calabrio.Calabrio;
import com.syratec.cti.verint.SuffixAgentMapper;
import com.syratec.cti.verint.Verint;
import com.syratec.cti.verint.VerintException;
import com.syratec.cti.verint.datasources.ApiKey;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.gast.RouterAgentFanout;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.RisPairLocal;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.interfaces.VerintEnvLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.nice.NiceException;
import com.syratec.nice.NiceLicenseManager;
import com.syratec.nice.cti.CtiConnectionState;
import com.syratec.nice.cti.CtiConnector;
import com.syratec.nice.cti.CtiHarness;
import com.syratec.nice.cti.CtiStatistic;
import com.syratec.scc.sync.SoCoCareTriggers;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.google.common.base.Preconditions;
import java.sql.Connection;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import javax.inject.Inject;
import org.jboss.logging.Logger;

@VccService
@MBean(description = "Call Center Service, deployed per each customer domain.")
public class CallCenterService implements CallCenterServiceMBean, CallCenterConstants, DCComMessageListener {
    @Inject
    private DCComProvider dccomProvider;
    private Logger log = null;
    private DomainLocal domainLocal = null;
    private PartitionLocal partLocal = null;
    private ExtentsLocal extentsLocal = null;
    private long partitionId;
    private Long domainId;
    private RouterAgentFanout routerAgentFanout;
    private volatile CCCrmManager crmManager = null;
    private volatile CTIService ctiService = null;
    private volatile CtiHarness ctiHarness = null;
    private final Lock niceSynchronizationLock = new ReentrantLock();
    private volatile Verint verint = null;
    private final Object verintLock = new Object();
    private volatile Calabrio calabrio = null;
    private final Lock calabrioLock = new ReentrantLock();
    private volatile RecordOnHoldType recordOnHoldType = RecordOnHoldType.NONE;
    private volatile NiceLicenseManager niceLicenseManager = null;
    private volatile boolean isPcoDomain = false;

    @MBeanOperation(description = "Establish notifications to Verint", impactType = MBeanOperation.ImpactType.ACTION)
    public String toggleVerint(@MBeanParameter(name = "Connect timeout ms", description = "Connect timeout in milliseconds") Integer connectTimeoutMs,
            @MBeanParameter(name = "Read timeout ms", description = "Read timeout in milliseconds") Integer readTimeoutMs,
            @MBeanParameter(name = "Secure connection", description = "Whether to use secure connection") boolean secure,
            @MBeanParameter(name = "Primary RIS. Required", description = "[[DNS or IP]:[PORT]]") String primaryRisAddress,
            @MBeanParameter(name = "Secondary RIS", description = "[[DNS or IP]:[PORT]]") String secondaryRisAddress,
            @MBeanParameter(name = "EM address. Required", description = "[[DNS or IP]:[PORT]]") String emAddress,
            @MBeanParameter(name = "Datasource", description = "Configured datasource") String datasource,
            @MBeanParameter(name = "Agent suffix", description = "Agent ID+Suffix = Employee ID") String agentSuffix,
            @MBeanParameter(name = "API Key ID", description = "Verint API Key ID") String apiKeyId,
            @MBeanParameter(name = "API Key Value", description = "Verint API Key Value") String apiKeyValue) {

        Preconditions.checkArgument(primaryRisAddress != null && !primaryRisAddress.isEmpty(), "Primary RIS is required argument");
        Preconditions.checkArgument(emAddress != null && !emAddress.isEmpty(), "EM address is required argument");
        // When a datasource is given, a null suffix becomes empty, so a SuffixAgentMapper is still
        // installed, with an empty suffix. Without a datasource, a null suffix leaves the mapper
        // out.
        if (datasource != null) {
            agentSuffix = (agentSuffix == null ? "" : agentSuffix);
        }
        // A null timeout is sent on as -1.
        connectTimeoutMs = (connectTimeoutMs == null ? -1 : connectTimeoutMs);
        readTimeoutMs = (readTimeoutMs == null ? -1 : readTimeoutMs);

        // The address must be "host:port"; with no colon, index 1 is out of bounds and the call
        // throws. The same secure flag is applied to the primary RIS, the secondary RIS and the
        // EM.
        String[] primaryRisHostAddressAndPort = primaryRisAddress.split(":", 2);
        String primaryRisHostAddress = primaryRisHostAddressAndPort[0];
        int primaryRisPort = Integer.parseInt(primaryRisHostAddressAndPort[1]);
        String secondaryRisHostAddress = null;
        int secondaryRisPort = -1;
        if (secondaryRisAddress != null && !secondaryRisAddress.isEmpty()) {
            String[] secondaryRisHostAddressAndPort = secondaryRisAddress.split(":", 2);
            secondaryRisHostAddress = secondaryRisHostAddressAndPort[0];
            secondaryRisPort = Integer.parseInt(secondaryRisHostAddressAndPort[1]);
        }
        String[] emHostAddressAndPort = emAddress.split(":", 2);
        String emHostAddress = emHostAddressAndPort[0];
        int emPort = Integer.parseInt(emHostAddressAndPort[1]);

        String result = switchOnVerintNotifications(domainLocal.getWfmVerintCode(), connectTimeoutMs, readTimeoutMs,
                secure, primaryRisHostAddress, primaryRisPort, secure, secondaryRisHostAddress, secondaryRisPort, secure,
                emHostAddress, emPort, datasource, agentSuffix, apiKeyId, apiKeyValue);
        log.infov("JMX console call result: {0}", result);
        return result;
    }

    private void checkVerintCTI() {
        try (Transaction tr = TransactionUtils.beginJoinableTransaction()) {
            if (partLocal.hasTenantFeature(TenantFeature.VERINT_CALL_RECORDING)) {
                log.debug("Trying to set up Verint notifications for domain " + domainLocal.getId());
                String primaryRisAddress = null;
                boolean securePrimaryRis = false;
                String secondaryRisAddress = null;
                boolean secureSecondaryRis = false;
                String emAddress = null;
                boolean secureEM = false;
                String apiKeyId = null;
                String apiKeyValue = null;
                VerintEnvLocal verintEnv = domainLocal.getVerintEnv();
                if (verintEnv != null && verintEnv.getEnabled()) {
                    RisPairLocal risPair = domainLocal.getRisPair();
                    if (risPair != null) {
                        primaryRisAddress = risPair.getPrimaryUrl();
                        securePrimaryRis = risPair.getSecurePrimaryUrl();
                        secondaryRisAddress = risPair.getSecondaryUrl();
                        secureSecondaryRis = risPair.getSecureSecondaryUrl();
                    }
                    emAddress = verintEnv.getEnterpriseManagementUrl();
                    secureEM = verintEnv.getSecureEnterpriseManagementUrl();
                    apiKeyId = verintEnv.getAuthTokenId();
                    apiKeyValue = verintEnv.getAuthTokenValue();
                } else {
                    // Legacy path: addresses come from the domain's WFM fields and the secure
                    // flags come from bits of the WFM Verint flags. No API key is read here, so
                    // the key stays null and none is set on the builder.
                    primaryRisAddress = domainLocal.getWfmPrimaryRisAddress();
                    securePrimaryRis = FlagsUtil.isSet(domainLocal.getWfmVerintFlags(), 60);
                    secondaryRisAddress = domainLocal.getWfmSecondaryRisAddress();
                    secureSecondaryRis = FlagsUtil.isSet(domainLocal.getWfmVerintFlags(), 62);
                    emAddress = domainLocal.getWfmEmAddress();
                    secureEM = FlagsUtil.isSet(domainLocal.getWfmVerintFlags(), 61);
                }
                String[] primaryRisHostAddressAndPort = null;
                String[] secondaryRisHostAddressAndPort = null;
                String[] emHostAddressAndPort = null;
                // Each address must contain a host and a port separated by the first colon;
                // anything after that colon is the port, so "h:1:2" fails later in parseInt. The
                // secondary RIS is optional, but if it is present it must be well formed, or
                // nothing is set up. Assignments inside the condition rely on short-circuit order,
                // so an array is only read after its own split succeeded.
                if (primaryRisAddress != null && (primaryRisHostAddressAndPort = primaryRisAddress.split(":", 2)).length == 2
                        && (secondaryRisAddress == null || (secondaryRisHostAddressAndPort = secondaryRisAddress.split(":", 2)).length == 2)
                        && emAddress != null && (emHostAddressAndPort = emAddress.split(":", 2)).length == 2) {
                    try {
                        String secondaryRisHostAddress = null;
                        int secondaryRisPort = -1;
                        if (secondaryRisAddress != null) {
                            secondaryRisHostAddress = secondaryRisHostAddressAndPort[0];
                            secondaryRisPort = Integer.parseInt(secondaryRisHostAddressAndPort[1]);
                        }
                        // Timeouts of -1 and a null datasource and suffix are passed here, while
                        // the JMX toggle passes values from its caller. A null suffix means no
                        // agent mapper is installed.
                        switchOnVerintNotifications(domainLocal.getWfmVerintCode(), -1, -1, securePrimaryRis,
                                primaryRisHostAddressAndPort[0], Integer.parseInt(primaryRisHostAddressAndPort[1]),
                                secureSecondaryRis, secondaryRisHostAddress, secondaryRisPort,
                                secureEM, emHostAddressAndPort[0], Integer.parseInt(emHostAddressAndPort[1]),
                                null, null, apiKeyId, apiKeyValue);
                        log.infov("Verint notifications: {0}", verint);
                    } catch (Throwable e) {
                        log.warnv(e, "Failed to set up Verint notifications: primary RIS:{0} secondary RIS:{1} em:{2}",
                                primaryRisAddress, secondaryRisAddress, emAddress);
                    }
                } else {
                    log.warnv("Failed to set up Verint notifications: primary RIS:{0} secondary RIS:{1} em:{2}",
                            primaryRisAddress, secondaryRisAddress, emAddress);
                }
            } else {
                log.info("Verint notifications are disabled");
            }

            tr.commit();

        }
    }

    /**
     * Replaces any running Verint integration with a new one built from the given endpoints. The
     * result text always begins with the outcome of switching off the previous instance, then
     * either the failure or the new instance's description. A port of -1 and a null secondary host
     * mean no secondary RIS; a timeout of -1 is passed through unchanged to the builder.
     */
    private String switchOnVerintNotifications(String verintCode,
            int connectTimeoutMs,
            int readTimeoutMs,
            boolean securePrimaryRis,
            String primaryRisHostAddress,
            int primaryRisPort,
            boolean secureSecondaryRis,
            String secondaryRisHostAddress,
            int secondaryRisPort,
            boolean secureEM,
            String emHostAddress,
            int emPort,
            String datasource,
            String agentSuffix,
            String apiKeyId,
            String apiKeyValue) {
        synchronized (verintLock) {
            StringBuilder result = new StringBuilder(256);
            // Switching off first, under the same lock, keeps the two instances from being
            // registered at the same time. If switching off fails, the old listeners may stay
            // registered while a new instance is still built.
            result.append(switchOffVerintNotifications()).append("\n");
            try {
                // Each build creates a new scheduled pool of 10 threads, so the old instance must
                // be shut down for its pool to be released.
                Verint.VerintBuilder verintBuilder = new Verint.VerintBuilder(verintCode, this,
                        Executors.newScheduledThreadPool(10, getThreadFactory().newThreadFactory("Verint")), crmManager,
                        connectTimeoutMs, readTimeoutMs,
                        securePrimaryRis, primaryRisHostAddress, primaryRisPort,
                        secureEM, emHostAddress, emPort
                );
                if (secondaryRisHostAddress != null && !secondaryRisHostAddress.isEmpty()) {
                    verintBuilder.secondaryRIS(secureSecondaryRis, secondaryRisHostAddress, secondaryRisPort);
                }
                if (datasource != null && !datasource.isEmpty()) {
                    verintBuilder.datasource(datasource);
                }
                if (agentSuffix != null) {
                    verintBuilder.agentMapper(new SuffixAgentMapper(agentSuffix));
                }
                if (apiKeyId != null && apiKeyValue != null) {
                    verintBuilder.apiKey(new ApiKey(apiKeyId, apiKeyValue));
                }
                // The field is only assigned after a successful build. On a VerintException it
                // stays null, because switching off has already cleared it, and no listeners are
                // registered.
                verint = verintBuilder.build();
            } catch (VerintException e) {
                log.error("Failed to switch on Verint notifications due to:", e);
                return result.append("Failed to switch on Verint notifications due to:").append(e).toString();
            }

            // Registration happens after the try block, so a failed build never leaves
            // half-registered listeners. The random key is never kept; removal goes through the
            // listener object instead.
            routerAgentFanout.addListener(UUID.randomUUID().toString(), verint.getAgentListener());
            ctiService.registerCTINotifierFactory(verint.getNotifierFactory());
            dccomProvider.addListener(verint.getMessageListener());

            return result.append("Verint notifications are on:\n").append(verint).toString();
        }
    }

    @MBeanOperation(description = "Terminate notifications to Verint", impactType = MBeanOperation.ImpactType.ACTION)
    public String switchOffVerintNotifications() {
        synchronized (verintLock) {
            if (verint == null) {
                return "Verint notifications were already switched off";
            }

            try {
                routerAgentFanout.delListener(verint.getAgentListener());
                ctiService.unregisterCTINotifierFactory(verint.getNotifierFactory());
                dccomProvider.removeListener(verint.getMessageListener());

                verint.shutdown();
                verint = null;
                return "Verint notifications are switched off";
            } catch (VerintException e) {
                log.error("Failed to switch off Verint notifications due to:", e);
                return "Failed to switch off Verint notifications due to:" + e;
            }
        }
    }

    @MBeanOperation(description = "Establish/terminate Calabrio Kafka notifications", impactType = MBeanOperation.ImpactType.ACTION)
    public String toggleCalabrio() {
        // The lock is reentrant, so restartCalabrio and stopCalabrio can take it again while it is
        // held here. The null check and the switch therefore happen as one step.
        calabrioLock.lock();
        try {
            String result;
            if (calabrio == null) {
                result = restartCalabrio();
            } else {
                result = stopCalabrio();
            }
            log.infov("JMX console call result: {0}", result);
            return result;
        } finally {
            calabrioLock.unlock();
        }
    }

    /**
     * Always stops any current instance before creating a new one, so calling it twice does not
     * register duplicate listeners.
     */
    private String restartCalabrio() {
        calabrioLock.lock();
        try {
            stopCalabrio();
            calabrio = new Calabrio(getDomainId(), getCRMManager(), getUserManager());
            routerAgentFanout.addListener(UUID.randomUUID().toString(), calabrio.getRouterAgentListener());
            ctiService.registerCTINotifierFactory(calabrio.getCtiNotifierFactory());
            return "Calabrio notifications are switched on";
        } finally {
            calabrioLock.unlock();
        }
    }

    private String stopCalabrio() {
        calabrioLock.lock();
        try {
            if (calabrio == null) {
                return "Calabrio notifications are switched off";
            }
            // Listeners are unregistered before shutdown, so no notification reaches a Calabrio
            // instance that is shutting down.
            ctiService.unregisterCTINotifierFactory(calabrio.getCtiNotifierFactory());
            routerAgentFanout.delListener(calabrio.getRouterAgentListener());
            calabrio.shutdown();
            calabrio = null;
            return "Calabrio notifications are switched off";
        } finally {
            calabrioLock.unlock();
        }
    }

    private void checkCalabrioCTI() {
        // Calabrio is started only when bit 10 of the extents flags is set; otherwise nothing is
        // changed.
        if (FlagsUtil.isSet(extentsLocal.getFlags(), 10)) {
            restartCalabrio();
        }
    }

    @MBeanOperation(description = "Establish/terminate CTI link to a NICE recorder", impactType = MBeanOperation.ImpactType.ACTION)
    public String toggleCtiLink() {
        // The toggle is a cycle. With no harness it creates one if a host is configured. An IDLE
        // connector is reconnected. When bit 29 of the domain flags is set, an active link is only
        // terminated and the harness is kept. Otherwise the harness is destroyed.
        niceSynchronizationLock.lock();
        try {
            if (ctiHarness == null) {
                // Creating new CTI manager
                String niceCtiHost = getNiceCtiHost();
                if (niceCtiHost != null) {
                    try {
                        createCTI();
                    } catch (NiceException e) {
                        log.warn("Could not establish CTI link", e);
                        String result = "There are some problems when trying to establish CTI link";
                        log.infov("JMX console call result: {0}", result);
                        return result;
                    }
                    String result = "CTI link is being established";
                    log.infov("JMX console call result: {0}", result);
                    return result;
                } else {
                    String result = "CTI link is not configured for this domain";
                    log.infov("JMX console call result: {0}", result);
                    return result;
                }
            } else if (ctiHarness.getCtiConnector().getState() == CtiConnectionState.IDLE) {
                ctiHarness.getCtiConnector().establish();
                String result = "CTI link is being established";
                log.infov("JMX console call result: {0}", result);
                return result;
            } else if (FlagsUtil.isSet(domainLocal.getFlags(), 29)) {
                ctiHarness.getCtiConnector().terminate();
                String result = "CTI link has been terminated";
                log.infov("JMX console call result: {0}", result);
                return result;
            } else {
                destroyCTI();
                String result = "CTI link has been shutted down";
                log.infov("JMX console call result: {0}", result);
                return result;
            }
        } finally {
            niceSynchronizationLock.unlock();
        }

    }

    @MBeanOperation(description = "Get CTI link statistic", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String getCtiStatistic() {
        niceSynchronizationLock.lock();
        try {
            String niceCtiHost = getNiceCtiHost();
            if (niceCtiHost == null) {
                return "CTI link is not configured for this domain";
            } else if (ctiHarness == null) {
                return "CTI link is not established for this domain";
            } else {
                CtiConnector ctiConnector = ctiHarness.getCtiConnector();
                CtiStatistic ctiStatistic = ctiHarness.getCtiStatistic();
                StringBuilder statisticBuilder = new StringBuilder("CTI link: " + ((ctiConnector.getState() == CtiConnectionState.CONNECTED) ? "up" : "down") + "\n");
                statisticBuilder.append(ctiStatistic);
                return statisticBuilder.toString();
            }
        } finally {
            niceSynchronizationLock.unlock();
        }
    }

    @MBeanAttribute(description = "CTI link status")
    public String getCtiLinkStatus() {
        niceSynchronizationLock.lock();
        try {
            String niceCtiHost = getNiceCtiHost();
            if (niceCtiHost == null) {
                return "CTI link is not configured for this domain";
            } else if (ctiHarness == null) {
                return "CTI link is not established for this domain";
            } else {
                return ctiHarness.getCtiConnector().toString();
            }
        } finally {
            niceSynchronizationLock.unlock();
        }
    }

    @MBeanAttribute(description = "Verint status")
    public String getVerintStatus() {
        // Only the read of the field is synchronized; the fallback text is returned after the lock
        // is released, when no instance was present.
        synchronized (verintLock) {
            if (verint != null) {
                return verint.toString();
            }
        }
        return "Verint notifications are not configured";
    }

    @MBeanAttribute(description = "Calabrio status")
    public String getCalabrioStatus() {
        calabrioLock.lock();
        try {
            if (calabrio != null) {
                return calabrio.toString();
            } else {
                return "Calabrio is off";
            }
        } finally {
            calabrioLock.unlock();
        }
    }

    @MBeanAttribute(description = "Special PCO domain")
    public Boolean isPCODomain() {
        return isPcoDomain;
    }

    @MBeanOperation(description = "Lists current NICE license numbers.", impactType = MBeanOperation.ImpactType.INFO)
    public String showNiceLicenses() {
        // Throws if the license manager has not been created yet; the reinit operations create it
        // first.
        return niceLicenseManager.printCurrentNumbers(new StringBuilder()).toString();
    }

    @MBeanOperation(description = "Reinitializes NICE License Manager with values storied in Objects Cache", impactType = MBeanOperation.ImpactType.ACTION)
    public String reinitNiceLicensesFromObjectsCache() {
        // Both reinit operations rebuild the manager, then load the account limits before the
        // users, so each user is counted against the new totals. The first loads users from the
        // in-memory objects cache, the second from the customer database for this domain.
        instantiateNiceLicenseManager();
        niceLicenseManager.accountUpdated(extentsLocal.getId(), extentsLocal.getNiceNamedAgentLicenses(),
                extentsLocal.getNiceScreenRecordingLicenses(), extentsLocal.getNiceIexLicenses());
        for (UserValue uv : getObjectsManager().getCache().getUsers().getValues()) {
            niceLicenseManager.initialLoadUser(uv);
        }
        return niceLicenseManager.printCurrentNumbers(new StringBuilder()).toString();
    }

    @MBeanOperation(description = "Reinitializes NICE License Manager with values storied in DB", impactType = MBeanOperation.ImpactType.ACTION)
    public String reinitNiceLicensesFromDB() {
        instantiateNiceLicenseManager();
        niceLicenseManager.accountUpdated(extentsLocal.getId(), extentsLocal.getNiceNamedAgentLicenses(),
                extentsLocal.getNiceScreenRecordingLicenses(), extentsLocal.getNiceIexLicenses());
        Collection<UserValue> users = CustomerLocalHomes.getUserHome(partitionId).getValuesByDomainId(domainId);
        for (UserValue uv : users) {
            niceLicenseManager.initialLoadUser(uv);
        }
        return niceLicenseManager.printCurrentNumbers(new StringBuilder()).toString();
    }

    public void setRecordOnHoldType(RecordOnHoldType type) {
        this.recordOnHoldType = type;
    }

    public RecordOnHoldType getRecordHoldMode() {
        return recordOnHoldType;
    }

    public UserLocalHome getUserHome() {
        return CustomerLocalHomes.getUserHome(partitionId);
    }

    void checkSoCoCareTriggers() {
        long extentsFlags = extentsLocal.getFlags();
        DBInfo dbInfo = partLocal.getDBInfo();
        boolean isExternalRouting = partLocal.hasTenantFeature(TenantFeature.EXTERNAL_ROUTING);
        Connection customerConn = null;
        try {
            customerConn = DBCon.getCustomerConnection(dbInfo);
            // Triggers are needed when SoCoCare or external routing is enabled
            if (!SoCoCareTriggers.isSoCoCareEnabled(extentsFlags) && !isExternalRouting) {
                SoCoCareTriggers.deleteTriggers(customerConn);
            } else {
                SoCoCareTriggers.createTriggers(customerConn);
            }
        } catch (Exception e) {
            log.error("exeption in checkSoCoCareTriggers(): " + e);
        } finally {
            SqlUtil.close(customerConn);
        }
    }

}
