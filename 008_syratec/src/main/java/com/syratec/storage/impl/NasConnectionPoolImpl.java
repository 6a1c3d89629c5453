package com.syratec.storage.impl;

import com.syratec.storage.interfaces.NasConnection;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.logging.Logger;

/**
 * Provides pool of reusable {@link NasConnection}
 */
public class NasConnectionPoolImpl {
    /**
     * Source of new physical connections. It may throw IOException, which propagates out of
     * getNasConnection.
     */
    @FunctionalInterface
    public interface NasConnectionSupplier {
        NasConnection getConnection() throws IOException;
    }

    private static final Logger LOG = Logger.getLogger(NasConnectionPoolImpl.class);

    private final NasConnectionSupplier connectionSupplier;
    private final String poolName;
    private final long idleTimeout;
    /**
     * Upper bound on idle connections kept in the deque, not on connections handed out. The public
     * constructor passes Integer.MAX_VALUE, so that pool never discards on return.
     */
    private final int maxPoolSize;

    /**
     * Idle connections only. New and returned connections go to the head, and getNasConnection1
     * polls from the head, so the most recently used connection is reused first.
     */
    private final Deque<PooledNasConnection> connections = new ConcurrentLinkedDeque<>();
    /**
     * A single thread runs every dispose, so slow closes never block callers and disposes run one
     * at a time.
     */
    private Executor cleanupExecutor = Executors.newSingleThreadExecutor();
    private final AtomicInteger nActiveConnections = new AtomicInteger();
    /**
     * With the default of 0, the age test in getNasConnection1 fails for any connection created at
     * or before the current millisecond. Idle connections are then discarded instead of reused
     * until a positive timeout is set.
     */
    private volatile long configRefreshTimeout = 0;

    NasConnectionPoolImpl(NasConnectionSupplier connectionSupplier, String poolName, long idleTimeout, int maxPoolSize) {
        this.connectionSupplier = connectionSupplier;
        this.poolName = poolName;
        this.maxPoolSize = maxPoolSize;
        this.idleTimeout = idleTimeout;
    }

    public NasConnectionPoolImpl(NasConnectionSupplier connectionSupplier, String poolName, long idleTimeout) {
        this(connectionSupplier,poolName,  idleTimeout, Integer.MAX_VALUE);
    }



    /**
     * get connection from the pool, returned connection count increased in total pool active count
     *
     * @return NasConnection ann active connection
     * @throws IOException in case of errors when connecting to the NAS
     */
    public NasConnection getNasConnection() throws IOException {
        NasConnection conn = getNasConnection1();
        // The counter goes up only after a connection has actually been obtained. A failed connect
        // leaves the count unchanged.
        nActiveConnections.incrementAndGet();
        LOG.debug("[" + poolName + "] active/idle " + nActiveConnections.get() + "/" + connections.size());
        return conn;
    }

    protected NasConnection getNasConnection1() throws IOException {
        //reuse an idle connection only if it is newer than configRefreshTimeout and still answers ping,
        //otherwise dispose it and try the next one; connect anew when the pool is empty
        while (true) {
            PooledNasConnection conn = connections.pollFirst();
            if (conn == null) return connect();
            // Both conditions must hold. The cheap age check runs first, so ping is skipped for
            // connections that are too old.
            if (conn.getInitTs() > System.currentTimeMillis() - configRefreshTimeout &&
                conn.ping()) return conn;
            cleanup(conn);
        }
    }

    public String getPoolName() {
        return poolName;
    }

    public void check() {
        //check all connections, close not valid, leave only valid in pool
        int n = connections.size();
        for(int i=0; i < n; i++) {
            PooledNasConnection conn = connections.pollLast();
            // The deque may be drained by concurrent borrowers while this loop runs.
            if (null == conn) break;
            if(conn.ping()){
                connections.addFirst(conn);
            } else {
                cleanup(conn);
            }

        }
    }

    private PooledNasConnection connect() throws IOException {
        final NasConnection conn = connectionSupplier.getConnection();
        // A connection that fails its first ping is not pooled. It is reported through its URL,
        // and it is not disposed here.
        if(conn.ping()) {
            return new PooledNasConnection(this, conn, idleTimeout);
        }
        throw new IOException("Unable to obtain valid connection to NAS! [" + conn.toUrl() + "]");
    }

    /**
     * put back connection to the pool
     *
     * @param conn connection to return
     */
    void returnNasConnection(final PooledNasConnection conn) {
        nActiveConnections.decrementAndGet();
        // size() on ConcurrentLinkedDeque walks the deque and is not atomic with addFirst. Under
        // concurrent returns the pool can briefly exceed maxPoolSize.
        if(connections.size() < maxPoolSize) {
            connections.addFirst(conn);
        } else {
            cleanup(conn);
        }
    }

    private void cleanup(final PooledNasConnection pooledConnection) {
        cleanupExecutor.execute(() -> {
            try {
                pooledConnection.dispose();
            } catch (IOException e) {
                //nothing we can do, any exception in closing in this moment can be ignored
            }
        });
    }

    /**
     * closes all idle connections of the pool
     */
    public void cleanUpAll() {
        // Removes every idle connection from the deque and schedules its dispose. Borrowed
        // connections are not affected.
        PooledNasConnection conn;
        while ((conn = connections.pollFirst()) != null) {
            cleanup(conn);
        }
    }

    @VisibleForTesting
    void setCleanupExecutor(final Executor executor) {
        cleanupExecutor = executor;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    protected NasConnectionPoolImpl setConfigRefreshTimeout(final long timeout) {
        configRefreshTimeout = timeout;
        return this;
    }

    @Override public String toString() {
        return NasConnectionPoolImpl.class.getSimpleName() + "[" +  poolName + "], " + "connections = " + connections.toString();
    }
}
