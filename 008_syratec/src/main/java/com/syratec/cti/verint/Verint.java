package com.syratec.cti.verint;

import com.syratec.cc.acd.RouterAgentListener;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.SingleThreadExecutor;
import com.syratec.cti.verint.datasources.ApiKey;
import com.syratec.cti.verint.datasources.DataSource;
import com.syratec.cti.verint.datasources.DataSourceTransportException;
import com.syratec.cti.verint.datasources.DataSources;
import com.syratec.cti.verint.datasources.DataSourcesFactory;
import com.syratec.cti.verint.datasources.impl.DataSourcesFactoryImpl;
import com.syratec.cti.verint.datasources.impl.KeepAliveHttpClientPool;
import com.syratec.cti.verint.datasources.impl.ProxyDataSource;
import com.syratec.cti.verint.ris.AgentManagement;
import com.syratec.cti.verint.ris.AgentMgmtPrimarySecondary;
import com.syratec.cti.verint.ris.AsyncContactManagement;
import com.syratec.cti.verint.ris.AsyncSessionManagement;
import com.syratec.cti.verint.ris.ContactManagement;
import com.syratec.cti.verint.ris.ContactManagementDispatcher;
import com.syratec.cti.verint.ris.ContactMgmtPrimarySecondary;
import com.syratec.cti.verint.ris.SessionManagementDispatcher;
import com.syratec.cti.verint.ris.impl.VerintProvider;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiNotifierFactory;
import com.syratec.service.VccServiceException;
import com.syratec.telecom.sipproviders.SipProviderStorage;
import com.syratec.util.FlagsUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

