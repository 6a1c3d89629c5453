/*
 * Finds the interaction service for a domain by looking up the domain's host name in the database
 * and returning a JMX proxy to the MBean on that host. startNewInteraction reads the host from a
 * Guava LoadingCache keyed by domain id, starts a session through the proxy, and returns the proxy
 * together with the first event. When the host address cannot be resolved, it drops that domain's
 * cache entry, reloads the host and tries exactly once more. getInteractionService and
 * getRemoteDebugService call getHost directly and skip the cache.
 */
package com.syratec.cc.interaction;

import com.syratec.helper.CheckedFunction;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CacheConfig;
import com.syratec.ivr.debug.RemoteDebugService;
import com.syratec.jmx.MBeanUtils;
import com.syratec.util.CastUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.channels.UnresolvedAddressException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.naming.NamingException;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InteractionServiceProvider implements InteractionServiceLocator {

    private static final Logger log = LoggerFactory.getLogger(InteractionServiceProvider.class);

    /**
     * Entries expire a fixed time after they are written and are then reloaded on the next get.
     * The resolver given to the constructor loads missing entries.
     */
    private final LoadingCache<Long, String> domainIdToInteractionServiceHost;

    /**
     * Defaults: resolve hosts with the SQL query in getHost, use 16 concurrency buckets, hold at
     * most 100 domains and expire entries after one hour.
     */
    public InteractionServiceProvider() {
        this(InteractionServiceProvider::getHost,
                CacheConfig.DefaultCacheConfig.builder()
                        .numberOfBuckets(16)
                        .maxSize(100L)
                        .refreshTimeout(Duration.ofHours(1))
                        .build());
    }

    @VisibleForTesting
    InteractionServiceProvider(@NonNull CheckedFunction<Long, String, Exception> domainIdToHostNameResolver,
                               @NonNull CacheConfig cacheConfig) {
        this.domainIdToInteractionServiceHost =
                CacheBuilder.newBuilder()
                        .concurrencyLevel(cacheConfig.getNumberOfBuckets())
                        .maximumSize(cacheConfig.getMaxSize())
                        .expireAfterWrite(cacheConfig.getRefreshTimeout().toNanos(), TimeUnit.NANOSECONDS)
                        .ticker(new Ticker() {
                            // Expiry is measured against the config's time supplier instead of the
                            // system clock, so a test can move time forward to force a reload.
                            private final Supplier<Long> nanoTimeSupplier = cacheConfig.getNanoTimeSupplier();

                            @Override
                            public long read() {
                                return nanoTimeSupplier.get();
                            }
                        })
                        .build(new CacheLoader<Long, String>() {
                            @Override
                            public String load(Long domainId) throws Exception {
                                // A checked exception thrown here reaches callers of get wrapped
                                // in ExecutionException, and an unchecked one in
                                // UncheckedExecutionException. getCachedHost unwraps both.
                                return domainIdToHostNameResolver.apply(domainId);
                            }
                        });
    }

    @Override
    public InteractionServiceMBean getInteractionService(Long domainId) throws SQLException, NamingException {
        // Queries the database on every call. A domain with no matching row fails with
        // NoSuchElementException from getHost.
        String host = getHost(domainId);
        return getInteractionServiceMBean(host);
    }

    @VisibleForTesting
    InteractionServiceMBean getInteractionServiceMBean(String host) {
        return MBeanUtils.getInterface(
                host,
                InteractionServiceMBean.OBJECT_NAME,
                InteractionServiceMBean.class);
    }

    @Override
    public RemoteDebugService getRemoteDebugService(Long domainId) throws SQLException, NamingException {
        // Uses the same MBean object name as the interaction service but exposes it through the
        // RemoteDebugService interface.
        return MBeanUtils.getInterface(
                getHost(domainId),
                InteractionServiceMBean.OBJECT_NAME,
                RemoteDebugService.class);
    }

    @Override
    public InteractionResponse startNewInteraction(@NonNull InteractionRequest request)
            throws SQLException, NamingException, InteractionException {
        // There is one retry at most. The retry calls tryStartSession directly, so a second
        // failure propagates to the caller.
        try {
            return tryStartSession(request);
        } catch (UnresolvedAddressException e) {
            return retryStartSessionOnUnresolvedAddress(request, e);
        } catch (UndeclaredThrowableException e) {
            // The unresolved address can also arrive wrapped: an IOException whose cause is
            // UnresolvedAddressException, inside the UndeclaredThrowableException that a dynamic
            // proxy uses for undeclared checked exceptions.
            Throwable cause = e.getCause();
            if (cause instanceof IOException
                    && cause.getCause() instanceof UnresolvedAddressException) {
                UnresolvedAddressException unresolvedAddressException =
                        CastUtils.cast(cause.getCause());
                return retryStartSessionOnUnresolvedAddress(request, unresolvedAddressException);
            } else {
                // Any other wrapped failure is rethrown unchanged, without a retry.
                throw e;
            }
        }
    }

    private InteractionResponse tryStartSession(@NonNull InteractionRequest request) throws SQLException, NamingException, InteractionException {
        // The cached host may be up to the refresh timeout old, for example from before a switch
        // between primary and backup host.
        String host = getCachedHost(request.getDomainId());
        InteractionServiceMBean interactionService = getInteractionServiceMBean(host);

        InteractionEvent<VisualIvrScript> interactionEvent =
                interactionService.startSession(
                        request.getDnis(),
                        request.getInitVars(),
                        request.getClientAddress(),
                        request.getMediaType(),
                        request.getBackendId());
        // The caller receives the same proxy that created the session, so later calls for this
        // session can go through it.
        return
                InteractionResponse.builder()
                        .interactionService(interactionService)
                        .interactionEvent(interactionEvent)
                        .build();
    }

    private InteractionResponse retryStartSessionOnUnresolvedAddress(InteractionRequest request, UnresolvedAddressException e) throws SQLException, NamingException, InteractionException {
        log.debug("Cannot resolve host address. Retry start session", e);
        // Invalidation makes the next get run the database lookup again, so the retry uses the
        // current host rather than the stale cached one.
        domainIdToInteractionServiceHost.invalidate(request.getDomainId());
        return tryStartSession(request);
    }

    private String getCachedHost(Long domainId) throws SQLException, NamingException, InteractionException {
        try {
            // On a miss, the calling thread runs the loader before this returns.
            return domainIdToInteractionServiceHost.get(domainId);
        } catch (ExecutionException e) {
            // the loader's checked exception is wrapped by the cache
            Throwables.propagateIfInstanceOf(e.getCause(), SQLException.class);
            // SQLException and NamingException are rethrown as they are. Any other checked cause
            // falls through and is wrapped in an InteractionException.
            Throwables.propagateIfInstanceOf(e.getCause(), NamingException.class);
            throw new InteractionException("Cannot find the host", e);
        } catch (UncheckedExecutionException e) {
            // the loader's unchecked exception is wrapped by the cache
            throw new InteractionException("Cannot find the host", e);
        }
    }

    /**
     * Returns the host name for a domain. The query uses the primary host when the domain has no
     * backup host. When it does have one, the query checks the domain's latest HA operation by
     * timestamp. It keeps the primary when there is no such operation, when the operation's type
     * name contains TO_PRIMARY or when its timestamp is null. Otherwise it uses the backup host.
     */
    private static String getHost(Long domainId) throws SQLException, NamingException {
        // Holds at most one name, because the handler reads only the first row.
        final Stack<String> hosts = new Stack<>();
        SqlUtil.execute(
                //language=MySQL
                "SELECT h.name \n" +
                        "FROM domain d \n" +
                        "INNER JOIN domain_host dh ON \n" +
                        "    case \n" +
                        "        when d.bkp_domain_host_fk is null \n" +
                        "            then d.domain_host_fk \n" +
                        "        when coalesce(( \n" +
                        "                 select case when ot.name like '%TO_PRIMARY%' then 1 \n" +
                        "                             when o.timestamp_ms is null then 1 \n" +
                        "                             else -1 \n" +
                        "                        end \n" +
                        "                 from ha_operations as o \n" +
                        "                      inner join ha_operation_domains as od \n" +
                        "                          on od.operation_fk = o.id \n" +
                        "                      inner join ha_operation_types as ot \n" +
                        "                          on ot.ordinal = o.ha_operation_type_fk \n" +
                        "                 where od.domain_fk = d.id \n" +
                        "                 order by o.timestamp_ms desc \n" +
                        "                 limit 1 \n" +
                        "             ), 1) = 1 \n" +
                        "           then d.domain_host_fk \n" +
                        "        else d.bkp_domain_host_fk \n" +
                        "    end = dh.id \n" +
                        "INNER JOIN host h ON dh.host_fk = h.id \n" +
                        "WHERE d.id = " + domainId, false,
                new SqlUtil.ResultSetHandler() {
                    public void HandleResultSet(ResultSet rs)
                            throws SQLException {
                        if (rs.next()) {
                            hosts.add(rs.getString(1));
                        }
                    }
                });

        // If the query matched no row, firstElement throws NoSuchElementException. Through the
        // cache this becomes UncheckedExecutionException and then InteractionException "Cannot
        // find the host".
        String host = hosts.firstElement();
        log.debug("getting interaction service by host {}", host);
        return host;
    }

}
