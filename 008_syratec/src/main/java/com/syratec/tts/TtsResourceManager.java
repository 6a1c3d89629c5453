/*
 * Tracks MRCPv2 speech servers by server id and hands out channel licences per licence type, each
 * server holding one licence manager per type made by the current factory. acquire picks a started
 * server the caller did not exclude, trying busier servers first, and release and resetValue
 * adjust one server's manager. Managers come from a local factory, or from an Aerospike-backed one
 * once updateDatabaseData supplies connection properties. Switching rebuilds managers for servers
 * not added with forceLocal and carries over capacity and usage. A read-write lock keeps manager
 * calls (read lock) apart from manager replacement and server removal (write lock), and capacity
 * totals are pushed to the statistics objects after adds, updates and removals.
 */
package com.syratec.tts;

import com.aerospike.client.AerospikeClient;
import com.aerospike.client.AerospikeException;
import com.aerospike.client.IAerospikeClient;
import com.aerospike.client.cluster.Node;
import com.aerospike.client.policy.ClientPolicy;
import com.aerospike.client.policy.Policy;
import com.syratec.tts.aerospike.AerospikeLicenseManager;
import com.syratec.tts.aerospike.AerospikeTtsLicenseManagerProperties;
import com.syratec.tts.exception.TtsDbConnectionException;
import com.syratec.tts.interfaces.TtsResourceType;
import com.syratec.tts.statistic.RecgStatistics;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TtsResourceManager {
    private static final Logger log = LoggerFactory.getLogger(TtsResourceManager.class);
    /**
     * Gates audit and whether addServer starts a new server at once; compareAndSet in start and
     * stop turns repeated calls into no-ops.
     */
    private volatile AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Kept so that servers added later get the same listeners; the copy-on-write set can be
     * iterated by addServer while other threads add or remove.
     */
    private Set<Mrcpv2TtsServerListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Read lock is held while calling into existing managers, and several such calls may overlap;
     * write lock is held while managers or the factory are replaced or a server is removed, so no
     * licence call runs against a manager being swapped or flushed.
     */
    private ReadWriteLock lmAccessLock = new ReentrantReadWriteLock();
    @VisibleForTesting
    private final Map<Long, TtsServerData> ttsServers = new ConcurrentHashMap<>();
    @VisibleForTesting
    private volatile LicenseManagerFactory licenseManagerFactory = new LocalLicenseManagerFactory();
    @VisibleForTesting
    private AerospikeClientSupplier aerospikeClientSupplier = AerospikeClient::new;
    @VisibleForTesting
    private Supplier<LicenseManagerFactory> localLMFactorySupplier = () -> new LocalLicenseManagerFactory();
    @VisibleForTesting
    private Supplier<LicenseManagerFactory> aerospikeLMFactorySupplier = () -> new AerospikeLicenseManagerFactory();
    @VisibleForTesting
            private IAerospikeClient client;
    /**
     * Properties of the connection now held in client; compared to skip reconnecting on unchanged
     * input, and passed to each Aerospike manager.
     */
    private TtsDBConnectionProperties lastProperties;
    private final String hostname;
    private final TtsStatistic ttsStatisic;
    private final RecgStatistics recgStatistic;

    /**
     * Signature matches the AerospikeClient constructor, so AerospikeClient::new fits it directly.
     */
    @FunctionalInterface
    interface AerospikeClientSupplier {
        IAerospikeClient get(ClientPolicy policy, com.aerospike.client.Host ... hosts);
    }

    public TtsResourceManager(String hostname, TtsStatistic statisic, RecgStatistics recgStatistic) {
        this.hostname = hostname;
        this.ttsStatisic = statisic;
        this.recgStatistic = recgStatistic;
    }

    /**
     * Snapshots the started servers whose ids are not in forbiddenServers (which must be
     * non-null), sorts them by descending current usage for the type, then tries each manager's
     * acquire under the read lock. Returns the first server whose manager grants, or null if none
     * does or the snapshot is empty.
     */
    public Mrcpv2TtsServer acquire(TtsLicenseType licenseType, Collection<Long> forbiddenServers) {
        log.trace("Try acquire resource of type {} (do not check {})", licenseType, forbiddenServers);
        List<TtsServerData> serversCopy = ttsServers.entrySet().stream()
                .filter(entry -> !forbiddenServers.contains(entry.getKey()) && entry.getValue().getServer().isStarted())
                .map(entry -> entry.getValue())
                .collect(Collectors.toList());
        // o2 minus o1 gives descending order: with usage A=5 and B=2, A is tried before B.
        serversCopy.sort((o1, o2) -> (int) (o2.getLicenseManagers().get(licenseType).getCurrentUsage() - o1.getLicenseManagers().get(licenseType).getCurrentUsage()));
        lmAccessLock.readLock().lock();
        try {
            for (TtsServerData serverRecord: serversCopy) {
                // A refusal moves on to the next server in the sorted list.
                if (serverRecord.getLicenseManagers().get(licenseType).acquire()) {
                    return serverRecord.getServer();
                }
            }
            return null;
        } finally {
            lmAccessLock.readLock().unlock();
        }
    }

    /**
     * Gives the licence back to the given server's manager; an unknown id, for example a server
     * already removed, is ignored.
     */
    public void release(long serverId, TtsLicenseType licenseType) {
        log.trace("Release resource of type {} for {}", licenseType, serverId);
        lmAccessLock.readLock().lock();
        try {
            TtsServerData serverInfo = ttsServers.get(serverId);
            if (serverInfo != null) {
                serverInfo.getLicenseManagers().get(licenseType).release();
            }
        } finally {
            lmAccessLock.readLock().unlock();
        }
    }

    /**
     * Does nothing until start has run; otherwise audits every manager of every server, then tries
     * to start each server that is not running.
     */
    public void audit() {
        log.trace("Run audit...");
        if (!started.get()) {
            log.trace("Ignore audit request since resource manager not started");
            return;
        }
        lmAccessLock.readLock().lock();
        try {
            ttsServers.values().stream()
                    .flatMap(server -> server.getLicenseManagers().values().stream())
                    .forEach(licenseManager -> licenseManager.audit());
        } finally {
            lmAccessLock.readLock().unlock();
        }
        // Restarting runs outside the lock; a failed start is only logged, and the next audit
        // tries again.
        ttsServers.values().stream()
                .map(serverInfo -> serverInfo.getServer())
                .filter(server -> !server.isStarted())
                .forEach(server -> {
                    try {
                        server.start();
                    } catch (Exception e) {
                        log.warn("Can't start server {} due to exception", server.serverId());
                    }
                });
    }

    /**
     * computeIfAbsent makes a second add of an existing id a no-op, so no start, listener
     * attachment or manager allocation happens twice. A new server is started only if this manager
     * is already started.
     */
    public void addServer(Mrcpv2TtsServer server, boolean forceLocal) {
        if (server == null) {
            log.warn("Can't add null server");
            return;
        }
        ttsServers.computeIfAbsent(server.serverId(), key -> {
            log.debug("Adding server {}:{} with license values maxTts={} maxRecg={} maxFile={}",
                    server.serverId(),
                    server.getAddress(),
                    server.getMaxTtsChannels(),
                    server.getMaxRecgChannels(),
                    server.getMaxFileChannels()
            );
            try {
                if (started.get() && !server.isStarted()) {
                    server.start();
                }
            } catch (Exception e) {
                log.warn("Can't add server {} due to exception", server.serverId(), e);
            }
            // Must run before TtsServerData is built, because its constructor reads
            // getMaxFileChannels as the file licence capacity.
            if (!server.isFilesEnabled()) {
                log.warn("Reset file capacity to 0 since file generation unavailable");
                server.setMaxFileChannels(0);
            }
            // forceLocal pins the server to a local factory and marks it so
            // updateLicenseManagerImpl never replaces its managers.
            LicenseManagerFactory lmFactory = forceLocal? new LocalLicenseManagerFactory() : licenseManagerFactory;
            // Listeners registered earlier through addListener are attached to the new server.
            listeners.forEach(server::addListener);
            return new TtsServerData(server, lmFactory, forceLocal);
        });
        // Runs even when the id already existed, so the totals always reflect the current map.
        recalculateTotalCapacityStat();
    }

    public void addServer(Mrcpv2TtsServer server) {
        addServer(server, false);
    }

    /**
     * Holds the write lock so no acquire or release touches managers while they are flushed. The
     * entry is removed first, totals are updated, then managers are flushed and the server
     * stopped; any exception is logged, not rethrown.
     */
    public void removeServer(long serverId) {
        lmAccessLock.writeLock().lock();
        try {
            TtsServerData serverInfo = ttsServers.remove(serverId);
            if (serverInfo != null) {
                // Taking the read lock inside getServerCapacity while holding the write lock is
                // allowed, since a ReentrantReadWriteLock writer may also acquire the read lock.
                recalculateTotalCapacityStat();
                log.info("Stopping MRCP server {}", serverInfo.getServer().serverId());
                serverInfo.getLicenseManagers().values().forEach(mgr -> mgr.flush());
                serverInfo.getServer().stop();
            }
        } catch (Exception e) {
            log.error("Error occured on stop MRCP server with id {}", serverId, e);
        } finally {
            lmAccessLock.writeLock().unlock();
        }
    }

    /**
     * Flips started to true and starts every registered server; a start failure on one server is
     * logged and does not stop the others.
     */
    public void start() {
        if (!started.compareAndSet(false, true)) {
            log.debug("Trying to start already started TtsResourceManager. Ignore");
            return;
        }
        log.debug("Starting tts resource manager");
        ttsServers.forEach((id, server) -> {
            try {
                server.getServer().start();
            } catch (Exception e) {
                log.warn("Can't start server {}:{}", id, server, e);
            }
        });
        log.debug("tts resource manager started");
    }

    /**
     * Stops every server after flipping started to false; managers are not flushed and entries
     * stay registered.
     */
    public void stop() {
        if (!started.compareAndSet(true, false)) {
            log.debug("Trying to stop already stopped TtsResourceManager. Ignore");
            return;
        }
        log.debug("Stopping tts resource manager");
        ttsServers.forEach((id, server) -> server.getServer().stop());
        log.debug("tts resource manager stopped");
    }

    /**
     * Only an existing id is changed; for an unknown id computeIfPresent does nothing, though
     * totals are still recalculated. Example: maxFileChannels 10 on a server with files disabled
     * gives both its file manager and the server a file capacity of 0.
     */
    public void updateServer(Long serverId, String address, int maxTtsChannels, int maxRecgChannels, int maxFileChannels) {
        lmAccessLock.writeLock().lock();
        try {
            ttsServers.computeIfPresent(serverId, (id, serverInfo) -> {
                log.debug("Updating server {}:{} with new values maxTts={} maxRecg={} maxFile={}",
                        serverId, address, maxTtsChannels, maxRecgChannels, maxFileChannels
                );
                int fileChannels = maxFileChannels;
                if (!serverInfo.getServer().isFilesEnabled()) {
                    log.warn("Reset file capacity to 0 since file generation unavailable");
                    fileChannels = 0;
                }
                serverInfo.getLicenseManagers().get(TtsLicenseType.SPEACH_SYNTHESIS).updateMaxValue(maxTtsChannels);
                serverInfo.getLicenseManagers().get(TtsLicenseType.SPEACH_RECOGNITION).updateMaxValue(maxRecgChannels);
                serverInfo.getLicenseManagers().get(TtsLicenseType.SPEAK_TO_FILE).updateMaxValue(fileChannels);
                serverInfo.getServer().setMaxTtsChannels(maxTtsChannels);
                serverInfo.getServer().setMaxRecgChannels(maxRecgChannels);
                serverInfo.getServer().setMaxFileChannels(fileChannels);
                return serverInfo;
            });
            recalculateTotalCapacityStat();
        } finally {
            lmAccessLock.writeLock().unlock();
        }

    }

    /**
     * A null argument always switches to a local factory and rebuilds managers. Non-null
     * properties rebuild only if updateAerospikeInstance reconnected, so equal properties change
     * nothing. A TtsDbConnectionException from the reconnect propagates with the factory unchanged
     * and skips the audit.
     */
    public void updateDatabaseData(TtsDBConnectionProperties properties) {
        lmAccessLock.writeLock().lock();
        try {
            if (properties == null) {
                log.info("Setting Local manager since no information provided");
                setLicenseManagerType(localLMFactorySupplier.get());
                updateLicenseManagerImpl();
            } else {
                log.info("Setting Aerospike manager since db data provided");
                if (updateAerospikeInstance(properties)) {
                    setLicenseManagerType(aerospikeLMFactorySupplier.get());
                    updateLicenseManagerImpl();
                }
            }
        } finally {
            lmAccessLock.writeLock().unlock();
        }
        // Audit runs after the write lock is released, since audit takes the read lock itself.
        audit();
    }

    /**
     * Returns a usage snapshot for one server, or null for an unknown id.
     */
    public TtsServerInfo getServerUsageInfo(long serverId) {
        lmAccessLock.readLock().lock();
        try {
            return Optional.ofNullable(ttsServers.get(serverId))
                    .map(serverData -> serverData.getServerInfo())
                    .orElse(null);
        } finally {
            lmAccessLock.readLock().unlock();
        }
    }

    /**
     * One snapshot per registered server, taken under the read lock so no manager is swapped
     * mid-listing.
     */
    public List<TtsServerInfo> getServerUsageInfoAll() {
        lmAccessLock.readLock().lock();
        try {
            return ttsServers.values().stream()
                .map(serverData -> serverData.getServerInfo())
                .collect(Collectors.toList());
        } finally {
            lmAccessLock.readLock().unlock();
        }
    }

    /**
     * Formats one server through the static list formatter, or returns a not-created message for
     * an unknown id.
     */
    public String getServerInfo(long serverId) {
        return Optional.ofNullable(ttsServers.get(serverId))
                .map(serverInfo ->
                        Mrcpv2TtsServer.toString(Arrays.asList(serverInfo.getServer()))
                )
                .orElse("TTS server id=" + serverId + " was not created");
    }

    public String getServersInfo() {
        if (ttsServers.isEmpty()) {
            return "no TTS servers created";
        }

        // Header with the server count, followed by the formatter's listing of all servers.
        String result = "Mrcpv2 servers (" + ttsServers.size() + " total)\n";
        result = result + Mrcpv2TtsServer.toString(ttsServers.values().stream()
                .map(serverInfo -> serverInfo.getServer())
                .collect(Collectors.toList()));
        return result;
    }

    /**
     * Current usage of the given type, summed over all servers.
     */
    public long getServerUsage(TtsLicenseType licenseType) {
        return calculateTotal(licenseType, TtsLicenseManager::getCurrentUsage);
    }

    /**
     * Capacity of the given type, summed over all servers.
     */
    public long getServerCapacity(TtsLicenseType licenseType) {
        return calculateTotal(licenseType, TtsLicenseManager::getCapacity);
    }

    /**
     * Forwarded to every registered server, whether started or not.
     */
    public void closeLocalSessionId(long sessionId) {
        ttsServers.values().forEach(serverInfo -> serverInfo.getServer().closeLocalSessionId(sessionId));
    }

    /**
     * Sums the getter's value over each server's manager for the type; with no servers the reduce
     * is empty and the result is 0. Example: capacities 30 and 20 give 50.
     */
    private long calculateTotal(TtsLicenseType licenseType, Function<TtsLicenseManager, Long> getterFunction) {
        lmAccessLock.readLock().lock();
        try {
            return ttsServers.values()
                    .stream()
                    .mapToLong(server -> getterFunction.apply(server.getLicenseManagers().get(licenseType)))
            .reduce((acc, val) -> acc + val)
                    .orElse(0L);
        } finally {
            lmAccessLock.readLock().unlock();
        }
    }

    /**
     * Returns false without touching anything when the properties equal the last ones. Otherwise
     * it builds a client policy with the read timeout as the default read policy, the connection
     * timeout, and credentials only when a username is given. The new client is created before the
     * old one is closed, so a failed connect keeps the old client and lastProperties, and the
     * AerospikeException is wrapped.
     */
    private boolean updateAerospikeInstance(TtsDBConnectionProperties properties) {
        if (Objects.equals(lastProperties, properties)) {
            log.trace("Do not update LM backend since properties are not changed");
            return false;
        }
        log.debug("Update DB connection");
        Policy readPolicy = new Policy();
        readPolicy.timeout = properties.getReadTimeout();
        ClientPolicy clientPolicy = new ClientPolicy();
        clientPolicy.readPolicyDefault = readPolicy;
        // Fully qualified because the simple name Host refers to a different type, the one used in
        // AerospikeLicenseManagerFactory.
        List<com.aerospike.client.Host> hosts = properties.getHosts().stream()
                .map(host -> new com.aerospike.client.Host(host.getHost(), host.getPort()))
                .collect(Collectors.toList());
        log.debug("Use host connection pool: {}", hosts);
        if (!StringUtils.isEmpty(properties.getUsername())) {
            log.debug("Credentials specified.");
            clientPolicy.user = properties.getUsername();
            clientPolicy.password = properties.getPassword();
        } else {
            log.debug("No creddentials specified. Use anonymous access to the server");
        }
        log.debug("Use connection timeout: {}ms", properties.getConnectionTimeout());
        log.debug("Use read timeout: {}ms", properties.getReadTimeout());
        clientPolicy.timeout = properties.getConnectionTimeout();

        try {
            IAerospikeClient newClient = aerospikeClientSupplier.get(clientPolicy,
                    hosts.toArray(new com.aerospike.client.Host[0]));
            if (client != null) {
                log.debug("Shutdown old DB connection");
                client.close();
            }
            client = newClient;
            lastProperties = properties;
            return true;
        } catch (AerospikeException e) {
            throw new TtsDbConnectionException("Can't connect to aeroapike instance due to exception", e);
        }
    }

    /**
     * Only swaps the reference; existing servers keep their managers until
     * updateLicenseManagerImpl runs.
     */
    private void setLicenseManagerType(LicenseManagerFactory factory) {
        licenseManagerFactory = factory;
    }

    /**
     * Pushes synthesis and recognition capacity totals to the statistics, narrowing each long to
     * int; the recognition total also goes to the recognition statistics.
     */
    private void recalculateTotalCapacityStat() {
        ttsStatisic.setNumLicenses(TtsResourceType.SPEECHSYNTH,
                (int) getServerCapacity(TtsLicenseType.SPEACH_SYNTHESIS));
        int recgCapacity = (int) getServerCapacity(TtsLicenseType.SPEACH_RECOGNITION);
        ttsStatisic.setNumLicenses(TtsResourceType.SPEECHRECOG, recgCapacity);
        recgStatistic.setLicenseNumber(recgCapacity);
    }

    /**
     * For each server not marked ignoreLMUpdate, allocates a new manager per existing type from
     * the current factory and copies capacity and usage into it. Example: old capacity 30 with
     * usage 7 gives updateMaxValue(30), then updateUsage(7). Callers hold the write lock, so no
     * acquire can change usage between the copy and the swap.
     */
    private void updateLicenseManagerImpl() {
        log.debug("Update LM backends for existing servers");
        ttsServers.values().stream().filter(serverInfo -> !serverInfo.ignoreLMUpdate).forEach(serverInfo -> {
            long serverId = serverInfo.getServer().serverId();
            // A live view of the map, so replacements are gathered in a separate map and applied
            // with putAll after the loop rather than during it.
            Set<Map.Entry<TtsLicenseType, TtsLicenseManager>> oldManagers = serverInfo.getLicenseManagers().entrySet();
            Map<TtsLicenseType, TtsLicenseManager> newManagers = new HashMap<>();
            for (Map.Entry<TtsLicenseType, TtsLicenseManager> oldManagerEntry: oldManagers) {
                TtsLicenseType key = oldManagerEntry.getKey();
                TtsLicenseManager oldLM = oldManagerEntry.getValue();
                TtsLicenseManager newLM = licenseManagerFactory.allocate(serverId, key);
                newLM.updateMaxValue(oldLM.getCapacity());
                newLM.updateUsage(oldLM.getCurrentUsage());
                newManagers.put(key, newLM);
            }
            serverInfo.getLicenseManagers().putAll(newManagers);
        });
    }

    /**
     * Returns a copy, so callers may keep or change it without affecting the registry.
     */
    public Collection<Long> getListOfServers() {
        return new ArrayList<>(ttsServers.keySet());
    }

    /**
     * Overwrites the current usage of one manager; returns false only when the server id is
     * unknown.
     */
    public boolean resetValue(Long serverId, TtsLicenseType licenseType, Long newValue) {
        boolean actionPerformed = false;
        lmAccessLock.readLock().lock();
        try {
            TtsServerData serverInfo = ttsServers.get(serverId);
            if (serverInfo != null) {
                serverInfo.getLicenseManagers().get(licenseType).updateUsage(newValue);
                actionPerformed = true;
            }
        } finally {
            lmAccessLock.readLock().unlock();
        }
        return actionPerformed;
    }

    /**
     * Stored for servers added later and attached to every server already registered.
     */
    public void addListener(Mrcpv2TtsServerListener listener) {
        this.listeners.add(listener);
        this.ttsServers.values().stream()
                .map(serverInfo -> serverInfo.getServer())
                .forEach(server -> server.addListener(listener));
    }

    /**
     * Removed from the stored set and detached from every registered server.
     */
    public void removeListener(Mrcpv2TtsServerListener listener) {
        this.listeners.remove(listener);
        this.ttsServers.values().stream()
                .map(serverInfo -> serverInfo.getServer())
                .forEach(server -> server.removeListener(listener));
    }

    /**
     * Read lock keeps the factory from being swapped while its properties are built.
     */
    public TtsLicenseManagerProperties getCurrentProperties() {
        lmAccessLock.readLock().lock();
        try {
            return licenseManagerFactory.getProperties();
        } finally {
            lmAccessLock.readLock().unlock();
        }
    }

    /*
    * Only for unit tests
     */

    Map<Long, TtsServerData> getTtsServers() {
        // Returns the live map, not a copy.
        return ttsServers;
    }

    void setLicenseManagerFactory(LicenseManagerFactory licenseManagerFactory) {
        this.licenseManagerFactory = licenseManagerFactory;
    }

    void setAerospikeClientSupplier(AerospikeClientSupplier aerospikeClientSupplier) {
        this.aerospikeClientSupplier = aerospikeClientSupplier;
    }

    void setLocalLMFactorySupplier(Supplier<LicenseManagerFactory> localLMFactorySupplier) {
        this.localLMFactorySupplier = localLMFactorySupplier;
    }

    void setAerospikeLMFactorySupplier(Supplier<LicenseManagerFactory> aerospikeLMFactorySupplier) {
        this.aerospikeLMFactorySupplier = aerospikeLMFactorySupplier;
    }

    IAerospikeClient getClient() {
        return client;
    }

    void setClient(IAerospikeClient client) {
        this.client = client;
    }

    /**
     * Pairs a server with one manager per TtsLicenseType value; the map is concurrent so it can be
     * read while updateLicenseManagerImpl replaces entries.
     */
    static class TtsServerData {
        private final Mrcpv2TtsServer server;
        private final Map<TtsLicenseType, TtsLicenseManager> licenseManagers = new ConcurrentHashMap<>();
        private final boolean ignoreLMUpdate;

        public TtsServerData(Mrcpv2TtsServer server, LicenseManagerFactory licenseManagerFactory, boolean ignoreLMUpdate) {
            this.server = server;
            this.ignoreLMUpdate = ignoreLMUpdate;
            // Allocates a manager for every enum value, then sets synthesis, recognition and file
            // capacities from the server's three maxima.
            Stream.of(TtsLicenseType.values())
                    .forEach(type -> {
                        TtsLicenseManager manager = licenseManagers.put(type,
                                licenseManagerFactory.allocate(server.serverId(), type));
                    });
            licenseManagers.get(TtsLicenseType.SPEACH_SYNTHESIS).updateMaxValue(server.getMaxTtsChannels());
            licenseManagers.get(TtsLicenseType.SPEACH_RECOGNITION).updateMaxValue(server.getMaxRecgChannels());
            licenseManagers.get(TtsLicenseType.SPEAK_TO_FILE).updateMaxValue(server.getMaxFileChannels());
        }

        /**
         * Builds a snapshot of address, id, started state, file support, and current usage with
         * capacity for each licence type.
         */
        public TtsServerInfo getServerInfo() {
            TtsServerInfo serverInfo = new TtsServerInfo();
            serverInfo.setAddress(server.getAddress());
            serverInfo.setId(server.serverId());
            serverInfo.setStarted(server.isStarted());
            serverInfo.setFilesEnabled(server.isFilesEnabled());
            licenseManagers.entrySet().forEach(entry -> {
                TtsServerInfo.UsageInfo info = serverInfo.getUsage()
                        .put(entry.getKey(), new TtsServerInfo.UsageInfo(
                                entry.getValue().getCurrentUsage(), entry.getValue().getCapacity()));
            });
            return serverInfo;
        }

        public Mrcpv2TtsServer getServer() {
            return server;
        }

        public Map<TtsLicenseType, TtsLicenseManager> getLicenseManagers() {
            return licenseManagers;
        }

        public boolean isIgnoreLMUpdate() {
            return ignoreLMUpdate;
        }

        /**
         * Equality covers the server, the whole manager map and the ignore flag, and hashCode
         * below combines the same three fields.
         */
        @Override public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof TtsServerData)) return false;
            final TtsServerData other = (TtsServerData) o;
            if (!other.canEqual(this)) return false;
            final Object this$server = this.getServer();
            final Object other$server = other.getServer();
            if (this$server == null ? other$server != null : !this$server.equals(other$server)) return false;
            final Object this$licenseManagers = this.getLicenseManagers();
            final Object other$licenseManagers = other.getLicenseManagers();
            if (this$licenseManagers == null ? other$licenseManagers != null : !this$licenseManagers.equals(other$licenseManagers))
                return false;
            if (this.isIgnoreLMUpdate() != other.isIgnoreLMUpdate()) return false;
            return true;
        }

        protected boolean canEqual(Object other) {return other instanceof TtsServerData;}

        /**
         * Combines the fields with multiplier 59, using 43 for a null field and 79 or 97 for the
         * flag.
         */
        @Override public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $server = this.getServer();
            result = result * PRIME + ($server == null ? 43 : $server.hashCode());
            final Object $licenseManagers = this.getLicenseManagers();
            result = result * PRIME + ($licenseManagers == null ? 43 : $licenseManagers.hashCode());
            result = result * PRIME + (this.isIgnoreLMUpdate() ? 79 : 97);
            return result;
        }

        @Override public String toString() {return "TtsResourceManager.TtsServerData(server=" + this.getServer() + ", licenseManagers=" + this.getLicenseManagers() + ", ignoreLMUpdate=" + this.isIgnoreLMUpdate() + ")";}
    }

    /**
     * Creates a LocalLicenseManager per server and type and reports local-mode properties.
     */
    private static class LocalLicenseManagerFactory implements LicenseManagerFactory {
        @Override
        public TtsLicenseManager allocate(Long serverId, TtsLicenseType licenseType) {
            return new LocalLicenseManager(serverId, licenseType);
        }

        @Override
        public TtsLicenseManagerProperties getProperties() {
            return new LocalTtsLicenseManagerProperties();
        }
    }

    /**
     * Inner class, so each allocate reads the current client, hostname and lastProperties;
     * managers made after a reconnect use the new connection.
     */
    private class AerospikeLicenseManagerFactory implements LicenseManagerFactory {
        @Override
        public TtsLicenseManager allocate(Long serverId, TtsLicenseType licenseType) {
            return new AerospikeLicenseManager(serverId, licenseType, client, hostname, lastProperties);
        }

        @Override
        public TtsLicenseManagerProperties getProperties() {
            AerospikeTtsLicenseManagerProperties properties = new AerospikeTtsLicenseManagerProperties();
            // Needs a non-null client; reports its connection state, the address of each active
            // node, and the connection properties in use.
            properties.setConnected(client.isConnected());
            List<Node> nodes = Arrays.asList(client.getNodes());
            properties.setActiveNodes(nodes.stream()
                    .map(node -> new Host(node.getHost().name, node.getHost().port))
                    .collect(Collectors.toList()));
            properties.setConnectionProperties(lastProperties);
            return properties;
        }
    }

    /**
     * Source of licence managers, one per server id and type, plus a description of the backend
     * behind them.
     */
    interface LicenseManagerFactory {
        TtsLicenseManager allocate(Long serverId, TtsLicenseType licenseType);

        TtsLicenseManagerProperties getProperties();
    }
}