import java.net.URISyntaxException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The module to record calls by Verint. This class contains all configuration
 * options related to the module. The module requires to call
 * {@link #shutdown()} at FIVE9 domain shutdown. {@link #toString()} is
 * implemented to use in loggers.
 *
 */
public final class Verint {

    /**
     * This builder contains all options, with default values, to set up the
     * Verint module. {@link #secondaryRIS(boolean, String, int)} helps to set
     * up a redundant RIS server.
     */
    public static final class VerintBuilder {

        /**
         * The configured data source name defaults to this prefix followed by the Verint code, for
         * example code "ABC" gives "DS_ABC".
         */
        public static final String DATASOURCE_PREFIX = "DS_";
        /**
         * The agent mapper suffix is this separator followed by the Verint code, for example
         * "_ABC" for code "ABC".
         */
        public static final String AGENT_ID_SUFFIX_START = "_";

        private final String verintCode;
        private final CallCenterService callCenterService;
        private final ScheduledExecutorService executorService;
        private final CCCrmManager crmManager;

        private final int connectTimeoutMs;
        private final int readTimeoutMs;

        private final boolean primaryRisSecure;
        private final String primaryRisHostAddress;
        private final int primaryRisPort;

        /**
         * The secondary RIS stays unset until secondaryRIS is called. A null host address is what
         * turns redundancy off in the Verint constructor.
         */
        private boolean secondaryRisSecure = false;
        private String secondaryRisHostAddress = null;
        private int secondaryRisPort = 0;

        private final boolean emSecure;
        private final String emHostAddress;
        private final int emPort;

        // default mapping
        private StationMapper stationMapper = null; /* default: ITSPStationMapper */
        private AgentMapper agentMapper = null; /* default: SuffixAgentMapper */
        private String datasource = null; /* default: DS_ + verint code */
        private ApiKey apiKey = null;

        /**
         *
         * @param connectTimeoutMs to connect to Verint server in milliseconds.
         * @param readTimeoutMs to read from Verint server in milliseconds.
         * @param risSecure should be true if Verint RIS should be accessed via
         * https
         * @param risHostAddress Verint RIS server (real time notifications).
         * @param risPort Verint RIS server port
         * @param emSecure should be true if Verint EM should be accessed via
         * https
         * @param emHostAddress Verint EM server (data source).
         * @param emPort Verint EM server port
         */
        public VerintBuilder(String verintCode, CallCenterService callCenterService,
                             ScheduledExecutorService executorService, CCCrmManager crmManager,
                             int connectTimeoutMs, int readTimeoutMs,
                             boolean risSecure, String risHostAddress, int risPort,
                             boolean emSecure, String emHostAddress, int emPort) {
            // An empty or null code is rejected because it would give a data source name and agent
            // suffix without the code part.
            Preconditions.checkArgument(verintCode != null && !verintCode.isEmpty());
            this.verintCode = verintCode;

            this.callCenterService = Preconditions.checkNotNull(callCenterService);
            this.executorService = Preconditions.checkNotNull(executorService);
            this.crmManager = Preconditions.checkNotNull(crmManager);

            // Timeouts are not checked here. A negative value is replaced by the JVM-wide default
            // when the module is built, and zero is passed on unchanged.
            this.connectTimeoutMs = connectTimeoutMs;
            this.readTimeoutMs = readTimeoutMs;

            this.primaryRisSecure = risSecure;
            Preconditions.checkArgument(risHostAddress != null && !risHostAddress.isEmpty());
            this.primaryRisHostAddress = risHostAddress;
            Preconditions.checkArgument(risPort > 0);
            this.primaryRisPort = risPort;

            this.emSecure = emSecure;
            Preconditions.checkArgument(emHostAddress != null && !emHostAddress.isEmpty());
            this.emHostAddress = emHostAddress;
            Preconditions.checkArgument(emPort > 0);
            this.emPort = emPort;

            // A missing SIP provider storage does not stop the build. The station mapper still
            // gets built, but with null storage, so PSTN stations are not recorded.
            SipProviderStorage sipProviderStorage = null;
            try {
                sipProviderStorage = ServiceUtil.getSipProviderStorage();
            } catch (VccServiceException e) {
                LOG.warn("can't get SIP Provider Storage, PSTN stations won't be recorded by Verint", e);
            }

            // The default mappers and data source name are set here. Later calls to stationMapper,
            // agentMapper or datasource replace them, and the last call wins.
            this.stationMapper = new ITSPStationMapper(this.callCenterService, sipProviderStorage);
            this.agentMapper = new SuffixAgentMapper(AGENT_ID_SUFFIX_START + this.verintCode);
            this.datasource = DATASOURCE_PREFIX + this.verintCode;
        }

        /**
         * Secondary RIS server options as a redundancy to register FIVE9
         * agents.
         *
         * @param risSecure should be true if Verint RIS should be accessed via
         * https
         * @param risHostAddress Verint secondary RIS server (real time
         * notifications).
         * @param risPort Verint secondary RIS server port
         * @return this object to functional style
         */
        public VerintBuilder secondaryRIS(boolean risSecure, String risHostAddress, int risPort) {
            this.secondaryRisSecure = risSecure;
            // Only a non-empty host and a positive port are accepted, because a non-null host
            // alone enables the secondary RIS everywhere in Verint.
            Preconditions.checkArgument(risHostAddress != null && !risHostAddress.isEmpty());
            this.secondaryRisHostAddress = risHostAddress;
            Preconditions.checkArgument(risPort > 0);
            this.secondaryRisPort = risPort;
            return this;
        }

        public VerintBuilder datasource(String datasource) {
            Preconditions.checkArgument(datasource != null && !datasource.isEmpty());
            this.datasource = datasource;
            return this;
        }

        public VerintBuilder stationMapper(StationMapper stationMapper) {
            this.stationMapper = Preconditions.checkNotNull(stationMapper);
            return this;
        }

        public VerintBuilder agentMapper(AgentMapper agentMapper) {
            this.agentMapper = Preconditions.checkNotNull(agentMapper);
            return this;
        }

        /**
         * Without an API key, the data sources are opened without one.
         */
        public VerintBuilder apiKey(ApiKey key) {
            this.apiKey = Preconditions.checkNotNull(key);
            return this;
        }

        /**
         * Each call builds a new module with its own HTTP pool, and each module must be shut down
         * on its own.
         */
        public Verint build() throws VerintException {
            return new Verint(datasource, agentMapper, stationMapper,
                callCenterService, executorService, crmManager,
                connectTimeoutMs, readTimeoutMs,
                primaryRisSecure, primaryRisHostAddress, primaryRisPort,
                secondaryRisSecure, secondaryRisHostAddress, secondaryRisPort,
                emSecure, emHostAddress, emPort,
                apiKey);
        }
    }

    /**
     * Default connect timeout to Verint servers in milliseconds. Might be
     * changed by JVM parameter:
     * <pre>
     * {@code -Dcom.five9.cti.verint.default.connect.timeout.ms=5000}
     * </pre>
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_MS = Integer.getInteger("com.syratec.cti.verint.default.connect.timeout.ms", 5000);

    /**
     * Default read timeout from Verint servers in milliseconds. Might be
     * changed by JVM parameter:
     * <pre>
     * {@code -Dcom.five9.cti.verint.default.read.timeout.ms=5000}
     * </pre>
     */
    public static final int DEFAULT_READ_TIMEOUT_MS = Integer.getInteger("com.syratec.cti.verint.default.read.timeout.ms", 5000);

    /**
     * Default maximum number of connection to Verint Encorder Manager server.
     * Might be changed by JVM paramerter:
     * <pre>
     * {@code -Dcom.five9.cti.verint.default.em.max.connections=10}
     * </pre>
     */
    public static final int DEFAULT_EM_MAX_CONNECTIONS = Integer.getInteger("com.syratec.cti.verint.default.em.max.connections", 10);

    /**
     * Default keep alive timeout from Verint Encorder Manager in milliseconds.
     * Might be changed by JVM paramerter:
     * <pre>
     * {@code -Dcom.five9.cti.verint.default.em.keep.alive.timeout.ms=5000}
     * </pre>
     */
    public static final int DEFAULT_EM_KEEP_ALIVE_TIMEOUT_MS = Integer.getInteger("com.syratec.cti.verint.default.em.keep.alive.timeout.ms", 5000);
    /**
     * Default DataSource unavailibility timeout in milliseconds. Might be
     * changed by JVM paramerter:
     * <pre>
     * {@code -Dcom.five9.cti.verint.default.em.ds.retry.timeout.ms=5000}
     * </pre>
     */
    public static final int DEFAULT_DS_RETRY_TIMEOUT_MS = Integer.getInteger("com.syratec.cti.verint.default.em.ds.retry.timeout.ms", 5000);
    private static final Logger LOG = LoggerFactory.getLogger(Verint.class);
    private final ScheduledExecutorService executorService;
    private final VerintAgentStatusNotifier agentStatusNotifier;
    private final CtiNotifierFactory notifierFactory;
    private final DataSources dataSources;
    private final SessionRecordingManagement recordingManagement;
    private final SendCallId sendCallId;
    private final Multimap<String, String> sipHeaders;
    private final String status;

    // because of a lot of configuration options builder is used instead of constructor
    private Verint(String dataSource, AgentMapper agentMapper, StationMapper stationMapper,
                   CallCenterService callCenterService,
                   ScheduledExecutorService executorService,
                   CCCrmManager crmManager,
                   int connectTimeoutMs, int readTimeoutMs,
                   // primary RIS
                   boolean primaryRisSecure, String primaryRisHostAddress, int primaryRisPort,
                   // secondary RIS
                   boolean secondaryRisSecure, String secondaryRisHostAddress, int secondaryRisPort,
                   // EM
                   boolean emSecure, String emHostAddress, int emPort,
                   ApiKey apiKey) throws VerintException {

        // negative timeouts fall back to the defaults
        final int timeoutToConnectMs = connectTimeoutMs < 0 ? DEFAULT_CONNECT_TIMEOUT_MS : connectTimeoutMs;
        // Negative timeouts become the defaults, for example -1 becomes 5000 ms unless the JVM
        // property overrides it. Zero is kept as given.
        final int timeoutToReadMs = readTimeoutMs < 0 ? DEFAULT_READ_TIMEOUT_MS : readTimeoutMs;
        // The EM connection pool and data sources are created first, so a bad EM address fails
        // before any RIS client is made.
        try {
            // data sources
            final DataSourcesFactory dsFactory = new DataSourcesFactoryImpl(new KeepAliveHttpClientPool(
                        DEFAULT_EM_MAX_CONNECTIONS,
                        timeoutToConnectMs, timeoutToReadMs,
                        DEFAULT_EM_KEEP_ALIVE_TIMEOUT_MS));
            if (apiKey == null) {
                dataSources = dsFactory.getDataSources(emSecure, emHostAddress, emPort);
            } else {
                dataSources = dsFactory.getDataSources(apiKey, emSecure, emHostAddress, emPort);
            }
        } catch (URISyntaxException e) {
            // The executor is shut down on failure because the caller gets no Verint instance on
            // which to call shutdown. The executor passed in is owned by this module from here on.
            executorService.shutdown();
            throw new VerintException(e);
        }

        // The executor is stored only after the data sources succeed, so shutdown() always has
        // both to release.
        this.executorService = executorService;

        // configure RIS
        final VerintProvider provider = new VerintProvider();
        final AgentManagement agentMgmt;
        final ContactManagement contactMgmt;
        // With a secondary RIS, agent and contact requests go through wrappers that use both
        // servers and share the one executor. Without it, the primary clients are used directly.
        if (secondaryRisHostAddress != null) {
            agentMgmt = new AgentMgmtPrimarySecondary(executorService,
                    provider.getAgentManagement(primaryRisSecure, primaryRisHostAddress, primaryRisPort,
                            timeoutToConnectMs, timeoutToReadMs),
                    provider.getAgentManagement(secondaryRisSecure, secondaryRisHostAddress, secondaryRisPort,
                            timeoutToConnectMs, timeoutToReadMs));
            contactMgmt = new ContactMgmtPrimarySecondary(executorService,
                    provider.getContactManagement(primaryRisSecure, primaryRisHostAddress, primaryRisPort,
                            timeoutToConnectMs, timeoutToReadMs),
                    provider.getContactManagement(secondaryRisSecure, secondaryRisHostAddress, secondaryRisPort,
                            timeoutToConnectMs, timeoutToReadMs));
        } else {
            // no secondary RIS
            agentMgmt = provider.getAgentManagement(primaryRisSecure, primaryRisHostAddress, primaryRisPort,
                    timeoutToConnectMs, timeoutToReadMs);

            contactMgmt = provider.getContactManagement(primaryRisSecure, primaryRisHostAddress, primaryRisPort,
                    timeoutToConnectMs, timeoutToReadMs);
        }

        // domain flag 43 switches on SIP recording mode
        final boolean sipRecordingMode = FlagsUtil.isSet(callCenterService.getDomainLocal().getFlags(), 43);
        // session recording management
        final DataSource dsApi = new ProxyDataSource(dataSource, dataSources, true,
            DEFAULT_DS_RETRY_TIMEOUT_MS, executorService);

        // The same name is used as both the agent and the device data source.
        this.agentStatusNotifier = new VerintAgentStatusNotifier(
            dsApi, sipRecordingMode, agentMgmt, dataSource, dataSource, stationMapper, agentMapper);

        this.recordingManagement = new SessionRecordingManagementImpl(dataSource, contactMgmt, agentStatusNotifier, agentMapper);

        this.sendCallId = new SendCallId(callCenterService.getDomainId());

        // Each call builds new RIS clients and new per-call executors, so no ordering state is
        // shared between calls.
        this.notifierFactory = new CtiNotifierFactory() {

            @Override
            public CtiNotifier createCtiNotifier(CDRSession cdrSession) {
                // Main strategy: to send the same sequence of messages for the
                // same call primary and - if it is configured - to secondary.
                // Need only one executor to keep sequence on the same call.

                final Executor callPrimaryExecutor = new SingleThreadExecutor(executorService);
                // Primary session and contact messages share one single-thread executor, so
                // messages for one call reach the primary in order.
                final SessionManagementDispatcher sessionDispatcher = new SessionManagementDispatcher();
                sessionDispatcher.register(new AsyncSessionManagement(callPrimaryExecutor,
                    provider.getSessionManagement(primaryRisSecure, primaryRisHostAddress, primaryRisPort,
                            timeoutToConnectMs, timeoutToReadMs)));

                final ContactManagementDispatcher contactDispatcher = new ContactManagementDispatcher();
                contactDispatcher.register(new AsyncContactManagement(callPrimaryExecutor,
                    provider.getContactManagement(primaryRisSecure, primaryRisHostAddress, primaryRisPort,
                        timeoutToConnectMs, timeoutToReadMs)));

                // The secondary gets its own executor, so a slow secondary does not hold back the
                // primary's message order.
                if (secondaryRisHostAddress != null) {
                    final Executor callSecondaryExecutor = new SingleThreadExecutor(executorService);
                    sessionDispatcher.register(new AsyncSessionManagement(callSecondaryExecutor,
                        provider.getSessionManagement(secondaryRisSecure, secondaryRisHostAddress, secondaryRisPort,
                                timeoutToConnectMs, timeoutToReadMs)));

                    contactDispatcher.register(new AsyncContactManagement(callSecondaryExecutor,
                        provider.getContactManagement(secondaryRisSecure, secondaryRisHostAddress, secondaryRisPort,
                                timeoutToConnectMs, timeoutToReadMs)));
                }

                // The call-id generator is read once for each call when its notifier is created.
                return new VerintCallStateNotifier(
                    callCenterService.getObjectsManager().getCache(),
                    crmManager, cdrSession, dataSource, dataSource,
                    Verint.this.sendCallId.get(),
                    // notifiers to transfer data
                    sessionDispatcher, contactDispatcher,
                    // mappers and helpers
                    new CachedAgentToStation(Verint.this.agentStatusNotifier),
                    agentMapper);
            }
        };

        // Outgoing SIP requests carry the data source name as a header, for example
        // "X-Verint-DataSourceName: DS_ABC".
        this.sipHeaders = ImmutableSetMultimap.of("X-Verint-DataSourceName", dataSource);

        // build status message used in toString
        final StringBuilder builder = new StringBuilder(256).append("Verint ");
        // The status text is built once, after the timeout fallback, so it shows the timeouts
        // actually in use. It says whether an API key is used but not what the key is.
        builder.append("primary RIS: ")
                .append(primaryRisSecure ? "https" : "http").append("://")
                .append(primaryRisHostAddress).append(":").append(primaryRisPort)
                .append(" connect timeout: ").append(timeoutToConnectMs).append("ms")
                .append(" read timeout:").append(timeoutToReadMs).append("ms").append(".\n");

        if (secondaryRisHostAddress != null) {
            builder.append("Verint secondary RIS: ")
                    .append(secondaryRisSecure ? "https" : "http").append("://")
                    .append(secondaryRisHostAddress).append(":").append(secondaryRisPort)
                    .append(" connect timeout: ").append(timeoutToConnectMs).append("ms")
                    .append(" read timeout:").append(timeoutToReadMs).append("ms").append(".\n");
        }

        builder.append("Verint EM: ").append(emSecure ? "https" : "http").append("://")
                .append(emHostAddress).append(":").append(emPort)
                .append(" connect timeout: ").append(timeoutToConnectMs).append("ms")
                .append(" read timeout:").append(timeoutToReadMs).append("ms")
                .append(".").append(" Using API Key: ").append(apiKey == null ? "no." : "yes.")
                .append("\n");
        builder.append("Data Source: ").append(dataSource);
        this.status = builder.toString();
    }

    public RouterAgentListener getAgentListener() {
        return agentStatusNotifier;
    }

    public CtiNotifierFactory getNotifierFactory() {
        return notifierFactory;
    }

    public SessionRecordingManagement getSessionRecordingManagement() {
        return recordingManagement;
    }

    public DCComMessageListener getMessageListener() {
        return sendCallId;
    }

    public Multimap<String, String> getSipHeaders() {
        return sipHeaders;
    }

    /**
     * The executor is shut down before the data sources are closed. If closing fails, the executor
     * is still shut down.
     */
    public void shutdown() throws VerintException {
        executorService.shutdown();
        try {
            dataSources.close();
        } catch (DataSourceTransportException e) {
            throw new VerintException("Failed to shutdown", e);
        }
    }

    @Override
    public String toString() {
        return status;
    }
}
