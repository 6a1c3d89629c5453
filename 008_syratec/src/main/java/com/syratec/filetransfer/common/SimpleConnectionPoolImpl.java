/*
 * Pools idle client connections per destination id and hands them out. It reuses a pooled
 * connection that still pings, creates a new one through ConnectionFactory otherwise, and refuses
 * to create one for blacklistedTimeoutMs after a creation failure. Returned connections join the
 * tail of a per-destination deque, and callers poll from the head, so the oldest returned
 * connection is served first. Dead or expired connections are closed on a single background
 * thread. A watch task scheduled on the first return periodically drops expired connections,
 * removes empty destinations and cancels itself once the map is empty. The destination map is
 * guarded by its own monitor, and the watch future and scheduler by this.
 */
package com.syratec.filetransfer.common;

import com.syratec.inf.interfaces.FTPDestinationValue;

import java.io.IOException;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.jboss.logging.Logger;

public class SimpleConnectionPoolImpl implements ConnectionPool {
    /**
     * One deque of idle connections and one blacklist timestamp per destination. A blacklist
     * timestamp of 0 means no creation has failed yet, because the check requires a value above 0.
     */
    static class PoolPerDestination {
        private final Deque<PooledClientConnection> connections = new ConcurrentLinkedDeque<>();
        private final AtomicLong blacklistedTs = new AtomicLong();
    }

    private static final Logger LOG = Logger.getLogger(SimpleConnectionPoolImpl.class);

    private final ConnectionFactory connectionFactory;
    private final ThreadFactory threadFactory;
    /**
     * Not final; it can be changed at runtime through setBlacklistedTimeoutMs.
     */
    private long blacklistedTimeoutMs;
    private final long poolWatchTimeIntervalMs;
    private Supplier<Long> currentTimeSupplier;
    /**
     * Plain HashMap; every read and write below happens inside synchronized (poolPerDestinations).
     */
    private final Map<Long, PoolPerDestination> poolPerDestinations = new HashMap<>();
    /**
     * closeClient calls run here one at a time, so callers are not blocked by slow closes.
     */
    private final Executor cleanupExecutor = Executors.newSingleThreadExecutor();
    /**
     * Null whenever no watch task is scheduled; schedulePoolWatch and checkAll change it only
     * while holding this.
     */
    private volatile ScheduledFuture poolWatchFuture;
    private ScheduledExecutorService poolWatchExecutor;

    public SimpleConnectionPoolImpl(ConnectionFactory connectionFactory,
                                    ThreadFactory threadFactory,
                                    long blacklistedTimeoutMs,
                                    long poolWatchTimeIntervalMs) {
        this.connectionFactory = connectionFactory;
        this.threadFactory = threadFactory;
        this.blacklistedTimeoutMs = blacklistedTimeoutMs;
        this.poolWatchTimeIntervalMs = poolWatchTimeIntervalMs;
        currentTimeSupplier = System::currentTimeMillis;
    }

