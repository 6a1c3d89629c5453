/*
 * Runs time zone maintenance on one private single-thread scheduler, so every task it queues runs
 * one at a time. The Builder fills in a default for each unset dependency and, inside build(),
 * queues start() after a random slow-start delay. start() then queues a one-shot new-zone update
 * and a repeating GMT offset update, and sync() queues the same two plus an international table
 * update. The stopped flag and the handle of the repeating task are read and written only under
 * syncObj, so shutdown() can stop scheduling and cancel the repeating task while other threads may
 * still call sync().
 */
package com.syratec.cc.campaign.services;

import com.syratec.cc.geo.db.DataSource;
import com.syratec.cc.geo.db.JdbcTransactionalInvoker;
import com.syratec.cc.geo.db.TransactionalInvoker;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;

import net.jcip.annotations.GuardedBy;

import org.jboss.logging.Logger;

public final class TimeZoneCorrector {

    /**
     * Zero delay in milliseconds, for tasks that should run as soon as the scheduler thread is
     * free.
     */
    private static final long IMMEDIATELY = 0;

    private final TransactionalInvoker transactionalInvoker;
    private final TimeZoneRepository tzRepository;
    private final GmtOffsetCalculator gmtOffsetCalculator;
    private final Supplier<Short> idGenerator;
    private final Logger logger;
    private final long gmtOffsetUpdateInterval;
    /**
     * Lock for stopped and gmtOffsetUpdateFuture; it also orders scheduling against shutdown, so
     * no task is submitted after shutdownNow().
     */
    private final Object syncObj = new Object();
    @GuardedBy ("syncObj")
    private boolean stopped;
    @GuardedBy ("syncObj")
    private Future<?> gmtOffsetUpdateFuture;
    /**
     * With one worker thread the one-shot updaters and the repeating one never run concurrently
     * with each other.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private TimeZoneCorrector(Builder builder) {
        this.transactionalInvoker = builder.transactionalInvoker;
        this.tzRepository = builder.tzRepository;
        this.gmtOffsetCalculator = builder.gmtOffsetCalculator;
        this.idGenerator = builder.idGenerator;
        this.logger = builder.logger;
        this.gmtOffsetUpdateInterval = builder.gmtOffsetUpdateInterval;
    }

    /**
     * Reached only through the task queued by Builder.slowStart, so the first updates wait for the
     * random delay.
     */
    private void start() {
        updateNewTimeZones();
        updateGmtOffsetsRepeatedly();
    }

    /**
     * Perform sync of the olson_tz_def.gmt_offset, insert new time zones
     * into database and update the international time zone tables.
     */
    public void sync() {
        // Each step checks the stopped flag, so after shutdown() this call only logs.
        updateNewTimeZones();
        // Replaces the repeating task with a fresh updater whose cache is empty, so its first run,
        // at zero delay, reloads every stored offset from the database.
        updateGmtOffsetsRepeatedly();
        updateInternationalTimeZones();
    }

    public void shutdown() {
        synchronized (syncObj) {
            if (stopped) {
                logger.info("Ignore shutdown because stopped.");
                return;
            }

            stopped = true;

            // cancel(false) lets a run already in progress finish; shutdownNow() below is what
            // interrupts the worker thread.
            if (gmtOffsetUpdateFuture != null) {
                gmtOffsetUpdateFuture.cancel(false);
                gmtOffsetUpdateFuture = null;
            }

            scheduler.shutdownNow();

        }
        // Waited for outside the lock, so threads calling sync() meanwhile are not held for these
        // up to five seconds; they simply see stopped.
        awaitTermination();
    }

