/*
 * Loads the DNIS records and domains used for ITSP notification from the application database.
 * Each public method runs inside a joinable transaction, commits it only on the success path and
 * ends it in a finally block. getDnises selects DNIS entities whose group is an ITSP trunk name
 * and whose partition is set. getDomains joins three lookups: domain ids reached from ITSP-trunk
 * DNIS rows, the domain host each of those domains currently runs on, and the provider behind each
 * domain host. Lookup failures are rethrown unchecked, as EJBException for finder errors and
 * RuntimeException for SQL or naming errors.
 */
package com.syratec.inf.itspnotifier;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.ITSPTrunkLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.SipEntityRankLocalHome;
import com.syratec.telecom.jsip.SipEntityRole;
import com.syratec.util.Logger;
import com.syratec.util.Pair;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.log4j.Level;

/**
 * Keeps no state besides the logger, so every call reads the database afresh.
 */
final class DataSourceImpl implements DataSource {

    private static final Logger LOG = new Logger(DataSourceImpl.class);

    /**
     * Returns an empty list rather than null when there are no ITSP trunks or no matching rows,
     * and the transaction is still committed in that case.
     */
    public Collection<Dnis> getDnises() {
        LOG.entering("getDnises");
        // commit is reached only on the normal path, while end in the finally block runs on every
        // path, including when an EJBException escapes from a lookup.
        final Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            Collection<Dnis> result = new ArrayList<Dnis>();

            Set<String> itspTrunkNames = getItspTrunkNames();
            // With no trunk names the query is skipped, so no IN list is ever built from an empty
            // set.
            if (itspTrunkNames.size() > 0) {
                Collection<DNISLocal> dnises;
                try {
                    // The partition IS NOT NULL filter is what lets the loop below call
                    // getPartition().getDomain() without a null check on the partition.
                    String dnis_SQL = "SELECT OBJECT(d) FROM DNIS d WHERE d.group "
                            + SqlUtil.getInStatement(itspTrunkNames)
                            + " AND d.partition IS NOT NULL";

                    // The query is passed whole with no bound parameters, so the trunk names reach
                    // it only through the IN list built by SqlUtil.
                    dnises = LocalHomes.getDNISHome(false).selectForItsp(
                            dnis_SQL, new Object[0]);

                } catch (FinderException e) {
                    // Wrapping the checked FinderException keeps the method signature unchecked,
                    // and the finally block still ends the transaction.
                    throw new EJBException(e);
                }

                for (DNISLocal dnis : dnises) {
                    String dnisName = dnis.getName();
                    // A DNIS without a backup yields a null second number in the Dnis value.
                    String backupDnisName = dnis.getBackupDNIS() == null ? null
                            : dnis.getBackupDNIS().getName();
                    // The Long id is unboxed into the long field of Dnis, so a null domain id
                    // would throw NullPointerException here.
                    Long domainId = dnis.getPartition().getDomain().getId();
                    result.add(new Dnis(dnisName, backupDnisName, domainId));
                }
            }
            tx.commit();
            LOG.exiting(Level.DEBUG, "getDnises", result.size());
            return result;

        } finally {
            tx.end();
        }
    }

    /**
     * Builds one Domain for each domain id that can be tied, through its current domain host, to a
     * known Provider; any other id is logged at trace level and left out, so the result can be
     * smaller than the id set.
     */
    public Collection<Domain> getDomains() {
        LOG.entering("getDomains");
        final Transaction tx = TransactionUtils.beginJoinableTransaction();

        try {
            // The ids are fetched first because the host lookup is restricted to exactly these
            // ids.
            Set<Long> domainsIds = getDomainsIds();
            Map<Long, Long> domainsDeployedOnDomainHosts = getDomainsDeployedOnDomainHosts(domainsIds);
            // The provider map covers every host returned by findAllForItsp, independent of the
            // domain ids.
            Map<Long, Provider> hosts = getDomainHostsProviders();

            Collection<Domain> result = new ArrayList<Domain>();
            for (Long domainId : domainsIds) {
                // If an id is missing from the host map, domainHostId is null and
                // HashMap.get(null) returns null, so the domain is skipped. For example, domain 7
                // on host 3 is dropped when host 3 has no provider entry.
                Long domainHostId = domainsDeployedOnDomainHosts.get(domainId);
                Provider provider = hosts.get(domainHostId);
                if (provider == null) {
                    LOG.trace("domain with id=" + domainId
                            + " is skipped because of unknown provider of domain host with id = " + domainHostId);
                    continue;
                }
                result.add(new Domain(domainId, provider));
            }
            tx.commit();
            LOG.exiting(Level.TRACE, "getDomains", result);
            return result;

        } finally {
            tx.end();
        }
    }

    /**
     * @return the set of itsp trunks names
     */
    private static Set<String> getItspTrunkNames() {
        // Trunk names are collected into a set, so duplicate names are kept only once.
        LOG.entering("getItspTrunkNames");

        Set<String> itspTrunkNames = new HashSet<String>();
        try {
            @SuppressWarnings("unchecked")
            Collection<ITSPTrunkLocal> itspTrunks = LocalHomes.getITSPTrunkHome(false).findAll();
            for (ITSPTrunkLocal itspTrunk : itspTrunks) {
                itspTrunkNames.add(itspTrunk.getName());
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }

        LOG.exiting("getItspTrunkNames", itspTrunkNames);
        return itspTrunkNames;
    }

    /**
     * Mirrors the trunk and DNIS relation used by getDnises, but in plain SQL. The inner join on
     * partition_fk drops DNIS rows without a partition, and DISTINCT with the HashSet keeps each
     * domain id once.
     */
    private static Set<Long> getDomainsIds() {
        LOG.entering("getDomainsIds");

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT DISTINCT");
        sql.append("   partition_domains.domain_fk");
        sql.append(" FROM");
        sql.append("   dnis");
        sql.append(" INNER JOIN itsp_trunk ON dnis.grp = itsp_trunk.name");
        sql.append(" INNER JOIN partition_domains ON dnis.partition_fk = partition_domains.partition_fk");

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = DBCon.getAppConnection(false);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql.toString());

            Set<Long> domainsIds = new HashSet<Long>();
            while (rs.next()) {
                // getLong returns 0 for an SQL NULL, so a null domain_fk would appear as id 0.
                domainsIds.add(rs.getLong(1));
            }
            LOG.exiting("getDomainsIds", domainsIds);
            return domainsIds;
        } catch (NamingException e) {
            // Both the connection lookup failure and SQL errors become unchecked exceptions, so
            // callers never handle checked exceptions.
            throw new RuntimeException(e);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            // Closed in reverse order of opening, on both success and failure.
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Returns a map from domain id to the id of the domain host the domain is currently deployed
     * on, taking failover into account.
     */
    private static Map<Long, Long> getDomainsDeployedOnDomainHosts(
            Set<Long> domainsIds) {
        LOG.entering("getDomainDeployedOnDomainHost");

        // An empty id set returns an immutable empty map without opening a connection or building
        // an IN list from nothing.
        if (domainsIds.isEmpty()) {
            return Collections.emptyMap();
        }

        // the backup domain host is used when the latest HA operation of the domain did not move it back to primary
        StringBuilder sql = new StringBuilder();
        // The primary host is chosen when there is no backup host, when the domain has no HA
        // operation (COALESCE yields 1), when its latest operation type name contains TO_PRIMARY,
        // or when that operation has no timestamp. Otherwise the backup host is chosen. Example:
        // primary 10, backup 11, and a latest timestamped operation whose type lacks TO_PRIMARY
        // gives 11.
        sql.append("SELECT d.id, " +
                "\n    CASE" +
                "\n        WHEN d.bkp_domain_host_fk IS NULL" +
                "\n            THEN d.domain_host_fk" +
                "\n        WHEN COALESCE((" +
                "\n                 SELECT CASE WHEN ot.name LIKE '%TO_PRIMARY%' THEN 1" +
                "\n                             WHEN o.timestamp_ms IS NULL THEN 1" +
                "\n                             ELSE -1" +
                "\n                        END" +
                "\n                 FROM ha_operations AS o" +
                "\n                      INNER JOIN ha_operation_domains AS od" +
                "\n                          ON od.operation_fk = o.id" +
                "\n                      INNER JOIN ha_operation_types AS ot" +
                "\n                          ON ot.ordinal = o.ha_operation_type_fk" +
                "\n                 WHERE od.domain_fk = d.id" +
                "\n                 ORDER BY o.timestamp_ms DESC" +
                "\n                 LIMIT 1" +
                "\n             ), 1) = 1" +
                "\n           THEN d.domain_host_fk" +
                "\n        ELSE d.bkp_domain_host_fk" +
                "\n    END AS domain_host_fk" +
                "\nFROM domain AS d " +
                "\nWHERE d.id");
        // Limits the rows to the requested ids.
        sql.append(" " + SqlUtil.getInStatement(domainsIds));

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = DBCon.getAppConnection(false);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql.toString());

            Map<Long, Long> domainsOnHosts = new HashMap<Long, Long>();
            while (rs.next()) {
                // A later row for the same id would replace an earlier one, but the query yields
                // one row per domain row.
                domainsOnHosts.put(rs.getLong(1), rs.getLong(2));
            }
            LOG.exiting("getDomainDeployedOnDomainHost", domainsOnHosts);
            return domainsOnHosts;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (NamingException e) {
            throw new RuntimeException(e);
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Maps each domain host id to its Provider. Hosts are skipped when they have no host record,
     * when that host has no provider, or when the provider is absent from getProviders.
     */
    private static Map<Long, Provider> getDomainHostsProviders() {
        LOG.entering("getDomainHostsProviders");

        try {
            // Loading every provider up front makes each host a single map lookup inside the loop.
            Map<Long, Provider> providers = getProviders();

            Map<Long, Provider> hosts = new HashMap<Long, Provider>();

            @SuppressWarnings("unchecked")
            Collection<DomainHostLocal> allHosts = LocalHomes.getDomainHostHome(false).findAllForItsp();

            for (DomainHostLocal host : allHosts) {
                Long domainHostId = host.getId();

                if (host.getHost() == null) {
                    LOG.trace("domain host with id=" + domainHostId
                            + " is skipped because has no related host");
                    continue;
                }

                if (host.getHost().getProvider() == null) {
                    LOG.trace("domain host with id=" + domainHostId
                            + " is skipped because has no related provider");
                    continue;
                }

                Long providerId = host.getHost().getProvider().getId();
                Provider provider = providers.get(providerId);
                // This happens when the provider id was not among those returned by the provider
                // findAll.
                if (provider == null) {
                    LOG.trace("domain host with id=" + domainHostId
                            + " is skipped because host related to unknown provider"
                            + " id=" + providerId);
                    continue;
                }

                hosts.put(domainHostId, provider);
            }

            LOG.exiting("getDomainHostsProviders", hosts);
            return hosts;
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Provider> getProviders() {
        LOG.entering("getProviders");

        try {
            SipEntityRankLocalHome sipEntityRankHome = LocalHomes
                    .getSipEntityRankHome(false);

            Map<Long, Provider> providers = new HashMap<Long, Provider>();

            Collection<ProviderLocal> providersHomes = LocalHomes
                    .getProviderHome(false).findAll();

            for (ProviderLocal provider : providersHomes) {
                // The primary key is cast to Long, which is also the key type of the map.
                Long providerId = (Long) provider.getPrimaryKey();
                Pair<String, String> entities = sipEntityRankHome
                        .getFirstTwoEntities(providerId, SipEntityRole.PROXY_ITSP);
                providers.put(providerId, new Provider(providerId,
                        entities.first, entities.second));
            }
            LOG.exiting("getProviders", providers);
            return providers;
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }
}
