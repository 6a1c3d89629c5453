/*
 * Caches, per user and per web-service type, which provider host URL a caller should use, and
 * loads provider rows from the application database on a miss. getUrl first checks a short-lived
 * list of unknown user names. It then follows user name to domain ID to UserProviders under a read
 * lock. Only on a miss or expiry does it build a query, read the database without holding the
 * lock, and store the result under the write lock. Invalidation can either drop entries or clear
 * them while keeping their chosen provider, which the next database load prefers.
 */
package com.syratec.ws.provider;

import com.syratec.cc.conf.CachedValue;
import com.syratec.cc.geo.db.DbExecutor;
import com.syratec.cc.geo.db.SimpleQueryExecutor;
import com.syratec.ws.constants.WsService;
import com.syratec.ws.provider.logger.WsLogger;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.naming.NamingException;

import lombok.Builder;
import lombok.Value;

import org.apache.http.annotation.NotThreadSafe;

public class WsProviderUrlCache implements UrlCache {

    /**
     * One provider host, identified by name and URL; lastFailTime is a millisecond timestamp of
     * its last failover, where 0 means it has never failed.
     */
    public static class UserProvider {
        final String name;
        final String url;
        long lastFailTime = 0;

        public UserProvider(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(name).append(':').append(url);
            if (lastFailTime > 0) {
                sb.append(':').append(System.currentTimeMillis() - lastFailTime);
            }

            return sb.toString();
        }

        /**
         * Hashes only name and url, matching equals, so lastFailTime changes never alter a
         * provider's identity in lists or maps.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result + ((url == null) ? 0 : url.hashCode());
            return result;
        }

        /**
         * Equality ignores lastFailTime, so obtainProviders can find the previously chosen
         * provider with indexOf even though the database produced a new object for it.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            UserProvider other = (UserProvider) obj;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            if (url == null) {
                if (other.url != null)
                    return false;
            } else if (!url.equals(other.url))
                return false;
            return true;
        }

    }

    /**
     * Candidate providers for one domain and service, plus the one currently chosen. Instances
     * stay in the cache and are mutated in place by refresh, clear and failover, which are
     * synchronized because callers may keep a reference while another thread updates it.
     */
    public static class UserProviders {
        public final long domainId;

        private final List<UserProvider> providers = new ArrayList<>();
        private UserProvider chosen;
        private long tenantFlags;
        private long modifiedTime;
        private boolean valid;
        private String version;

        /**
         * Copies the given list into its own, so later changes to the caller's list do not leak
         * in. It stamps the creation time used by isUpToDate and starts out valid.
         */
        public UserProviders(long domainId, List<UserProvider> providers, UserProvider chosen, long tenantFlags,
                String version) {
            this.domainId = domainId;
            this.providers.addAll(providers);
            this.chosen = chosen;
            this.tenantFlags = tenantFlags;
            this.modifiedTime = System.currentTimeMillis();
            this.valid = true;
            this.version = version;
        }

        public UserProvider getChosen() {
            return chosen;
        }

        /**
         * True when bit 0 of the tenant flags read from the database is set.
         */
        public boolean isAccountDisabled() {
            return (tenantFlags & 1) != 0;
        }

        boolean isValid() {
            return valid;
        }

        public String getVersion() {
            return version;
        }

        /**
         * Empties the candidate list and marks the entry invalid but leaves chosen untouched;
         * ProvidersByDomain.getChosen can still return it afterwards.
         */
        synchronized void clear() {
            providers.clear();
            valid = false;
        }

        /**
         * Copies every field from newValue into this existing object so that holders of the old
         * reference see the new providers. Since the new providers come from a fresh database
         * read, their lastFailTime values start at 0.
         */
        synchronized void refresh(UserProviders newValue) {
            providers.clear();
            providers.addAll(newValue.providers);
            chosen = newValue.chosen;
            tenantFlags = newValue.tenantFlags;
            modifiedTime = newValue.modifiedTime;
            valid = newValue.valid;
            version = newValue.version;
        }

