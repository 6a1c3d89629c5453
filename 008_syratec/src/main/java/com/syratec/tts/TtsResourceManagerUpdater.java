package com.syratec.tts;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterMemberLocal;
import com.syratec.inf.interfaces.ClusterPropertiesLocal;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.TtsServerLocal;
import com.syratec.sat.notifications.ProviderTtsServerRelationUpdatedMessage;
import com.syratec.sat.notifications.ProviderUpdatedMessage;
import com.syratec.sat.notifications.TtsServerUpdatedMessage;
import com.syratec.tts.exception.TtsConfigurationException;
import com.syratec.util.CollectionDecorator;
import com.google.common.annotations.VisibleForTesting;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class listens for {@link ProviderUpdatedMessage}, {@link ProviderTtsServerRelationUpdatedMessage},
 * {@link TtsServerUpdatedMessage} notifications and update TTS resource manager based on received data.
 */
public class TtsResourceManagerUpdater implements DCComMessageListener {
    private static final Logger log = LoggerFactory.getLogger(TtsResourceManagerUpdater.class);

    static final String FILELICENSE_LOCAL_PARAM_NAME = "com.syratec.tts.filelicense.local";

    /** Param to read DB table prefix value. */
    static final String DB_PREFIX_PARAM_NAME = "com.syratec.tts.db.prefix";

    /** Param to read DB TTL value (for response records) */
    static final String DB_RECORD_TTL_PARAM_NAME = "com.syratec.tts.db.ttl";

    /** Param to read DB TTL value (for counters) */
    static final String DB_COUNTER_TTL_PARAM_NAME = "com.syratec.tts.db.counter.ttl";

    /** Param to read DB username. */
    static final String DB_USERNAME_PARAM_NAME = "auth.username";

    /** Param to read DB password. */
    static final String DB_PWD_PARAM_NAME = "auth.password";

    /**
     * Param name that tells if connection to DB should use TLS.
     */
    static final String DB_TLS_ENABLED_PARAM_NAME = "connection.tls.enabled";

    /** Param to read connection timeout value. */
    static final String DB_CONNECTION_TIMEOUT_PARAM_NAME = "connection.timeout";

    /** Param to read login timeout value (applied after establishing connection). */
    static final String DB_CONNECTION_LOGIN_TIMEOUT_PARAM_NAME = "connection.loginTimeout";

    /** Param to read read timeout for queries. */
    static final String DB_READ_TIMEOUT_PARAM_NAME = "connection.readTimeout";

    /** Id that used for virtual data-center wide TTS server to generate files. */
    static final Long TTS_FILE_SERVER_ID = 0L;

    /** Default connect timeout value. */
    static final int DEFAULT_CONNECT_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(5);

    /** Default login timeout value. */
    static final int DEFAULT_LOGIN_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(5);

    /** Default read timeout value. */
    static final int DEFAULT_DB_READ_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(5);

    private final DCComProvider dccomProvider;
    private final TtsResourceManager resourceManager;
    private final TtsServerFactory serverFactory;
    private final long providerId;
    @VisibleForTesting
    private DBSupplier<HostLocal> hostFactory = () -> EJBUtils.getThisHost(false);
    private DBSupplier<ProviderLocal> providerFactory = () -> EJBUtils.getThisHost(false).getProvider();

    @VisibleForTesting
    private Supplier<Transaction> transactionFactory = TransactionUtils::beginJoinableTransaction;

    synchronized void setTransactionFactory(Supplier<Transaction> factory) {
        this.transactionFactory = factory;
    }

    /** Constructor that should be used only for testing. */
    @VisibleForTesting
    TtsResourceManagerUpdater(DCComProvider dccomProvider, TtsResourceManager resourceManager,
        TtsServerFactory serverFactory, long providerId) {
        this.dccomProvider = dccomProvider;
        this.resourceManager = resourceManager;
        this.serverFactory = serverFactory;
        this.providerId = providerId;
    }

    /** Constructor that should be used in production. */
    public TtsResourceManagerUpdater(DCComProvider dccomProvider, TtsResourceManager resourceManager,
        TtsServerFactory serverFactory) {
        this(dccomProvider, resourceManager, serverFactory, EJBUtils.getThisProviderId());
    }

    /** Initialize resource manager instance with current data. */
    public synchronized void init() {
        log.debug("TTS resource manager updater init started");
        // The steps share one transaction; the listener is added only after it commits, so no
        // notification is handled before the initial state is loaded.
        try (Transaction tx = transactionFactory.get()) {
            // DB settings are applied before the file server and licenses so the manager has its
            // connection config when servers are added.
            refreshLicenseManagerInstance(); // refresh TTS DB connection settings
            createFileServer(); // create TTS file server to generate files
            // File licenses go to the virtual server with id 0, so createFileServer must run
            // first.
            updateFileLicenses(); // apply file licenses
            updateTtsServerList(); // populate list of TTS servers
            tx.commit();
        }
        dccomProvider.addListener(this); // add notification listener
        log.debug("TTS resource manager updater init completed");
    }