    /**
     * The watch task is started lazily on the first returned connection. checkAll cancels it and
     * nulls the future when no destinations remain, so a later return reschedules it on the same scheduler.
     */
    protected void schedulePoolWatch() {
        synchronized (this) {
            if (poolWatchFuture == null) {
                if (poolWatchExecutor == null) {
                    poolWatchExecutor = Executors.newSingleThreadScheduledExecutor(threadFactory);
                }
                // The first check runs one full interval after scheduling, then repeats at a fixed
                // rate.
                poolWatchFuture = poolWatchExecutor.scheduleAtFixedRate(this::checkAll, poolWatchTimeIntervalMs, poolWatchTimeIntervalMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    public void setCurrentTimeSupplier(Supplier<Long> currentTimeSupplier) {
        this.currentTimeSupplier = currentTimeSupplier;
    }

    public void setBlacklistedTimeoutMs(long blacklistedTimeoutMs) {
        this.blacklistedTimeoutMs = blacklistedTimeoutMs;
    }

    @Override
    public PooledClientConnection getConnection(FTPDestinationValue ftpDestinationValue) throws IOException {
        boolean isReturnedFromPool = false;
        boolean isNewCreated = false;
        boolean isFailedCreation = false;
        boolean isNothingReturned = false;
        String failedCreationErrorMessage = null;
        PooledClientConnection connection = null;

        // Creates the entry if it is absent, so even a call that ends in an exception registers
        // the destination.
        PoolPerDestination poolPerDestination = getPoolPerDestination(ftpDestinationValue.getId());
        try {
            // Repeats only after a pooled connection fails ping; every other path returns or
            // throws.
            do {
                // try to get active connection from pool
                connection = pollConnection(poolPerDestination);
                if (connection == null) {
                    // will create new connection or throw exception depends on blacklisted timeout
                    long blacklistedTs = poolPerDestination.blacklistedTs.get();
                    // Pooled connections are still served during a blacklist, because polling
                    // comes first. For example, with blacklistedTs 10000 and a timeout of 30000, a
                    // call at 25000 throws (15000 < 30000), while a call at 40000 tries to create
                    // a connection again.
                    if (blacklistedTs > 0 && (currentTimeSupplier.get() - blacklistedTs) < blacklistedTimeoutMs) {
                        isNothingReturned = true;
                        throw new IOException("Destination " + ftpDestinationValue.getId() + " was blacklisted, no new connections created");
                    }
                    try {
                        // The new connection goes straight to the caller and enters the pool only
                        // through returnConnection.
                        connection = createConnection(ftpDestinationValue);
                        isNewCreated = true;
                        return connection;
                    }
                    catch (IOException e) {
                        // Each failed creation restarts the blacklist window from now; a later
                        // success does not clear the timestamp, and only the elapsed time matters.
                        poolPerDestination.blacklistedTs.set(currentTimeSupplier.get());

                        isFailedCreation = true;
                        failedCreationErrorMessage = e.getMessage();
                        throw e;
                    }
                }
                // async cleanup INACTIVE connection and poll connection again
                if (!connection.ping()) {
                    cleanup(connection);
                    continue;
                }
                isReturnedFromPool = true;
                return connection;
            } while (true);
        }
        finally {
            // Builds one log line from the flags; the finally block runs whether the call returned
            // or threw.
            StringBuilder sb = new StringBuilder("getConnection() for destination " + ftpDestinationValue.getId() + " ");
            if (isReturnedFromPool) {
                sb.append("got connection from pool: " + connection);
            } else if (isNewCreated || isFailedCreation) {
                sb.append("new connection created " +
                        (isFailedCreation ? "UNSUCCESSFULLY - " + failedCreationErrorMessage +
                                ", blacklistedTs - " + new Date(poolPerDestination.blacklistedTs.get()) :
                                "SUCCESSFULLY - connection: " + connection));
            } else if (isNothingReturned) {
                sb.append("destination blacklisted and no connections in pool - no connections returned");
            }
            LOG.debug(sb);
        }
    }

    @Override
    public PooledClientConnection getIdleConnection(FTPDestinationValue ftpDestinationValue) throws IOException {
        PooledClientConnection connection = null;
        try {
            PoolPerDestination poolPerDestination = getPoolPerDestination(ftpDestinationValue.getId());
            do {
                // try to get active connection from pool
                connection = pollConnection(poolPerDestination);
                if (connection == null) {
                    throw new IOException("No idle connections in pool for destination " + ftpDestinationValue.getId());
                }
                // async cleanup INACTIVE connection and poll connection again
                if (!connection.ping()) {
                    cleanup(connection);
                    continue;
                }
                return connection;
            }
            while (true);
        } finally {
            StringBuilder sb = new StringBuilder("getIdleConnection() for destination " + ftpDestinationValue.getId() + " ");
            if (connection != null) {
                sb.append("got connection from pool: " + connection);
            } else {
                sb.append("no idle connections in pool - nothing returned");
            }
            LOG.debug(sb);
        }
    }

    protected PooledClientConnection pollConnection(PoolPerDestination poolPerDestination) {
        // Takes from the head; returnConnection adds at the tail.
        return poolPerDestination.connections.pollFirst();
    }

    @Override
    public void returnConnection(PooledClientConnection connection) {
        boolean isExpired = false;
        try {
            // Expired connections are closed instead of pooled, and the watch task is not touched.
            if (!connection.isConnectionNotExpired()) {
                cleanup(connection);
                isExpired = true;
                return;
            }
            // The add runs under the map lock, so checkAll cannot remove this destination's entry
            // between the lookup and the add.
            synchronized (poolPerDestinations) {
                getPoolPerDestination(connection.getDestinationId()).connections.add(connection);
            }
            // Called after every successful return; it does nothing while a watch task is already
            // scheduled.
            schedulePoolWatch();
        } finally {
            StringBuilder sb = new StringBuilder("returnConnection(" + connection + ")  for destination " + connection.getDestinationId() + " ");
            if (isExpired) {
                sb.append("connection is INACTIVE - cleanup");
            } else {
                sb.append("connection is ACTIVE - returned in pool");
            }
            LOG.debug(sb);
        }
    }

    /**
     * The get and the put happen under one lock of the map, so the check and insert are one atomic step.
     */
    private PoolPerDestination getPoolPerDestination(Long id) {
        PoolPerDestination poolPerDestination;
        synchronized (poolPerDestinations) {
            poolPerDestination = poolPerDestinations.get(id);
            if (poolPerDestination == null) {
                poolPerDestination = new PoolPerDestination();
                poolPerDestinations.put(id, poolPerDestination);
            }
        }
        return poolPerDestination;
    }

    protected PooledClientConnection createConnection(FTPDestinationValue ftpDestinationValue) throws IOException {
        // A factory connection that fails ping becomes an IOException, so getConnection blacklists
        // the destination just as it would for a factory exception.
        PooledClientConnection connection = connectionFactory.createConnection(ftpDestinationValue);
        if (!connection.ping()) {
            throw new IOException("Failed to create valid client connection for destination " + ftpDestinationValue.getId());
        }
        return connection;
    }

    protected void cleanup(PooledClientConnection connection) {
        LOG.debug("cleanup(" + connection + ") for destination " + connection.getDestinationId());
        // The connection must already be out of its deque; it is only closed here, never removed.
        cleanupExecutor.execute(connection::closeClient);
    }

    protected void checkAll() {
        // Works on a copy so the slower per-destination checks run without holding the map lock.
        Map<Long, PoolPerDestination> poolPerDestinationsCopy;
        synchronized (poolPerDestinations) {
            poolPerDestinationsCopy = new HashMap<>(poolPerDestinations);
        }
        for (Map.Entry<Long, PoolPerDestination> poolPerDestination : poolPerDestinationsCopy.entrySet()) {
            if (check(poolPerDestination.getValue())) {
                synchronized (poolPerDestinations) {
                    // Rechecked under the lock because a return may have added a connection after
                    // check finished. The two-argument remove deletes the entry only if the key
                    // still maps to this same pool object.
                    if (poolPerDestination.getValue().connections.isEmpty()) {
                        poolPerDestinations.remove(poolPerDestination.getKey(), poolPerDestination.getValue());
                    }
                }
            }
        }
        boolean noDestinations;
        synchronized (poolPerDestinations) {
            noDestinations = poolPerDestinations.isEmpty();
        }
        if (noDestinations) {
            synchronized (this) {
                // Passing false lets the running task, which is usually this call itself, finish
                // without an interrupt. Resetting the future to null lets the next return schedule
                // a new task.
                poolWatchFuture.cancel(false);
                poolWatchFuture = null;
            }
        }
    }

    protected boolean check(PoolPerDestination poolPerDestination) {
        // The size is taken once, so connections returned during the scan are not visited and the
        // loop is bounded.
        int n = poolPerDestination.connections.size();
        for (int i = 0; i < n; i++) {
            // Each kept connection moves from the tail to the head. After n moves the survivors
            // are back in their original order, and expired ones have been dropped.
            PooledClientConnection connection = poolPerDestination.connections.pollLast();
            if (connection == null) {
                break;
            }
            if (connection.isConnectionNotExpired()) {
                poolPerDestination.connections.addFirst(connection);
            } else {
                cleanup(connection);
                LOG.debug("check() for destination " + connection.getDestinationId() + " INACTIVE connection - cleanup");
            }
        }
        // True tells checkAll that this destination may be removed from the map.
        return poolPerDestination.connections.isEmpty();
    }
}