        /**
         * A timeout of zero or less means the entry never expires. Otherwise, with modifiedTime
         * 1000 and timeout 500, the entry is fresh until the clock passes 1500.
         */
        boolean isUpToDate(long timeout) {
            return timeout <= 0 || (modifiedTime + timeout >= System.currentTimeMillis());
        }

        @Override
        public String toString() {
            return "#" + domainId + (isValid() ? "" : "/CLEARED") + (isAccountDisabled() ? "/DISABLED" : "") + "@"
                    + chosen + "::" + providers + "@" + modifiedTime;
        }

        /**
         * Marks the current choice as failed now, then picks at random among providers whose last
         * failure is older than the recheck window. With now at 100000 and a window of 30000, the
         * timeLine is 70000, so a host that failed at 80000 is excluded. The just-failed choice is
         * excluded as well unless the window is negative.
         */
        public synchronized void failover(long failoverRecheckTimeout) throws WsProviderException {
            long currTime = System.currentTimeMillis();
            long timeLine = currTime - failoverRecheckTimeout;
            ArrayList<UserProvider> goodProviders = new ArrayList<>();
            ArrayList<UserProvider> badProviders = new ArrayList<>();

            if (chosen != null) {
                chosen.lastFailTime = currTime;
            }

            for (UserProvider userProvider : providers) {
                if (userProvider.lastFailTime < timeLine) {
                    goodProviders.add(userProvider);
                } else {
                    badProviders.add(userProvider);
                }
            }

            int provCount = goodProviders.size();
            // When every candidate failed within the window, no provider can be chosen and the
            // caller gets a ServerFault.
            if (provCount == 0) {
                log.error("failover: No working API servers found in %s", this);
                throw new WsProviderException("ServerFault",
                        WsProviderConstants.INTERR_250_NO_WORKING_WS);
            }

            int theChosenOne = RANDOM.nextInt(provCount);
            log.info("failover: Failed host(s): " + badProviders);
            log.info("failover: Selected #%d from %s", theChosenOne + 1, goodProviders);
            chosen = goodProviders.get(theChosenOne);
        }

    }

    /**
     * Stores Domain ID to Providers mapping for each of WSs (like Admin, Agent, etc.)
     */
    @NotThreadSafe
    @VisibleForTesting
    static class ProvidersByDomain {

        /**
         * Per-service maps are created lazily by getDomainIdToProvidersForService, so lookups for
         * a service never seen before return an empty map rather than null.
         */
        private final Map<WsService, Map<Long, UserProviders>> serviceTypeToProviders =
                new EnumMap<>(WsService.class);

        /**
         * Refreshes an existing entry in place instead of replacing it, which keeps object
         * identity for callers already holding that UserProviders.
         */
        public void put(UserProviders value, WsService wsService) {

            Map<Long, UserProviders> domainIdToProviders = getDomainIdToProvidersForService(wsService);

            UserProviders current = domainIdToProviders.get(value.domainId);
            if (current == null) {
                domainIdToProviders.put(value.domainId, value);
            } else {
                current.refresh(value);
            }
        }

        private Map<Long, UserProviders> getDomainIdToProvidersForService(WsService wsService) {
            return serviceTypeToProviders.computeIfAbsent(wsService, type -> Maps.newHashMap());
        }

        /**
         * Entries cleared with keepChosen are reported as absent here, so getUrl treats them as
         * cache misses and reloads from the database.
         */
        public UserProviders get(Long domainId, WsService wsService) {
            Map<Long, UserProviders> domainIdToProviders = getDomainIdToProvidersForService(wsService);
            UserProviders result = domainIdToProviders.get(domainId);
            return result == null ? null : (result.isValid() ? result : null);
        }

