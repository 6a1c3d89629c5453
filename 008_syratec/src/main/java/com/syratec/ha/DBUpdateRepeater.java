package com.syratec.ha;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.replication.Sleeper;
import com.syratec.db.replication.SleeperImpl;
import com.syratec.freedom.FdmEvents;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.time.SystemTime;
import com.syratec.util.SQLExceptionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The repeater class repeatedly executes an attempt of a database update.
 * The attempt will be considered successful if it returns without exception.
 * <p>
 * This class starts a database transaction before calling the attempt and
 * commits it after the attempt returns.
 *
 */
public class DBUpdateRepeater {
    /**
     * Message shared by every wrapped failure, so a deadlock past the deadline and an unretried
     * error are logged and thrown with the same text.
     */
    private static final String UNEXPECTED = "Unexpected exception in Repeater";

    private static final Logger LOG = LoggerFactory.getLogger(DBUpdateRepeater.class);

    /**
     * The attempt will be executed inside a transaction
     */
    private FuncWithExc<Connection, Exception, FdmEvents> attempt;

    /**
     * Time in milliseconds reserved for replication; it is subtracted from the
     * switchover timeout when computing the retry deadline.
     */
    private int replicationTimeoutMil;

    /**
     * The switchover with new primary selection should take no more than this
     * number of seconds.
     */
    private int switchoverTimeoutSec;

    /**
     * Static and volatile so a replacement set through setSleeper is seen by every repeater on
     * every thread; it affects all instances, not just one.
     */
    private static volatile Sleeper sleeper = new SleeperImpl();

    /**
     * @return new instance of repeater
     */
    public static DBUpdateRepeater get() {
        return new DBUpdateRepeater();
    }

    /**
     * @param sleeper
     *            sleeper to be used between attempts
     * @return The previously set sleeper
     */
    public static Sleeper setSleeper(final Sleeper sleeper) {
        final Sleeper oldSleeper = DBUpdateRepeater.sleeper;
        DBUpdateRepeater.sleeper = sleeper;
        return oldSleeper;
    }

    public DBUpdateRepeater() {
        // Defaults: 150000 ms for replication and 600 s for switchover give a retry window of (600
        // - 10) * 1000 - 150000 = 440000 ms.
        replicationTimeoutMil = (int) TimeUnit.SECONDS.toMillis(150);
        switchoverTimeoutSec = 600;
    }

    /**
     * @param attempt
     *            DB Update attempt
     * @return this
     */
    public DBUpdateRepeater setAttempt(final FuncWithExc<Connection, Exception, FdmEvents> attempt) {
        this.attempt = attempt;
        return this;
    }

    /**
     * @param replicationTimeoutMil
     *            replicationTimeoutMil
     * @return this
     */
    public DBUpdateRepeater setReplicationTimeoutMil(final int replicationTimeoutMil) {
        this.replicationTimeoutMil = replicationTimeoutMil;
        return this;
    }

    /**
     * @param switchoverTimeoutSec
     *            The switchover with new primary selection should take no more
     *            than switchoverTimeoutSec seconds
     * @return this
     */
    public DBUpdateRepeater setSwitchoverTimeoutSec(final int switchoverTimeoutSec) {
        this.switchoverTimeoutSec = switchoverTimeoutSec;
        return this;
    }

    /**
     * Starts a joinable database transaction.
     *
     * @return started transaction
     */
    protected Transaction getTransaction() {
        return TransactionUtils.beginJoinableTransaction();
    }

    /**
     * The connection must be closed by caller.
     *
     * @return application database connection
     * @throws NamingException
     *             NamingException
     * @throws SQLException
     *             SQLException
     */
    protected Connection getConnection() throws NamingException, SQLException {
        return DBCon.getAppConnection(true);
    }

    /**
     * Executes the attempt, repeating it on deadlock or lock wait timeout until
     * the update timeout elapses; after that a RuntimeInfException is thrown.
     * Any other exception inside the attempt is not repeated and is wrapped
     * into a RuntimeInfException.
     *
     * @return FdmEvents
     */
    public FdmEvents handle() {
        /*
         * The switchoverTimeoutSec should be greater than dbUpdateTimeout.
         */
        final long dbUpdateTimeoutMills = (this.switchoverTimeoutSec - 10) * 1000L - this.replicationTimeoutMil;
        // The deadline is measured from the first attempt, so time spent sleeping and in failed
        // attempts all counts against it.
        final long updateStartTime = SystemTime.asMillis();

        long attemptNumber = 0;
        while (true) {
            // Counts from 1; the number appears in the log and interrupt messages.
            attemptNumber ++;

            // sleep before (other than first) attempt.
            if (attemptNumber > 1) {
                try {
                    // One second between attempts gives the competing transaction a chance to
                    // finish before the update is retried.
                    sleeper.sleep(1000);
                } catch (final InterruptedException ex) {
                    final String msg = String.format("Repeater was interrupted on attempt #%d", attemptNumber);
                    LOG.error(msg, ex);
                    // The interrupt is converted into a RuntimeInfException and retrying stops;
                    // the interrupted status is not restored here.
                    throw new RuntimeInfException(msg, ex);
                }
            }
            // Resources close in reverse order, connection first and then transaction; on an
            // exception the transaction is closed without commit being reached.
            try (final Transaction transaction = this.getTransaction();
                 final Connection conn = this.getConnection();
                ) {
                final FdmEvents result = this.attempt.apply(conn);
                // Commit happens only after apply returns normally, so a failed attempt leaves
                // nothing committed before the retry.
                transaction.commit();
                return result;
            } catch (final RuntimeException exc) {
                // Only unchecked exceptions are inspected for an SQL error number; checked
                // exceptions from the attempt fall through to the catch below and are never
                // retried.
                final Integer sqlErrorNumber = SQLExceptionUtil.getSqlErrorNumber(exc);
                if (SQLExceptionUtil.isDeadlockError(sqlErrorNumber)) {
                    LOG.warn("Deadlock occurred in Repeater (attempt #{})", attemptNumber, exc);
                    // The check runs after a failure, so an attempt that starts just before the
                    // deadline may still run to completion and the total time can exceed the
                    // limit.
                    if ((SystemTime.asMillis() - updateStartTime) > dbUpdateTimeoutMills) {
                        throw new RuntimeInfException(UNEXPECTED, exc);
                    }
                } else if (SQLExceptionUtil.isLockWaitTimeoutError(sqlErrorNumber)) {
                    LOG.warn("Lock wait timeout exceeded in Repeater (attempt #{})", attemptNumber, exc);
                    if ((SystemTime.asMillis() - updateStartTime) > dbUpdateTimeoutMills) {
                        throw new RuntimeInfException(UNEXPECTED, exc);
                    }
                } else {
                    LOG.error(UNEXPECTED, exc);
                    // Any other runtime failure ends the loop at once without another attempt.
                    throw new RuntimeInfException(UNEXPECTED, exc);
                }
            } catch (final Exception exc) {
                LOG.error(UNEXPECTED, exc);
                throw new RuntimeInfException(UNEXPECTED, exc);
            }
        }
    }

    /**
     * Represents a function which can throw an exception.
     *
     * @param <T>
     *            the type of the input to the operation
     * @param <E>
     *            the type of the exception thrown
     * @param <R>
     *            the type of the result of the function
     */
    @FunctionalInterface
    public interface FuncWithExc<T, E extends Throwable, R> {

        /**
         * Applies this function to the given argument.
         *
         * @param t
         *            the function argument
         * @return the function result
         * @throws E
         *             the type of the exception thrown
         */
        R apply(final T t) throws E;
    }
}
