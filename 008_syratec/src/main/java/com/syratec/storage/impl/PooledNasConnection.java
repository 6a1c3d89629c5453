package com.syratec.storage.impl;

import com.syratec.storage.interfaces.NasConnection;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Clock;

/**
 * Pool wrapper around one NasConnection. Every file operation refreshes the idle timer, and
 * close() returns the wrapper to the pool unless it has been idle too long, in which case the real
 * connection is closed.
 */
public class PooledNasConnection implements NasConnection {

    private final NasConnectionPoolImpl pool;

    private final NasConnection connection;

    private final long idleTimeoutMs;

    private long lastActiveTimestamp;

    private final long initTs;

    private Clock clock;

    /**
     * Create pooled connection without force disposing on idle.
     *
     * @param pool the holding pool
     * @param connection the underlying connection to be held
     */
    public PooledNasConnection(NasConnectionPoolImpl pool, NasConnection connection) {
        // -1 turns off idle expiry, so close() always returns this to the pool.
        this(pool, connection, -1);
    }

    /**
     * Create pooled connection with force disposal on idle.
     *
     * @param pool the holding pool
     * @param connection the underlying connection to be held
     * @param idleTimeoutMs idle timeout
     */
    public PooledNasConnection(NasConnectionPoolImpl pool, NasConnection connection, long idleTimeoutMs) {
        this(pool, connection, idleTimeoutMs, Clock.systemUTC());
    }

    /**
     * Create pooled connection with force disposal on idle,
     * also provide clock to be used to calculate timestamps.
     *
     * @param pool the holding pool
     * @param connection the underlying connection to be held
     * @param idleTimeoutMs idle timeout
     * @param clock the clock to use
     */
    @VisibleForTesting
    PooledNasConnection(NasConnectionPoolImpl pool, NasConnection connection, long idleTimeoutMs, Clock clock) {
        Preconditions.checkNotNull(pool, "Pool must not be null!");

        this.pool = pool;
        this.connection = connection;
        this.idleTimeoutMs = idleTimeoutMs;
        this.clock = clock;

        // Creation time is taken from the same clock as the idle timer so tests with a fixed clock
        // stay consistent.
        this.initTs = clock.millis();

        updateLastActiveTimestamp();
    }

    @Override
    public void close() throws IOException {
        // An expired wrapper is closed instead of returned, so the pool never gets back one that
        // has been idle past its limit.
        if (isConnectionNotExpired()) {
            pool.returnNasConnection(this);
        } else {
            dispose();
        }
    }

    @Override
    public String[] listDir(String relativePath) throws IOException {
        updateLastActiveTimestamp();

        return connection.listDir(relativePath);
    }

    @Override
    public boolean delete(String relativePath) throws IOException {
        updateLastActiveTimestamp();

        return connection.delete(relativePath);
    }

    @Override
    public int deleteEmptyFolders(String relativePath, long threshold) throws IOException {
        updateLastActiveTimestamp();

        return connection.deleteEmptyFolders(relativePath, threshold);
    }

    @Override
    public boolean exists(String relativePath) {
        updateLastActiveTimestamp();

        return connection.exists(relativePath);
    }

    @Override
    public boolean mkdirs(String relativePath) throws IOException {
        updateLastActiveTimestamp();

        return connection.mkdirs(relativePath);
    }

    @Override
    public boolean ping() {
        // The timer is refreshed only on a successful ping, so a failed or expired ping cannot
        // keep a dead connection alive.
        if (isConnectionNotExpired() && connection.ping()) {
            updateLastActiveTimestamp();
            return true;
        }
        return false;
    }

    @Override
    public InputStream read(String relativePath) throws IOException {
        updateLastActiveTimestamp();

        return connection.read(relativePath);
    }

    @Override
    public InputStream read(String relativePath, long offset) throws IOException {
        updateLastActiveTimestamp();

        return connection.read(relativePath, offset);
    }

    @Override
    public boolean rename(String relativeFrom, String relativeTo) throws IOException {
        updateLastActiveTimestamp();

        return connection.rename(relativeFrom, relativeTo);
    }

    @Override
    public long size(String relativePath) throws IOException {
        updateLastActiveTimestamp();

        return connection.size(relativePath);
    }

    @Override
    public OutputStream write(String relativePath) throws IOException {
        updateLastActiveTimestamp();

        return connection.write(relativePath);
    }

    @Override
    public String toUrl() {
        // Does not touch the idle timer, so reading the URL does not count as activity.
        return connection.toUrl();
    }

    protected long getInitTs() {
        return initTs;
    }

    /**
     * Dispose the underlying connection.
     */
    void dispose() throws IOException {
        // Closes only the wrapped connection and does not touch the pool.
        connection.close();
    }

    /**
     * Set clock to use for calculation of timestamps.
     */
    @VisibleForTesting
    void setClock(Clock clock) {
        this.clock = clock;
    }

    /**
     * Set last active timestamp for a connection.
     */
    private void updateLastActiveTimestamp() {
        lastActiveTimestamp = clock.millis();
    }

    /**
     * Check idle timeout.
     *
     * @return {@code true} if the idle timeout has not reached yet
     */
    private boolean isConnectionNotExpired() {
        // A timeout of zero or less means never expire. Otherwise, with last activity at 10000 and
        // a timeout of 5000, the connection is live until 14999 and expired from 15000.
        return idleTimeoutMs <= 0 || clock.millis() < lastActiveTimestamp + idleTimeoutMs;
    }
}