        /**
         * Unlike get, this ignores the valid flag, so it returns the chosen provider of a cleared
         * entry. getUrl passes it to the database load as the preferred provider. A null domainId
         * simply finds nothing.
         */
        public UserProvider getChosen(Long domainId, WsService wsService) {
            Map<Long, UserProviders> domainIdToProviders = getDomainIdToProvidersForService(wsService);
            UserProviders result = domainIdToProviders.get(domainId);
            return result == null ? null : result.getChosen();
        }

        /**
         * Acts on the domain in every service map. With keepChosen the entry stays but is cleared
         * and invalid, otherwise it is removed. Returns true if any service had an entry.
         */
        public boolean remove(Long domainId, boolean keepChosen) {
            boolean removed = false;
            for (Map<Long, UserProviders> domainIdToProviders : serviceTypeToProviders.values()) {
                UserProviders current = domainIdToProviders.get(domainId);
                if (current != null) {
                    removed = true;
                    if (keepChosen) {
                    current.clear();
                    } else {
                        domainIdToProviders.remove(domainId);
                    }
                }
            }
            return removed;
        }

        /**
         * With keepChosen every entry is only cleared, keeping its chosen provider for the next
         * load; otherwise all per-service maps are emptied.
         */
        public void clear(boolean keepChosen) {
            for (Map<Long, UserProviders> domainIdToProviders : serviceTypeToProviders.values()) {
                if (!keepChosen) {
                    domainIdToProviders.clear();
                } else {
                    for (UserProviders providers : domainIdToProviders.values()) {
                        providers.clear();
                    }
                }
            }
        }

        @Override
        public String toString() {
            return serviceTypeToProviders.values().toString();
        }
    }

    private static final WsLogger log = new WsLogger(WsProviderUrlCache.class);

    private static final Random RANDOM = new Random();

    /**
     * Decides whether checkDataErrors throws on a bad row or lets obtainProviders skip it.
     */
    private final boolean failOnInvalidDbRow;
    /**
     * Serves two purposes: it is the lifetime of cached entries that are disabled or have no
     * providers, and the period during which an unknown user name is answered with null without a
     * database query.
     */
    private final long disabledProviderTimeout;
    /**
     * Maximum age of any cached entry; zero or less disables expiry.
     */
    private final long providerLifetime;
    private final WsProviderUrlCacheCustomizer customizer;

    // Stores User Name to Domain ID mapping
    private final Map<String, Long> domainByUser = new HashMap<>();

    // Stores Domain ID to Providers mapping for each of WSs (like Admin, Agent, etc.)
    private final ProvidersByDomain providersByDomain = new ProvidersByDomain();

    // Stores User Name to 'unknown timeout' mapping
    private final Map<String, Long> unknownUsers = new ConcurrentHashMap<>();

    /**
     * Host metadata is cached for ten minutes. A SQL failure while loading is logged and cached as
     * an empty list rather than propagated to getWsHostInfos.
     */
    private final CachedValue<List<WsHostInfo>> wsHostInfoCachedValue = new CachedValue<>(TimeUnit.MINUTES.toMillis(10),
            () -> {
                try {
                    return loadWsHostInfos();
                } catch (SQLException e) {
                    log.error("Failed to load WsHostInfo.", e);
                    return ImmutableList.of();
                }
            });

    /**
     * Immutable row of the ws_host table, built through the Lombok builder. Dates are copied on
     * the way in and out so that callers cannot change a stored instance.
     */
    @Value
    @Builder
    public static class WsHostInfo {

        private Long id;
        private Integer serviceType;
        private String version;
        private String path;
        private Date modified;

        /**
         * All fields are null.
         */
        public static WsHostInfo nullObject() {
            return builder().build();
        }

        public Date getModified() {
            return modified != null ? new Date(modified.getTime()) : null;
        }

        /**
         * Only the modified setter is written out here so it can take a defensive copy; Lombok
         * generates the remaining builder members.
         */
        public static class WsHostInfoBuilder {

            private Date modified;

            public WsHostInfoBuilder modified(Date value) {
                modified = value != null ? new Date(value.getTime()) : null;
                return this;
            }
        }

    }

