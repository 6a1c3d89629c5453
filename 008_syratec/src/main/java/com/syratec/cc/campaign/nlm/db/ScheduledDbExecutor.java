package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.nlm.Assert;
import com.syratec.util.interfaces.Logger;
import lombok.Builder;

import java.sql.SQLException;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * The class is the kind of wrapper to realize idea when thread sends SQL-query to the DB
 * and waits for finishing.
 */
public class ScheduledDbExecutor {
    private final Lock dbLock;
    private final DbExecutor dbExecutor;
    private final Logger log;
    private final Lock externalLock;
    /**
     * This field is non-null only while a query is pending. It is read and written under
     * externalLock.
     */
    private  Condition cond;        // This variable is initialized when executing scheduleAndWait method
    /**
     * Written by the worker thread and read by the waiting thread after it is signalled. The lock
     * hand-off makes the value visible to the waiter.
     */
    private SQLException se;        // Thrown SQLExceptions

    @Builder
    public ScheduledDbExecutor(Lock dbLock, DbExecutor dbExecutor, Logger log, Lock externalLock) {
        this.dbLock = dbLock;
        this.dbExecutor = dbExecutor;
        this.log = log;
        this.externalLock = externalLock;
    }

    /**
     * This method schedules DB-query execution via executor passed as a parameter and
     * waits until queue execution is completed
     * @param executor is the kind of thread pool to use to schedule the DB query execution
     * @throws SQLException      if error occurs during DB access
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public void scheduleAndWait(final Executor executor) throws SQLException, InterruptedException {
        externalLock.lock();
        try {
            // Only one query may be in flight per instance at a time.
            Assert.assertTrue(cond == null);
            cond = externalLock.newCondition();
            // The condition must be created before scheduling. Otherwise a fast worker could
            // signal before anyone is waiting.
            try {
                executor.execute(this::execute);
            } catch (RuntimeException e) {
                cond = null;
                throw e;
            }
            log.debug("Schedule db query execution.");
            // This loop guards against spurious wakeups. Only the worker's reset of cond to null
            // ends the wait.
            for ( Condition waitCond = cond; cond != null; ) {
                waitCond.await();
            }
            // The exception is cleared here, so a later call on this instance does not throw it
            // again.
            SQLException error = se;
            se = null;
            if ( error != null)
                throw error;
        } finally {
            externalLock.unlock();
        }
    }

    /**
     * The method is intended for execution in separate thread.
     * The method locks the DB lock,
     * runs the DB executor and notifies when execution
     * is completed.
     */
    void execute() {
        // Exceptions other than SQLException are logged and handed to the waiter wrapped in an
        // SQLException, so a failed query never returns as if it had succeeded.
        try {
            dbLock.lock();
            dbExecutor.execute();
        } catch( SQLException sqlex ) {
            se = sqlex;
            log.error("Exception while executing DB query ", se);
        } catch( Exception t ) {
            se = new SQLException(t);
            log.error("Unhandled exception while executing query ", t);
        } finally {
            // The waiter is notified even when the query fails, so it never blocks forever. The DB
            // lock is released afterwards.
            try {
                notifyCondition();
            } finally {
                dbLock.unlock();
            }
        }
    }

    private void notifyCondition() {
        externalLock.lock();
        try {
            Condition signalCond = cond;
            // Clearing cond is what releases the waiter's loop, and it lets the next
            // scheduleAndWait pass its assertion.
            cond = null;    // The condition is no longer actual
            if ( signalCond != null )
                signalCond.signalAll();
            log.debug("Signal about query excution completion");
        } finally {
            externalLock.unlock();
        }
    }
}