    /** Unregister listener for notifications. */
    public synchronized void destroy() {
        log.debug("TTS resource manager updater destroy started");
        dccomProvider.removeListener(this);
        log.debug("TTS resource manager updater destroy completed");
    }

    @Override
    public synchronized void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        // Every handler runs under the object lock, so notifications never interleave with init or
        // a manual refresh.
        try (Transaction tx = transactionFactory.get()) {
            if (message instanceof ProviderUpdatedMessage) {
                log.debug("Received provider update message. Check");
                ProviderUpdatedMessage event = (ProviderUpdatedMessage)message;
                // Only the updated list is checked; a provider change for another provider id
                // leaves licenses and DB settings untouched.
                boolean providerHasChanges = event.getChanges().getUpdated().stream()
                    .map(update -> update.getProviderId())
                    .anyMatch(id -> id == providerId);
                if (providerHasChanges) {
                    log.debug("Provider updated. Refresh provider state");
                    updateFileLicenses();
                    refreshLicenseManagerInstance();
                } else {
                    log.debug("Received message for other provider. Ignore");
                }
            } else if (message instanceof ProviderTtsServerRelationUpdatedMessage) {
                log.debug("Received tts <-> provider mapping update. Check");
                ProviderTtsServerRelationUpdatedMessage event = (ProviderTtsServerRelationUpdatedMessage)message;
                // Both created and removed relations count, so adding or dropping a server mapping
                // for this provider triggers a full list rebuild.
                boolean hasChanges = Stream.concat(
                    event.getChanges().getCreated().stream().map(change -> change.getProviderId()),
                    event.getChanges().getRemoved().stream().map(change -> change.getProviderId())
                ).anyMatch(id -> id == providerId);
                if (hasChanges) {
                    log.debug("Received tts <-> provider mapping update for this provider");
                    updateTtsServerList();
                } else {
                    log.debug("Received tts <-> provider mapping update for other provider. Ignore");
                }
            } else if (message instanceof TtsServerUpdatedMessage) {
                log.debug("Received tts server update message. Check");
                TtsServerUpdatedMessage event = (TtsServerUpdatedMessage)message;
                List<Long> changedIds = event.getChanges().getUpdated().stream()
                    .map(serverUpdate -> serverUpdate.getTtsServerId())
                    .collect(Collectors.toList());

                try {
                    Collection<TtsServerLocal> dbServers = providerFactory.get().getTtsServers();
                    // The match is against servers mapped to this provider in the DB, so an update
                    // to an unmapped server never triggers a refresh.
                    boolean hasChanges = dbServers.stream().map(TtsServerLocal::getId).anyMatch(id -> changedIds.contains(id));
                    if (hasChanges) {
                        log.debug("Received tts server update message for one of our servers. Update");
                        updateTtsServerList();
                    } else {
                        log.debug("None of the updates are relatedto this provider. Skip refresh");
                    }
                } catch (NamingException | FinderException e) {
                    log.warn("Can't retrieve provider to read settings. Skip refresh");
                }
            }
            // Commit runs for every message type, including ones that match none of the branches
            // above.
            tx.commit();
        }
    }

    /** Create virtual file server that can be used to generate TTS files for the domain. */
    private void createFileServer() {
        try {
            String address = hostFactory.get().getName();
            log.debug("Adding virtual TTS File generation server: id={}, address={}", TTS_FILE_SERVER_ID, address);
            // Boolean.getBoolean reads a JVM system property; when it is unset the value is false.
            boolean localFileServer = Boolean.getBoolean(FILELICENSE_LOCAL_PARAM_NAME);
            // The virtual server starts with zero capacity for every channel type; its file
            // capacity is set later by updateFileLicenses.
            final Mrcpv2TtsServer server = serverFactory.allocate(TTS_FILE_SERVER_ID, address, 0, 0, 0);
            resourceManager.addServer(server, localFileServer);
        } catch (Exception e) {
            log.error("Can't start virtual TTS File generation server:", e);
        }
    }

    /** Update list of TTS server for current provider. */
    public synchronized void updateTtsServerList() {
        log.debug("Update list of TTS servers for provider");
        try (Transaction tx = transactionFactory.get()) {

            ProviderLocal thisProvider;
            try {
                thisProvider = providerFactory.get();
            } catch (NamingException | FinderException e) {
                log.warn("Can't retrieve provider to read settings. Skip refresh");
                tx.commit();
                return;
            }

            // The id set is consumed below: ids still present after the DB pass are the ones
            // removed from the DB.
            Collection<Long> existingServers = resourceManager.getListOfServers();
            // The virtual file server is not in the provider's DB list, so it is taken out first
            // to keep the final removal pass from deleting it.
            existingServers.remove(TTS_FILE_SERVER_ID);

            Collection<TtsServerLocal> dbServers = thisProvider.getTtsServers();
            // Only active MRCPv2 servers are kept; an inactive or non-MRCPv2 server already known
            // to the manager stays in existingServers and is removed at the end.
            dbServers.stream().filter(server -> "MRCPv2".equalsIgnoreCase(server.getProto()))
                .filter(server -> Boolean.TRUE.equals(server.getActiveFlag()))
                .forEach(serverValue -> {
                    // A true result means the server is already known, so it is updated in place
                    // rather than allocated again.
                    boolean exists = existingServers.remove(serverValue.getId());
                    if (exists) {
                        resourceManager.updateServer(serverValue.getId(), serverValue.getAddress(),
                            serverValue.getMaxTtsCapacity(), serverValue.getMaxRecgCapacity(), 0);
                    } else {
                        // An allocation failure for one server is logged and skipped so the
                        // remaining servers are still processed.
                        try {
                            final Mrcpv2TtsServer server = serverFactory.allocate(serverValue.getId(), serverValue.getAddress(),
                                serverValue.getMaxTtsCapacity(), serverValue.getMaxRecgCapacity(), 0);
                            resourceManager.addServer(server);
                        } catch (Exception e) {
                            log.error("Can't start virtual TTS File generation server:", e);
                        }
                    }
                });

            // all servers left in existingServers were removed in DB. Remove them from resource manager
            existingServers.forEach(serverId -> resourceManager.removeServer(serverId));
            tx.commit();
        }
    }

    /** Update file licenses for current domain. */
    public synchronized void updateFileLicenses() {
        log.debug("Update list of TTS file licenses for provider");
        ProviderLocal thisProvider;
        try {
            thisProvider = providerFactory.get();
        } catch (NamingException | FinderException e) {
            log.warn("Can't retrieve provider to read settings. Skip refresh");
            return;
        }
        // Null address and zero TTS and recognition capacity go with the file-license count for
        // the virtual server only.
        resourceManager.updateServer(TTS_FILE_SERVER_ID, null, 0, 0,
            thisProvider.getMaxTTSFileLicenses());
    }

    /**
     * Refresh connection to TTS DB based on current settings.
     *
     * TTS DB connection related data can be retrieved from domain provider:
     * <ul>
     *     <li>Provider has related TTS database cluster. It has list of members</li>
     *     <li>Provider namespace value is used.</li>
     * </ul>
     * If provider has no namespace, no TTS cluster or the cluster has no enabled members, an empty configuration is
     * applied and resource manager works in local mode.
     */
    public synchronized void refreshLicenseManagerInstance() {
        log.debug("Update TTS DB connection for provider");
        try (Transaction tx = transactionFactory.get()) {

            ProviderLocal thisProvider;
            try {
                thisProvider = providerFactory.get();
            } catch (NamingException | FinderException e) {
                log.warn("Can't retrieve provider to read settings. Skip refresh");
                tx.commit();
                return;
            }
            // The data center id limits both cluster members and properties to this data center.
            long dcId = thisProvider.getDataCenterId();
            String namespace = thisProvider.getTtsDatabaseNamespace();
            // A null or empty namespace both count as no TTS DB, and the manager is switched to
            // local mode.
            if (StringUtils.isEmpty(namespace)) {
                // namespace is not configured. Treat it as no TTS DB configured for provider. Discard existing config
                log.warn("Do not have TTS namespace configured for provider. Use local");
                applyTtsDatabaseConfig(null);
                tx.commit();
                return;
            }

            ClusterLocal ttsDBCluster = CollectionDecorator.<ClusterLocal>genericsCast(thisProvider.getClusters()).stream()
                .filter(cluster -> ClusterRole.TTS_DATABASE.getId() == cluster.getClusterRoleId())
                .findAny()
                .orElse(null);
            if (ttsDBCluster == null) {
                // No TTS DB cluster for provider. Discard connection
                log.warn("Do not have TTS DB cluster configured for provider. Use local");
                applyTtsDatabaseConfig(null);
                tx.commit();
                return;
            }

            // Read list of hosts
            Collection<ClusterMemberLocal> members = ttsDBCluster.getEnabledMembers(dcId);
            // Members are gathered into a set of Host, so members sharing host and port are merged
            // when Host compares by those values.
            Set<Host> dbHosts = members.stream().map(clusterMember -> new Host(clusterMember.getHost(), clusterMember.getPort()))
                .collect(Collectors.toSet());
            if (dbHosts.isEmpty()) {
                // Cluster doesn't have enabled members. Discard existing connection
                log.warn("Provider has TTS DB cluster, but cluster doesn't have members. Use local");
                applyTtsDatabaseConfig(null);
                tx.commit();
                return;
            }

            // If we reached this point, we want to connect to DB
            // Read properties from cluster
            Collection<ClusterPropertiesLocal> properties = ttsDBCluster.getClusterProperties();
            Map<String, String> ttsDBClusterProperties = properties.stream()
                .filter(property -> property.getDataCenterId() == dcId)
                .filter(property -> property.getGroup() == null)
                .filter(property -> property.getName() != null && property.getValue() != null)
                .collect(Collectors.toMap(ClusterPropertiesLocal::getName, ClusterPropertiesLocal::getValue));

            // Apply host list and namespace
            TtsDBConnectionProperties connectionProperties = new TtsDBConnectionProperties();
            connectionProperties.setHosts(dbHosts);
            connectionProperties.setNamespace(namespace);

            // Read credentials from properties
            Optional.ofNullable(ttsDBClusterProperties.get(DB_USERNAME_PARAM_NAME))
                .ifPresent(connectionProperties::setUsername);
            Optional.ofNullable(ttsDBClusterProperties.get(DB_PWD_PARAM_NAME))
                .ifPresent(connectionProperties::setPassword);

            // Add timeout values
            // using inner lambda (last block) one must use effectively final variable.
            connectionProperties.setReadTimeout(DEFAULT_DB_READ_TIMEOUT);
            // A timeout that does not parse as an integer is logged and the default set just above
            // stays in place, e.g. "5s" keeps 5000 ms.
            Optional.ofNullable(ttsDBClusterProperties.get(DB_READ_TIMEOUT_PARAM_NAME))
                .ifPresent(value -> {
                    try {
                        connectionProperties.setReadTimeout(Integer.valueOf(value));
                    } catch (NumberFormatException nfe) {
                        log.warn("DB connection timeout value has incorrect value {}. Discard value and use default.", value);
                    }
                });

            connectionProperties.setConnectionTimeout(DEFAULT_CONNECT_TIMEOUT);
            Optional.ofNullable(ttsDBClusterProperties.get(DB_CONNECTION_TIMEOUT_PARAM_NAME))
                .ifPresent(value -> {
                    try {
                        connectionProperties.setConnectionTimeout(Integer.valueOf(value));
                    } catch (NumberFormatException nfe) {
                        log.warn("DB connection timeout value has incorrect value {}. Discard value and use default.", value);
                    }
                });
            connectionProperties.setLoginTimeout(DEFAULT_LOGIN_TIMEOUT);
            Optional.ofNullable(ttsDBClusterProperties.get(DB_CONNECTION_LOGIN_TIMEOUT_PARAM_NAME))
                .ifPresent(value -> {
                    try {
                        connectionProperties.setLoginTimeout(Integer.valueOf(value));
                    } catch (NumberFormatException nfe) {
                        log.warn("DB login timeout value has incorrect value {}. Discard value and use default.", value);
                    }
                });

            // Apply TLS settings
            connectionProperties.setTlsEnabled(Boolean.valueOf(ttsDBClusterProperties.get(DB_TLS_ENABLED_PARAM_NAME)));

            // Apply local properties
            // Table prefix and TTL values are read from system properties
            connectionProperties.setTablePrefix(System.getProperty(DB_PREFIX_PARAM_NAME, ""));
            connectionProperties.setRecordTtl(Long.getLong(DB_RECORD_TTL_PARAM_NAME, null));
            connectionProperties.setCounterTtl(Long.getLong(DB_COUNTER_TTL_PARAM_NAME, null));

            log.debug("Apply new database connection: {}", connectionProperties);
            applyTtsDatabaseConfig(connectionProperties);
            tx.commit();
        }
    }

    /**
     * Update TTS cluster and TTS table prefix settings.
     */
    private void applyTtsDatabaseConfig(TtsDBConnectionProperties properties) {
        try {
            // A null argument clears the DB config and the manager runs in local mode.
            resourceManager.updateDatabaseData(properties);
        } catch (TtsConfigurationException e) {
            log.error("Can't apply new TTS DB configuration settings", e);
        }
    }

    @VisibleForTesting
    synchronized void setProviderFactory(DBSupplier<ProviderLocal> factory) {
        this.providerFactory = factory;
    }

    /**
     * Supplier interface that can throw checked exceptions, e.g. in testing mocks.
     * @param <T> Type of supplied object
     */
    interface DBSupplier<T> {
        T get() throws FinderException, NamingException;
    }


    void setHostFactory(DBSupplier<HostLocal> hostFactory) {
        this.hostFactory = hostFactory;
    }
}