    private void awaitTermination() {
        try {
            boolean terminated = scheduler.awaitTermination(5, TimeUnit.SECONDS);
            logger.debug(getClass().getSimpleName() + " terminated?=" + terminated);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that awaitTermination cleared when it threw, so callers
            // can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    private void updateInternationalTimeZones() {
        final Runnable updateInternationalTzsTask = new InternationalTimeZoneUpdater(transactionalInvoker);
        scheduleTask(updateInternationalTzsTask, IMMEDIATELY);
    }

    private void updateNewTimeZones() {
        final Runnable updateNewTzsTask = new NewTimeZoneUpdater(idGenerator, transactionalInvoker, gmtOffsetCalculator, tzRepository);
        scheduleTask(updateNewTzsTask, IMMEDIATELY);
    }

    /**
     * Once stopped, the task is dropped with only a debug log; submitting to the shut-down
     * executor would otherwise throw RejectedExecutionException.
     */
    private void scheduleTask(Runnable runnable, long delayMillis) {
        synchronized (syncObj) {
            if (stopped) {
                logger.debug("Ignore schedule of a new task (" + runnable.getClass().getSimpleName() + ") because stopped.");
                return;
            }
            scheduler.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void updateGmtOffsetsRepeatedly() {
        synchronized (syncObj) {
            if (stopped) {
                logger.debug("Ignore schedule of a GMT offset updater task because stopped.");
                return;
            }
            // Cancels any earlier repeating task, so calls from start() and sync() never leave two
            // GMT offset loops running.
            if (gmtOffsetUpdateFuture != null) {
                gmtOffsetUpdateFuture.cancel(false);
                gmtOffsetUpdateFuture = null;
            }
            final Runnable tzGmtOffsetUpdater = new TimeZoneGmtOffsetUpdater(transactionalInvoker, gmtOffsetCalculator);
            // Fixed delay: each run starts gmtOffsetUpdateInterval ms after the previous one
            // finishes, e.g. 1800000 ms by default. A run that threw would suppress all later
            // runs, which is why Updater.run catches every Throwable.
            gmtOffsetUpdateFuture = scheduler.scheduleWithFixedDelay(tzGmtOffsetUpdater, IMMEDIATELY, gmtOffsetUpdateInterval, TimeUnit.MILLISECONDS);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Upper bound of the random start delay; 300000 ms unless withSlowStart changes it.
         */
        private long startDelayMillis = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
        private SecureRandom random;
        private TransactionalInvoker transactionalInvoker;
        private TimeZoneRepository tzRepository;
        private GmtOffsetCalculator gmtOffsetCalculator;
        private Supplier<Short> idGenerator;
        private Logger logger;
        /**
         * Pause between GMT offset runs; 1800000 ms unless overridden.
         */
        private long gmtOffsetUpdateInterval = TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES);

        private Builder() {
        }

        public Builder withTransactionalInvoker(TransactionalInvoker transactionalInvoker) {
            this.transactionalInvoker = transactionalInvoker;
            return this;
        }

        public Builder withTzRepository(TimeZoneRepository tzRepository) {
            this.tzRepository = tzRepository;
            return this;
        }

        public Builder withGmtOffsetCalculator(GmtOffsetCalculator gmtOffsetCalculator) {
            this.gmtOffsetCalculator = gmtOffsetCalculator;
            return this;
        }

        /**
         * Converts to milliseconds, truncating finer units, e.g. 2 MINUTES gives 120000; the
         * random source picks where in [0, delay) the start falls.
         */
        public Builder withSlowStart(long delay, TimeUnit timeUnit, SecureRandom random) {
            this.startDelayMillis = TimeUnit.MILLISECONDS.convert(delay, timeUnit);
            this.random = random;
            return this;
        }

        /**
         * Adapts the IdGen to the Supplier the updaters take; each get() asks it for a short id
         * for olson_tz_def.
         */
        public Builder withIdGenerator(final IdGen idGenerator) {
            this.idGenerator = new Supplier<Short>() {
                @Override
                public Short get() {
                    return idGenerator.getShortIdFor("olson_tz_def", 1);
                }
            };
            return this;
        }

        public Builder withLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder withGmtOffsetUpdateInterval(long interval, TimeUnit timeUnit) {
            this.gmtOffsetUpdateInterval = TimeUnit.MILLISECONDS.convert(interval, timeUnit);
            return this;
        }

        /**
         * The returned instance already has its start queued, so each build() call creates its own
         * scheduler thread and its own update cycle.
         */
        public TimeZoneCorrector build() {
            if (transactionalInvoker == null) {
                this.transactionalInvoker = JdbcTransactionalInvoker.create(getMainDbDataSource());
            }
            if (tzRepository == null) {
                // use Java time zones
                this.tzRepository = JavaTimeZoneRepository.INSTANCE;
            }
            // Comes after the repository default, so the calculator is never built with a null
            // repository.
            if (this.gmtOffsetCalculator == null) {
                this.gmtOffsetCalculator = new DefaultGmtOffsetCalculator(tzRepository);
            }
            if (idGenerator == null) {
                this.idGenerator = getDefaultIdGenerator();
            }
            if (random == null) {
                this.random = new SecureRandom();
            }
            if (logger == null) {
                this.logger = Logger.getLogger(TimeZoneCorrector.class);
            }

            TimeZoneCorrector timeZoneCorrector = new TimeZoneCorrector(this);

            slowStart(timeZoneCorrector);

            return timeZoneCorrector;
        }

        private static Supplier<Short> getDefaultIdGenerator() {
            final IdGen mainDbIdGen = IdFactory.getFactoryForPartition(0);
            return new Supplier<Short>() {
                @Override
                public Short get() {
                    return mainDbIdGen.getShortIdFor("olson_tz_def", 1);
                }
            };
        }

        private void slowStart(final TimeZoneCorrector timeZoneCorrector) {
            // nextDouble() is in [0, 1), so the delay lies in [0, startDelayMillis); e.g. 0.25 ×
            // 300000 gives 75000 ms, and the cast drops any fraction.
            long randomDelayMillis = (long) (random.nextDouble() * startDelayMillis);
            timeZoneCorrector.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    timeZoneCorrector.start();
                }
            }, randomDelayMillis);
        }

        private static DataSource getMainDbDataSource() {
            return new DataSource() {
                @Override
                public Connection getConnection() throws SQLException {
                    try {
                        return DBCon.getAppConnection(true);
                    } catch (NamingException ex) {
                        // NamingException is checked and not allowed by getConnection, so it is
                        // rethrown unchecked; SQLException passes through as declared.
                        throw Throwables.propagate(ex);
                    }
                }
            };
        }
    }
}
