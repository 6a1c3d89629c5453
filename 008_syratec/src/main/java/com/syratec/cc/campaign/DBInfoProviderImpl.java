/*
 * Caches a partition's DBInfo and refreshes it lazily. Each getDBInfo call returns the cached
 * value at once. If the last successful read is older than the update timeout and no read is
 * pending, the call also schedules a background re-read on the shared thread pool. init must run
 * first to reset state, read the timeout and do a synchronous first read with a fallback value;
 * shutdown stops later reads from storing results. reading, shutdown and latestUpdateTime are
 * guarded by the instance monitor, while dbInfo is volatile so readers see the newest value
 * without locking.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.interfaces.ScheduledThreadPool;
import com.syratec.inf.DBInfo;

import org.jboss.logging.Logger;

class DBInfoProviderImpl implements DBInfoProvider
/**
 * provides DB info of the partition, re-reading it from DB in background
 * once the update timeout has passed
 */
{
    /**
     * Twenty minutes (1,200,000 ms); the minimum below is one minute (60,000 ms).
     */
    private static final long DEFAULT_UPDATE_TIMEOUT = 20*60*1000;
    private static final long MIN_UPDATE_TIMEOUT     =  1*60*1000;

    private static final String  UPDATE_TIMEOUT_PROP_NAME =
                "com.syratec.cc.campaign.DBInfoProviderImpl.updateTimeout";

    private final  long partitionId;
    private final  Logger log;
    private final ScheduledThreadPool scheduledThreadPool;

    private volatile DBInfo dbInfo;

    /** time in ms of the latest successful read from DB */
    private long latestUpdateTime;
    /** how many time wait till we can update dbInfo again */
    private long updateTimeout;

    private boolean reading;
    private boolean shutdown;

    DBInfoProviderImpl (long partitionId, ScheduledThreadPool scheduledThreadPool, Logger log) {
        this.partitionId = partitionId;
        this.scheduledThreadPool = scheduledThreadPool;
        this.log = log;
    }

    void init(DBInfo defaultDbInfo){
        synchronized(this){
            shutdown = false;
            latestUpdateTime = 0;
            reading = false;
        }
        setUpdateTimeout();
        update(defaultDbInfo);
    }

    private void setUpdateTimeout() {
        // A system property overrides the default in ms; values below the minimum are raised, e.g.
        // 30000 becomes 60000, and an unparsable value falls back to the default.
        updateTimeout = Long.getLong(UPDATE_TIMEOUT_PROP_NAME, DEFAULT_UPDATE_TIMEOUT);
        updateTimeout = Math.max(updateTimeout, MIN_UPDATE_TIMEOUT);
    }

    synchronized void shutdown(){
        shutdown = true;
    }

    @Override
    public DBInfo getDBInfo() {
        checkAndUpdate();
        DBInfo dbInfo = this.dbInfo;
        log.trace("DBInfo:"+dbInfo);
        return dbInfo;
    }

    private void checkAndUpdate() {
        long now = System.currentTimeMillis();
        synchronized (DBInfoProviderImpl.this) {
            if (now - latestUpdateTime > updateTimeout && !reading){
                reading = true; // prevents scheduling another read until this one completes
                scheduledThreadPool.execute(new Runnable() {
                    public void run() {
                        synchronized(DBInfoProviderImpl.this){
                            // init clears reading, so a task scheduled before a re-init exits
                            // here; after shutdown no read is made.
                            if (!reading || shutdown) return;
                        }
                        // The current value is passed as fallback, so a failed background read
                        // keeps it; latestUpdateTime stays old, so the next getDBInfo schedules
                        // another attempt.
                        update(dbInfo);
                    }
                });
            }
        }
    }

    private void update(DBInfo defaultDbInfo) {
        DBInfo oldDbInfo = dbInfo;
        try {
            DBInfo newDbInfo = DBInfo.getByPartitionId(partitionId);
            synchronized(DBInfoProviderImpl.this) {
                if (!shutdown){
                    dbInfo = newDbInfo;
                    latestUpdateTime = System.currentTimeMillis();
                }
                // On a failed read this flag is cleared in the catch below, so a later refresh
                // can still be scheduled.
                reading = false;
            }
        } catch (Throwable e) {
            dbInfo = defaultDbInfo;
            synchronized(DBInfoProviderImpl.this) {
                reading = false;
            }
            log.warn("DBInfoProviderImpl: can't read DBInfo from db ", e);
        }
        // Logs at info when the value changed or either side is null, and at debug when an equal
        // value was re-read.
        if (dbInfo==null || oldDbInfo == null || (dbInfo!=null && !dbInfo.equals(oldDbInfo)))
            log.info("Update dbInfo "
                    + "newValue=" + dbInfo
                    + ", oldValue=" + oldDbInfo);
        else
            log.debug("Update dbInfo "
                    + "newValue=" + dbInfo
                    + ", oldValue=" + oldDbInfo);
    }
}