    /**
     * Lock protecting the access to domainByUser and providersByDomain maps References to User Providers can be read
     * from that map only under read lock. Rollback/changes of that references is allowed only under the write lock.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * @param failOnInvalidDbRow when {@code true} a {@link WsProviderException} is thrown if the DB row contains
     *                           invalid data, when {@code false} the row is skipped
     */
    public WsProviderUrlCache(boolean failOnInvalidDbRow, long disabledProviderTimeout, long providerLifetime) {
        // Uses a customizer with only the default connection lookup.
        this(failOnInvalidDbRow, disabledProviderTimeout, providerLifetime, new WsProviderUrlCacheCustomizer() {});
    }

    /**
     * Lets the connection source be replaced, for example in tests; both the provider query and
     * the host-info load obtain connections through it.
     */
    public interface WsProviderUrlCacheCustomizer {

        default Connection getAppConnection() throws NamingException, SQLException {
            return WsProviderUtils.getAppConnection(false);
        }
    }

    /**
     * @param failOnInvalidDbRow when {@code true} a {@link WsProviderException} is thrown if the DB row contains
     *                           invalid data, when {@code false} the row is skipped
     */
    public WsProviderUrlCache(boolean failOnInvalidDbRow, long disabledProviderTimeout, long providerLifetime,
            WsProviderUrlCacheCustomizer customizer) {
        this.failOnInvalidDbRow = failOnInvalidDbRow;
        this.disabledProviderTimeout = disabledProviderTimeout;
        this.providerLifetime = providerLifetime;
        this.customizer = customizer;
    }

