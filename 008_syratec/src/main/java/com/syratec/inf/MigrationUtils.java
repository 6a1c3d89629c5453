/*
 * Reassigns a provider across four tables (provider_partitions, station_group, dnis and
 * report_folder) for either one domain or every domain on a domain host, inside a joinable
 * transaction. Each run first locks a shared row in the locks table through lock, then issues the
 * four statements through update, then commits. MySQL deadlock (1213) and lock wait timeout (1205)
 * errors restart the whole run after a one-second pause, and other SQL errors become
 * RuntimeExceptions. The domain host variant can be switched off by a boolean configuration
 * property, and it has an overload that looks up the application data source itself.
 */
package com.syratec.inf;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationUtils {

    private static final Logger LOG = LoggerFactory.getLogger(MigrationUtils.class);
    /**
     * Configuration key read by updateProviderForDomainHost, with true passed as the default; a
     * false value makes that method skip all work.
     */
    public static final String UPDATE_PROVIDER_FOR_DOMAIN_HOSTS_PROPERTY_NAME =
        "com.syratec.inf.MigrationUtils.updateProviderForDomainHosts";
    /**
     * Bound on the total number of attempts, the first one included: with 1000, up to 999 retries
     * can follow the initial try.
     */
    static final long MAX_ATTEMPTS_TO_UPDATE_PROVIDER = 1000;
    /**
     * Id of the row in the locks table that both update methods lock, so runs for a domain and
     * runs for a domain host contend for the same row lock.
     */
    public static final String UPDATE_PROVIDER_FOR_DOMAIN_HOST_LOCK_ID = "update_provider_for_domain_host";
    /**
     * The FOR UPDATE clause requests a row lock on the matched locks row as well as reading it.
     */
    static final String SET_LOCK_STATEMENT = "select id from locks where id = ? for update";
    /**
     * The %d receives the number of rows that lock counted.
     */
    static final String LOCKING_PROBLEM_MESSAGE_TEMPLATE =
        "Problem occured while setting lock to update provider for domain host: %d rows fetched " +
        "by the locking statement instead of 1";

    private MigrationUtils() {
    }

    /**
     * Resolves the application data source and delegates. A NamingException from the lookup is
     * logged and not rethrown, so the caller returns normally with nothing updated.
     */
    public static void updateProviderForDomainHost(long providerId, long domainHostId) {
        try {
            updateProviderForDomainHost(DBCon.getAppDS(true), providerId, domainHostId);
        } catch (NamingException except) {
            LOG.error("Unexpected exception during update of provider", except);
        }
    }

    /**
     * Retries the whole transaction on MySQL errors 1213 and 1205 up to
     * MAX_ATTEMPTS_TO_UPDATE_PROVIDER times; any other SQLException is logged and rethrown as a
     * RuntimeException without committing.
     */
    public static void updateProviderForDomain(DataSource dataSource, long providerId, long domainId) {
        // attempt starts at 1 and grows only in the retryable error branches, so the sleep below
        // runs before every attempt except the first.
        long attempt = 1;
        boolean retry;
        do {
            if (attempt > 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException except) {
                    // Restores the interrupt flag that the caught exception cleared before
                    // aborting, so callers further up can still see the interruption.
                    Thread.currentThread().interrupt();
                    String errorMessage = String.format("Updating provider %d for domain %d " +
                        "was interrupted on attempt #%d", providerId, domainId, attempt);
                    LOG.error(errorMessage, except);
                    throw new RuntimeException(errorMessage, except);
                }
            }
            // Cleared on each pass; only the deadlock and lock wait timeout branches set it again.
            retry = false;
            // The resources close in reverse order, the connection before the transaction, whether
            // or not commit was reached.
            try (Transaction dbTran = TransactionUtils.beginJoinableTransaction();
                 Connection con = dataSource.getConnection()) {
                // The lock row is taken before any table is touched. If the row is missing, lock
                // throws a RuntimeException, which the SQLException handler below does not catch,
                // so that case is never retried.
                lock(con);
                // Each update binds providerId to the SET placeholder and domainId to the single
                // IN placeholder, so only partitions linked to this one domain change.
                update(con,
                    String.join("\n",
                        "UPDATE provider_partitions AS pp",
                        "    INNER JOIN partition_domains AS pd",
                        "       ON pd.partition_fk = pp.partition_fk",
                        "    INNER JOIN domain AS d",
                        "       ON d.id = pd.domain_fk",
                        "    SET",
                        "        pp.provider_fk = ?",
                        "    WHERE",
                        "        d.id IN (?)"
                    ),
                    providerId,
                    domainId);
                update(con,
                    String.join("\n",
                        "UPDATE station_group AS sg",
                        "    INNER JOIN partition_domains AS pd",
                        "       ON pd.partition_fk = sg.partition_fk",
                        "    INNER JOIN domain AS d",
                        "       ON d.id = pd.domain_fk",
                        "    SET",
                        "       sg.provider_fk = ?",
                        "    WHERE",
                        "       d.id IN (?)"
                    ),
                    providerId,
                    domainId);
                update(con,
                    String.join("\n",
                        "UPDATE dnis AS dn",
                        "    INNER JOIN partition_domains AS pd",
                        "       ON pd.partition_fk = dn.partition_fk",
                        "    INNER JOIN domain AS d",
                        "       ON d.id = pd.domain_fk",
                        "    SET",
                        "       dn.provider_fk = ?",
                        "    WHERE",
                        "       d.id IN (?)"
                    ),
                    providerId,
                    domainId);
                // report_folder holds the domain key directly, so this statement joins domain
                // without going through partition_domains.
                update(con,
                    String.join("\n",
                        "UPDATE report_folder AS rf",
                        "    INNER JOIN domain AS d",
                        "       ON d.id = rf.domain_fk",
                        "    SET",
                        "       rf.provider_fk = ?",
                        "    WHERE",
                        "       d.id IN (?)"
                    ),
                    providerId,
                    domainId);
                // Reached only if all four updates succeed; an SQLException from any of them skips
                // the commit.
                dbTran.commit();
            } catch (SQLException exception) {
                switch (exception.getErrorCode()) {
                    case 1213: // MySQL deadlock
                        LOG.warn("Deadlock occurred while trying to update provider {} for domain {} (attempt #{})",
                            providerId,
                            domainId,
                            attempt,
                            exception);
                        // The post-increment tests the attempt that just failed. A failure on
                        // attempt 999 gives 999 < 1000, so attempt 1000 runs. A failure on attempt
                        // 1000 gives false, and the loop ends and the method returns normally,
                        // with no commit and no exception.
                        retry = attempt++ < MAX_ATTEMPTS_TO_UPDATE_PROVIDER;
                        break;
                    case 1205: // MySQL lock wait timeout
                        LOG.warn("Lock wait timeout exceeded while trying to update provider {} for domain {} " +
                            "(attempt #{})", providerId, domainId, attempt, exception);
                        retry = attempt++ < MAX_ATTEMPTS_TO_UPDATE_PROVIDER;
                        break;
                    // Non-retryable errors are logged and rethrown, so the caller sees the failure.
                    default:
                        LOG.error("Unexpected exception while trying to update provider {} for domain {}",
                            providerId,
                            domainId,
                            exception);
                        throw new RuntimeException(exception);
                }
            }
        }
        while (retry);
    }

    public static void updateProviderForDomainHost(
        DataSource dataSource,
        long providerId,
        long domainHostId) {
        // Checked once, before the loop; false makes the method return without opening a
        // connection.
        boolean supportDomainHosts = LocalHomes.getVccConfigHome(true)
            .getBooleanValue(UPDATE_PROVIDER_FOR_DOMAIN_HOSTS_PROPERTY_NAME, true);
        if (!supportDomainHosts) {
            return;
        }
        long attempt = 1;
        boolean retry;
        do {
            if (attempt > 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException except) {
                    Thread.currentThread().interrupt();
                    String errorMessage = String.format("Updating provider %d for domain host %d " +
                        "was interrupted on attempt #%d", providerId, domainHostId, attempt);
                    LOG.error(errorMessage, except);
                    throw new RuntimeException(errorMessage, except);
                }
            }
            retry = false;
            try (Transaction dbTran = TransactionUtils.beginJoinableTransaction();
                 Connection con = dataSource.getConnection()) {
                lock(con);
                // Same four tables as updateProviderForDomain, but rows are picked by
                // domain.domain_host_fk, so each statement covers every domain on the host at
                // once.
                update(con,
                    String.join("\n",
                        "UPDATE provider_partitions AS pp",
                        "    INNER JOIN partition_domains AS pd",
                        "       ON pd.partition_fk = pp.partition_fk",
                        "    INNER JOIN domain AS d",
                        "       ON d.id = pd.domain_fk",
                        "    SET",
                        "        pp.provider_fk = ?",
                        "    WHERE",
                        "        d.domain_host_fk IN (?)"
                    ),
                    providerId,
                    domainHostId);
                update(con,
                    String.join("\n",
                        "UPDATE station_group AS sg",
                        "    INNER JOIN partition_domains AS pd",
                        "       ON pd.partition_fk = sg.partition_fk",
                        "    INNER JOIN domain AS d",
                        "       ON d.id = pd.domain_fk",
                        "    SET",
                        "       sg.provider_fk = ?",
                        "    WHERE",
                        "       d.domain_host_fk in (?)"
                    ),
                    providerId,
                    domainHostId);
                update(con,
                    String.join("\n",
                        "UPDATE dnis AS dn",
                        "    INNER JOIN partition_domains AS pd",
                        "       ON pd.partition_fk = dn.partition_fk",
                        "    INNER JOIN domain AS d",
                        "       ON d.id = pd.domain_fk",
                        "    SET",
                        "       dn.provider_fk = ?",
                        "    WHERE",
                        "       d.domain_host_fk in (?)"
                    ),
                    providerId,
                    domainHostId);
                update(con,
                    String.join("\n",
                        "UPDATE report_folder AS rf",
                        "    INNER JOIN domain AS d",
                        "       ON d.id = rf.domain_fk",
                        "    SET",
                        "       rf.provider_fk = ?",
                        "    WHERE",
                        "       d.domain_host_fk in (?)"
                    ),
                    providerId,
                    domainHostId);
                dbTran.commit();
            } catch (SQLException exception) {
                switch (exception.getErrorCode()) {
                    case 1213: // MySQL deadlock
                        LOG.warn("Deadlock occurred while trying to update provider {} for domain host {} (attempt #{})",
                            providerId,
                            domainHostId,
                            attempt,
                            exception);
                        // Same bound as the domain variant: after the thousandth failure the loop
                        // ends without throwing.
                        retry = attempt++ < MAX_ATTEMPTS_TO_UPDATE_PROVIDER;
                        break;
                    case 1205: // MySQL lock wait timeout
                        LOG.warn("Lock wait timeout exceeded while trying to update provider {} for domain host {} " +
                            "(attempt #{})", providerId, domainHostId, attempt, exception);
                        retry = attempt++ < MAX_ATTEMPTS_TO_UPDATE_PROVIDER;
                        break;
                    default:
                        LOG.error("Unexpected exception while trying to update provider {} for domain host {}",
                            providerId,
                            domainHostId,
                            exception);
                        throw new RuntimeException(exception);
                }
            }
        }
        while (retry);
    }

    /**
     * Binds exactly two parameters: providerId first, then the last argument, which holds a domain
     * id or a domain host id depending on the caller. Every statement passed in must have its SET
     * placeholder before its WHERE placeholder. The affected row count is ignored, so matching
     * zero rows is not an error.
     */
    private static void update(Connection con, String update, long providerId, long domainHostId) throws SQLException {
        try (PreparedStatement providerPartitionsUpdate = con.prepareStatement(update)) {
            int i = 0;
            providerPartitionsUpdate.setLong(1 + i++, providerId);
            providerPartitionsUpdate.setLong(1 + i++, domainHostId);
            providerPartitionsUpdate.executeUpdate();
        }
    }

    // Takes a row lock on the shared lock record; exactly one row is expected.
    static void lock(Connection con) throws SQLException {
        try (PreparedStatement lock = con.prepareStatement(SET_LOCK_STATEMENT)) {
            lock.setString(1, UPDATE_PROVIDER_FOR_DOMAIN_HOST_LOCK_ID);
            // Rows are counted by walking the whole result set. Zero means the lock record is
            // missing and more than one means its id is duplicated; either gives a
            // RuntimeException whose message reads, for example, "0 rows fetched by the locking
            // statement instead of 1".
            try (ResultSet rs = lock.executeQuery()) {
                long rowCount = 0;
                while (rs.next()) {
                    rowCount++;
                }
                if (rowCount != 1) {
                    throw new RuntimeException(String.format(LOCKING_PROBLEM_MESSAGE_TEMPLATE, rowCount));
                }
            }
        }
    }
}