    /**
     * Returns null when the user resolves to no provider. A cached entry is returned if it is
     * younger than providerLifetime and is either enabled with at least one provider or still
     * within disabledProviderTimeout. The database is queried outside any lock, so concurrent
     * callers may load the same data twice; the write-locked section then resolves which result
     * wins.
     */
    public UserProviders getUrl(String userName, Long orgId, WsService service) throws WsProviderException {
        UserProviders uProviders;
        String dbQuery;
        boolean upToDate = true;

        // Negative cache. A name that recently produced no providers returns null until its stored
        // deadline passes, and then the entry is dropped and a fresh lookup proceeds.
        Long timestamp = unknownUsers.get(userName);
        if (timestamp != null) {
            if (timestamp >= System.currentTimeMillis()) {
                return null;
            } else {
                unknownUsers.remove(userName);
            }
        }

        lock.readLock().lock();
        Long domainId;
        UserProvider lastUsedProvider;
        try {
            // Domain ID value passed in the function is most important one
            domainId = (orgId != null) ? orgId : domainByUser.get(userName);

            uProviders = (domainId == null) ? null : providersByDomain.get(domainId, service);

            if (uProviders != null) {
                // A stale entry sets upToDate to false, which later skips the re-read shortcuts so
                // the database result replaces the old value.
                if (!uProviders.isUpToDate(providerLifetime)) {
                    log.info("Invalidating cached provider value for user %s (org #%d, domain #%d) and service %s: %s"
                            + " due to timeout (%s msec)",
                            userName, orgId, uProviders.domainId, service, uProviders, providerLifetime);
                    upToDate = false;
                } else if ((!uProviders.isAccountDisabled() && !uProviders.providers.isEmpty())
                        || uProviders.isUpToDate(disabledProviderTimeout)) {
                    log.debug("Using cached provider value for user %s (org #%d, domain #%d) and service %s: %s",
                            userName, orgId, uProviders.domainId, service, uProviders.getChosen());
                    return uProviders;
                } else {
                    log.info("Invalidating 'disabled' cached provider value for user %s (org #%d, domain #%d) and "
                            + "service %s: %s due to 'disabled' timeout (%s msec)",
                            userName, orgId, uProviders.domainId, service, uProviders, disabledProviderTimeout);
                    upToDate = false;
                }
            }
            // Read even when the cached entry was missing or invalid, so a provider kept by a
            // keepChosen clear is preferred again by obtainProviders.
            lastUsedProvider = providersByDomain.getChosen(domainId, service);
        } finally {
            lock.readLock().unlock();
        }

        // A known domain ID queries by ID; otherwise getDbQuery parses the user name for a domain
        // name or ID.
        if (domainId != null) {
            // Domain id is known, so query by domain ID
            dbQuery = getDbQueryByDomainId(domainId, service);
        } else {
            dbQuery = getDbQuery(userName, service);
        }

        UserProviders userProviders = getWsUrlFromDb(dbQuery, userName, service, lastUsedProvider);
        if (userProviders == null) {
            log.info("User providers for user %s (org #%d, domain #%d) and service %s are empty (user is unknown?)",
                    userName, orgId, domainId, service);
            // With disabledProviderTimeout of 60000, this user gets null for the next minute
            // without touching the database.
            unknownUsers.put(userName, System.currentTimeMillis() + disabledProviderTimeout);
            return null;
        }
        lock.writeLock().lock();
        try {
            // Only when nothing stale was found: another thread may have stored the entry while
            // the database was being read, and reusing it keeps a single shared object per domain.
            if (upToDate) {
                // Re-read data from cache, can be already updated by other thread
                domainId = (orgId != null) ? orgId : domainByUser.get(userName);
                uProviders = (domainId == null) ? null : providersByDomain.get(domainId, service);
                if (uProviders != null) {
                    log.debug("Using cached provider value for user %s (org #%d, domain #%d) and service %s: %s",
                            userName, orgId, uProviders.domainId, service, uProviders.getChosen());
                    return uProviders;
                }
            }

            // Store mapping of User Name to Domain ID.
            // Domain ID passed by the caller is 'the most reliable' one, so the
            // Domain ID from DB is stored only if it is not defined.
            if (orgId == null) {
                domainByUser.put(userName, userProviders.domainId);
            }

            // The user name may belong to a domain that is already cached under the ID just
            // learned from the database; that cached entry wins over the fresh rows.
            if (upToDate) {
                UserProviders cachedProviders = providersByDomain.get(userProviders.domainId, service);
                if (cachedProviders != null) {
                    log.info("Using domain-cached provider value (DB value is ignored) for user %s (org #%d, domain #%d)"
                            + " and service %s: %s",
                            userName, orgId, cachedProviders.domainId, service, cachedProviders.getChosen());
                    return cachedProviders;
                }
            }

            log.info("Using DB provider value for user %s (org #%d, domain #%d) and service %s: %s", userName, orgId,
                    userProviders.domainId, service, userProviders);

            // Stores the new value, or refreshes an existing entry in place when the old value was
            // stale.
            providersByDomain.put(userProviders, service);
            return userProviders;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean invalidateCacheByName(String userName, boolean keepChosen) {
        Long domainId;
        lock.readLock().lock();
        try {
            domainId = domainByUser.get(userName);
        } finally {
            lock.readLock().unlock();
        }

        if (domainId != null) {
            lock.writeLock().lock();
            try {
                domainByUser.remove(userName);
                return invalidateCacheById(domainId, keepChosen);
            } finally {
                lock.writeLock().unlock();
            }
        } else {
            unknownUsers.remove(userName);
            return false;
        }
    }

    @Override
    public boolean invalidateCacheById(Long domainId, boolean keepChosen) {
        lock.writeLock().lock();
        try {
            return providersByDomain.remove(domainId, keepChosen);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void clear(boolean keepChosen) {
        lock.writeLock().lock();
        try {
            providersByDomain.clear(keepChosen);
            if (!keepChosen) {
                domainByUser.clear();
            }
        } finally {
            lock.writeLock().unlock();
        }
        unknownUsers.clear();
    }

    @Override
    public String print() {
        lock.readLock().lock();
        try {
            return providersByDomain.toString() + "; " + domainByUser.toString();
        } finally {
            lock.readLock().unlock();
        }
    }

    /******************************************************************************************************************
     * getDbQuery
     *
     * Premise: user name is provided, typically taken either from HTTP authenticated headers or from WS call parameter.
     * It may be in different formats.
     *
     * Supported formats: 1. User name as is. Searches it in app DB. 2. SupportAdmin with targeted domain encoded into
     * user name as domain name after "#". 3. SupportAdmin with targeted domain encoded into user name as domain ID
     * after "%".
     *
     * OUTPUT: the query to obtain the user provider. Null is returned if no service is given.
     ******************************************************************************************************************/
    private String getDbQuery(String userName, WsService service) {
        // Only called when no domain ID is known. A '#' at index 1 or later takes precedence over
        // '%'.
        if (service == null) {
            return null;
        }

        // Try to parse login name
        int domainNameIndex = userName.indexOf('#');
        // Index 0 is excluded, so "#sales" is looked up as a plain user name, while
        // "support#sales" queries domain name "sales".
        if (domainNameIndex > 0) {
            // SupportAdmin request
            String domainName = userName.substring(domainNameIndex + 1);

            log.info("Getting WS URL for SupportAdmin '%s' and domain '%s'", userName.substring(0, domainNameIndex),
                    domainName);
            return getDbQueryByDomainName(domainName, service);
        }

        // This call is done both for SupportAdmin and for user request because
        // domainId can be used with login name defined in SupportAdmin format as
        // 'SupportAdmin%domainId'
        Long domainId = extractDomainId(userName);

        // For "support%42" this queries domain ID 42. A non-numeric suffix such as "support%x"
        // yields null in extractDomainId and falls through to a user-name query.
        if (domainId != null) {
            int domainIdIndex = userName.indexOf('%');
            log.info("Getting WS URL for SupportAdmin '%s' and domainId '%s'", userName.substring(0, domainIdIndex),
                    domainId);
            return getDbQueryByDomainId(domainId, service);
        }

        log.info("Getting WS URL for user '%s'", userName);
        return getDbQueryByUserName(userName, service);
    }

    /**
     * The domain name comes from caller input and is passed through sqlEncode before formatting;
     * the domain ID needs no encoding since it is a Long.
     */
    private static String getDbQueryByDomainName(String domainName, WsService service) {
        return String.format(FESqlUtils.SQL_URL_BY_DOMAIN, WsProviderUtils.sqlEncode(domainName), service.getType(),
                service.getSoftwareName());
    }

    private static String getDbQueryByDomainId(Long domainId, WsService service) {
        return String.format(FESqlUtils.SQL_URL_BY_DOMAIN_ID, domainId, service.getType(), service.getSoftwareName());
    }

    private static String getDbQueryByUserName(String userName, WsService service) {
        return String.format(FESqlUtils.SQL_URL_BY_USER, WsProviderUtils.sqlEncode(userName), service.getType(),
                service.getSoftwareName());
    }

    /** *************************************************************************************************************
     * getWsUrlFromDb
     *
     * Premise: 1. sql defined with the query being run 2. userName passed only for the reporting/log purposes
     *
     * OUTPUT: If the DB is unavailable or any other error happens, a WsProviderException is thrown. If no available
     * providers are found, null is returned. Otherwise, the providers obtained from the query result are returned.
     * ************************************************************************************************
     */

    private UserProviders getWsUrlFromDb(String sql, String userName, WsService service,
            UserProvider lastChosenProvider) throws WsProviderException {
        // Any failure other than WsProviderException, including a failed connection lookup,
        // becomes a ServerFault with INTERR_200. The finally block closes the result set and the
        // connection on every path.
        Connection mainConn = null;
        ResultSet rs = null;

        try {
            mainConn = customizer.getAppConnection();

            rs = WsProviderUtils.executeSelectSQL(mainConn, sql, null);
            return obtainProviders(rs, userName, service, lastChosenProvider);

        } catch (WsProviderException e) {
            throw e;
        } catch (Throwable t) {
            log.error(WsProviderConstants.INTERR_200_GETWSURL_FAILURE + ": Exception requesting WS URL from DB", t);
            throw new WsProviderException("ServerFault",
                    WsProviderConstants.INTERR_200_GETWSURL_FAILURE);
        } finally {
            WsProviderUtils.closeRS(rs);
            WsProviderUtils.close(mainConn);
        }
    }

    /**
     * Guards against the cached value being null so callers always get a list.
     */
    public List<WsHostInfo> getWsHostInfos() {
        return MoreObjects.firstNonNull(wsHostInfoCachedValue.get(), ImmutableList.of());
    }

    private List<WsHostInfo> loadWsHostInfos() throws SQLException {
        // NamingException is rethrown unchecked, so it does not reach the SQLException handler of
        // the cache loader and propagates from the cache instead.
        DbExecutor dbExecutor = new SimpleQueryExecutor(() -> {
            try {
                return customizer.getAppConnection();
            } catch (NamingException e) {
                throw new RuntimeException(e);
            }
        });
        return dbExecutor.execute((Statement statement) -> {
            String sql = "SELECT id, service_type, version, path, modified FROM ws_host";

            List<WsHostInfo> results = Lists.newArrayList();

            // A null modified timestamp stays null through the builder's copy.
            try (ResultSet rs = statement.executeQuery(sql)) {
                while (rs.next()) {
                    results.add(WsHostInfo.builder()
                            .id(rs.getLong("id"))
                            .serviceType(rs.getInt("service_type"))
                            .version(rs.getString("version"))
                            .path(rs.getString("path"))
                            .modified(rs.getTimestamp("modified"))
                            .build());
                }
            }

            return results;
        });
    }

    /**
     * Parses the digits after the first '%'; a '%' at index 0 or an unparsable suffix gives null.
     */
    private Long extractDomainId(String userName) {
        final int domainIdIndex = userName.indexOf('%');
        Long domainId = null;
        if (domainIdIndex > 0) {
            try {
                domainId = Long.valueOf(userName.substring(domainIdIndex + 1));
            } catch (NumberFormatException e) {
                log.debug("Invalid domainId format");
            }
        }
        return domainId;
    }

    /**
     * Reads every row into candidate providers. domainId, tenantFlags and software version are
     * overwritten by each row, so the last row read supplies them whether or not that row was
     * accepted.
     */
    private UserProviders obtainProviders(ResultSet rs, String userName, WsService service,
            UserProvider lastChosenProvider) throws WsProviderException, SQLException {
        final ArrayList<UserProvider> availProviders = new ArrayList<>();
        UserProvider chosenProvider = null;
        Long domainId = null;
        long tenantFlags = 0;
        int ignored = 0;
        int dbCount = 0;
        String swVersion = "";

        while (rs.next()) {
            dbCount++; // how many records totally received
            String wsUrl = rs.getString("ws_path");
            String wsProviderName = rs.getString("provider_name");
            // value = 0 is ignored,
            // = 1 for shared server
            // = 2 for dedicated server
            Long wsType = rs.getLong("ws_type");
            domainId = rs.getLong("domain_id");
            tenantFlags = rs.getLong("tenant_flags");
            swVersion = rs.getString("software_version");

            // When failOnInvalidDbRow is false a bad row yields a code here and is skipped; when
            // it is true the check throws and aborts the whole load.
            String err = checkDataErrors(userName, service, wsUrl, wsProviderName, domainId);
            if (err == null) {
                UserProvider prov = new UserProvider(wsProviderName, wsUrl);
                switch (wsType.intValue()) {
                case 1:
                    availProviders.add(prov);
                    break;
                // A dedicated host becomes the choice and is also a candidate. If several rows are
                // dedicated, the last one wins.
                case 2:
                    log.info("obtainProviders: Dedicated server %s found for %s user ", prov, userName);
                    if (chosenProvider != null) {
                        log.warn("obtainProviders: Dedicated server has been already found!");
                    }
                    chosenProvider = prov;
                    availProviders.add(prov);
                    break;
                case 0:
                    ignored++;
                    break;
                // Unknown types are neither added nor counted in ignored.
                default:
                    // for the case of unknown type we report warning and ignore it as well
                    log.warn("obtainProviders: Unknown type %d for %s provider", wsType.intValue(), prov);
                    break;
                }
            }
        }
        int provCount = availProviders.size();

        if (log.isDebugEnabled()) {
            log.debug("obtainProviders: received %d hosts from db. Available hosts %d. Ignored %d hosts ", dbCount,
                    provCount, ignored);
        }

        if (provCount == 0) {
            log.warn("No available providers found for user %s and service %s. Returning empty list.", userName,
                    service);
            return null; // not reporting error condition - that is correct behavior if there are no
            // shared APIs
        }

        // Selection order is dedicated host first, then the previously chosen provider, then a
        // random one. For example, if the last choice equals the second of three shared rows,
        // indexOf gives 1 and "#2" is logged.
        if (chosenProvider != null) {
            log.info("obtainProviders: Selected dedicated #%d from %s", availProviders.indexOf(chosenProvider) + 1,
                    availProviders);
        } else {
            int theChosenOne = lastChosenProvider == null ? -1 : availProviders.indexOf(lastChosenProvider);

            if (theChosenOne >= 0) {
                log.info("obtainProviders: Selected last chosen provider #%d from %s", theChosenOne + 1,
                        availProviders);
            } else {
                theChosenOne = RANDOM.nextInt(provCount);
                log.info("obtainProviders: Selected #%d from %s", theChosenOne + 1, availProviders);
            }
            chosenProvider = availProviders.get(theChosenOne);
        }

        // Returns a fresh UserProviders; getUrl decides whether to cache it as a new entry or
        // refresh an existing one with it.
        return new UserProviders(domainId, availProviders, chosenProvider, tenantFlags, swVersion);
    }

    // Returns error code or null if no error
    private String checkDataErrors(String userName, WsService service, String wsUrl, String wsProviderName,
            Long domainId) throws WsProviderException {
        if (wsUrl == null || wsUrl.isEmpty()) {
            log.error("getWsUrl(): BAD CONFIG: ws_host.path column is empty (provider.name is '%s').", wsProviderName);
            log.error(WsProviderConstants.INTERR_220_EMPTY_DB_WS_URL + ": " + service.getName()
                    + " WS URL is not configured for user \"" + userName + "\" provider");
            if (failOnInvalidDbRow) {
                throw new WsProviderException("ServerFault",
                        WsProviderConstants.INTERR_220_EMPTY_DB_WS_URL);
            }

            return WsProviderConstants.INTERR_220_EMPTY_DB_WS_URL;
        } else if (wsProviderName == null || wsProviderName.isEmpty()) {
            log.error("getWsUrl(): BAD CONFIG: provider.name column is empty (ws_host.path is '%s').", wsUrl);
            log.error(WsProviderConstants.INTERR_221_EMPTY_DB_PROVIDER_NAME + ": Provider name is not configured for"
                    + " user \"" + userName + "\"");
            if (failOnInvalidDbRow) {
                throw new WsProviderException("ServerFault",
                        WsProviderConstants.INTERR_221_EMPTY_DB_PROVIDER_NAME);
            }

            return WsProviderConstants.INTERR_221_EMPTY_DB_PROVIDER_NAME;
        } else if (domainId == null) {
            log.error("getWsUrl(): BAD CONFIG: domain.id column is empty (ws_host.path is '%s').", wsUrl);
            log.error(WsProviderConstants.INTERR_222_EMPTY_DB_DOMAIN_ID + ": Domain ID is empty for user \"" + userName
                    + "\"");
            if (failOnInvalidDbRow) {
                throw new WsProviderException("ServerFault",
                        WsProviderConstants.INTERR_222_EMPTY_DB_DOMAIN_ID);
            }

            return WsProviderConstants.INTERR_222_EMPTY_DB_DOMAIN_ID;
        }

        return null;
    }
}
