/*
 * Computes replication backlog and error figures for NAS-to-NAS replications and for domains by
 * formatting SQL against the file_replication_queue table and reading it through the given
 * DataSource. Delays are per file type: the current time minus the oldest queued_time, divided by
 * 1000 into seconds. Errors are counts of rows with a non-zero status. Every public method also
 * merges figures from domains' own partition tables into the same ReplicationStatData via
 * getDomainStatisticsPerTenant. Domain-keyed results become a DetailedNASReplicationStat through
 * createStatFromMap, which looks up each domain's name; query and lookup failures become
 * RuntimeException, while per-tenant failures are only logged.
 */
package com.syratec.filerepl;

import com.syratec.datamodel.impl.FileReplicationQueueTableImpl;
import com.syratec.datamodel.impl.RecordingReplicationQueueImpl;
import com.syratec.filerepl.interfaces.NASFileReplicationLocal;
import com.syratec.filerepl.interfaces.NASFileReplicationLocalHome;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.PartitionLocal;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MasterReplicationStatManager {
    private static final Logger log = LoggerFactory.getLogger(MasterReplicationStatManager.class);

    private static final String REPL_CLAUSE = " primary_nas_fk = %d AND backup_nas_fk = %d ";

    private static final String DOMAIN_CLAUSE = " domain_fk = %d ";
    /**
     * Per file type, the age of the oldest row for one domain over every NAS pair. The first %d is
     * the current time in milliseconds, so now = 1,000,000 and an oldest queued_time of 940,000
     * give 60,000, which callers divide by 1000 into 60 seconds.
     */
    private static final String DOMAIN_STAT_QUERY_TEMPLATE =
            "SELECT file_type, %d - MIN(queued_time) " +
            "FROM file_replication_queue " +
            "WHERE domain_fk = %d " +
            "GROUP BY (file_type)";
    /**
     * Counts failed rows per domain for one NAS pair: ABS then SIGN turn any non-zero status into
     * 1 and zero into 0, so statuses 0, -3 and 7 sum to 2.
     */
    private static final String DOMAINS_ERR_QUERY_TEMPLATE = "SELECT domain_fk, SUM(SIGN(ABS(status))) " +
            "FROM file_replication_queue " +
            "WHERE primary_nas_fk = %d AND backup_nas_fk = %d " +
            "GROUP BY (domain_fk)";
    /**
     * Unlike the other delay queries, this one is limited to one file type and to rows with status
     * 0, so the caller runs it once per ReplicableFileType and failed rows do not count toward the
     * age.
     */
    private static final String DOMAINS_STAT_QUERY_TEMPLATE = "SELECT domain_fk, %d - MIN(queued_time) " +
            "FROM file_replication_queue " +
            "WHERE primary_nas_fk = %d AND backup_nas_fk = %d AND file_type = %d AND status = 0 " +
            "GROUP BY (domain_fk)";
    /**
     * Per-file-type age of the oldest row for a NAS pair, with no status filter, so failed rows
     * also set the age.
     */
    private static final String REPL_STAT_QUERY_TEMPLATE =
            "SELECT file_type, %d - MIN(queued_time) " +
            "FROM file_replication_queue " +
            "WHERE primary_nas_fk = %d AND backup_nas_fk = %d " +
            "GROUP BY (file_type)";
    private static final String REPL_ERR_QUERY_TEMPLATE =
            "SELECT COUNT(*) " +
            "FROM file_replication_queue " +
            "WHERE primary_nas_fk = %d AND backup_nas_fk = %d AND status != 0 ";
    private static final String DOMAIN_ERR_QUERY_TEMPLATE =
            "SELECT COUNT(*) " +
            "FROM file_replication_queue " +
            "WHERE domain_fk = %d AND status != 0 ";
    private static final String DOMAIN_REPL_STAT_QUERY_TEMPLATE =
            "SELECT file_type, %d - MIN(queued_time) " +
            "FROM file_replication_queue " +
            "WHERE domain_fk = %d AND primary_nas_fk = %d AND backup_nas_fk = %d " +
            "GROUP BY (file_type)";
    private static final String DOMAIN_REPL_ERR_QUERY_TEMPLATE = "SELECT COUNT(*) " +
            "FROM file_replication_queue " +
            "WHERE domain_fk = %d AND primary_nas_fk = %d AND backup_nas_fk = %d AND status != 0 ";
    /**
     * The %s is the comma-separated id list made by list2String; grouping by both columns yields
     * one (domain, file type, age) row per pair.
     */
    private static final String DOMAINS_REPL_STAT_QUERY_TEMPLATE =
            "SELECT domain_fk, file_type, %d - MIN(queued_time) " +
            "FROM file_replication_queue " +
            "WHERE domain_fk in (%s) " +
            "GROUP BY (domain_fk), (file_type)";
    private static final String DOMAINS_REPL_ERR_QUERY_TEMPLATE =
            "SELECT domain_fk, COUNT(*) " +
            "FROM file_replication_queue " +
            "WHERE domain_fk in (%s) and status != 0 " +
            "GROUP BY (domain_fk)";

    // create query for domain statistic
    private static String createDomainDelaysQuery(long domain) {
        // The timestamp is taken when the SQL text is built, so ages are measured from formatting
        // time rather than from when the database runs the query.
        Long curTime = System.currentTimeMillis();
        return String.format(DOMAIN_STAT_QUERY_TEMPLATE, curTime, domain);
    }

    private static String createDomainReplDelaysQuery(long domain, long prim, long backup) {
        Long curTime = System.currentTimeMillis();
        return String.format(DOMAIN_REPL_STAT_QUERY_TEMPLATE, curTime, domain, prim, backup);
    }

    private static String createDomainsReplDelaysQuery(Collection<Long> domains) {
        Long curTime = System.currentTimeMillis();
        return String.format(DOMAINS_REPL_STAT_QUERY_TEMPLATE, curTime, list2String(domains));
    }


    // create query for domains statistic
    private static String createDomainsDelaysQuery(long prim, long backup, int type) {
        Long curTime = System.currentTimeMillis();
        return String.format(DOMAINS_STAT_QUERY_TEMPLATE, curTime, prim, backup, type);
    }

    // create query for replication statistic
    private static String createReplDelaysQuery(long prim, long backup) {
        Long curTime = System.currentTimeMillis();
        return String.format(REPL_STAT_QUERY_TEMPLATE, curTime, prim, backup);
    }

    // create query for error counts
    private static String createDomainsErrorsQuery(long prim, long backup) {
        return String.format(DOMAINS_ERR_QUERY_TEMPLATE, prim, backup);
    }

    // create query for error counts
    private static String createReplErrorsQuery(long prim, long backup) {
        return String.format(REPL_ERR_QUERY_TEMPLATE, prim, backup);
    }

    // create query for error counts
    private static String createDomainErrorsQuery(long domain) {
        return String.format(DOMAIN_ERR_QUERY_TEMPLATE, domain);
    }

    // create query for error counts
    private static String createDomainReplErrorsQuery(long domain, long prim, long backup) {
        return String.format(DOMAIN_REPL_ERR_QUERY_TEMPLATE, domain, prim, backup);
    }
    private static String createDomainsReplErrorsQuery(Collection<Long> domains) {
        return String.format(DOMAINS_REPL_ERR_QUERY_TEMPLATE, list2String(domains));
    }

    /**
     * Joins ids with ", " for an IN clause. The loop writes all but the last element with a
     * trailing separator and the final next() adds the last, so [3, 7, 9] gives "3, 7, 9"; an
     * empty collection makes that final next() throw NoSuchElementException.
     */
    private static String list2String(Collection<Long> list) {
        StringBuilder builder = new StringBuilder();
        Iterator<Long> it = list.iterator();
        for(int i = 0; i < list.size() -1; i++) {
            builder.append(it.next()).append(", ");
        }
        builder.append(it.next());
        return builder.toString();
    }

    /**
     * Each public query method opens its own connection from this source and closes it in a
     * finally block, so no JDBC resources stay open between calls.
     */
    private final DataSource dataSource;

    public MasterReplicationStatManager(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    // returns statistics for all enabled domains of the replication
    public DetailedNASReplicationStat getDomainsStatistics(NASFileReplicationLocal repl) {
        Map<Long, ReplicationStatData> data = new HashMap <Long, ReplicationStatData> ();

        Long fromNasId = repl.getPrimaryNAS().getId();
        Long toNasId = repl.getBackupNAS().getId();
        // Enabled domains are seeded first, each with its partition-level figures, so the
        // queue-table rows read below are added onto the same ReplicationStatData objects.
        for (Iterator<?> it = repl.getDomains().iterator(); it.hasNext();) {
            DomainLocal d = (DomainLocal) it.next();
            if(!d.isEnabled()) {continue;}
            
            Long domainId = d.getId();

            ReplicationStatData statsData = data.get(domainId);
            if(statsData == null) {
                data.put(domainId, statsData = new ReplicationStatData());
            }

            getDomainStatisticsPerTenant(statsData, domainId, fromNasId, toNasId);
        }

        Connection con = null;
        Statement stat = null;
        try {
            con = dataSource.getConnection();
            stat = con.createStatement();
            // One delay query per file type, matching rows by the constant's ordinal as file_type.
            for(ReplicableFileType type : ReplicableFileType.values()) {

                String query = createDomainsDelaysQuery(fromNasId, toNasId, type.ordinal());
                log.info("query="+query);
                ResultSet rs = stat.executeQuery(query);
                while(rs.next()) {
                    Long domainId = rs.getLong(1);
                    Long value = rs.getLong(2);
                    if(value == null) {
                        value = 0L;
                    }

                    // A row for a domain not seeded above, such as a disabled one, gets a fresh
                    // entry here and therefore also appears in the result.
                    ReplicationStatData statsData = data.get(domainId);
                    if(statsData == null) {
                        data.put(domainId, statsData = new ReplicationStatData());
                    }

                    // Milliseconds to whole seconds by integer division, so 59,999 becomes 59.
                    statsData.setMaxDelayForType(type, value / 1000L);
                }
                rs.close();
            }

            String query = createDomainsErrorsQuery(fromNasId, toNasId);
            log.info("query="+query);
            ResultSet rs = stat.executeQuery(query);
            while(rs.next()) {
                Long domainId = rs.getLong(1);
                Integer value = rs.getInt(2);

                ReplicationStatData statsData = data.get(domainId);
                if(statsData == null) {
                    data.put(domainId, statsData = new ReplicationStatData());
                }
                statsData.addErrors(value);
            }
            rs.close();
            // createStatFromMap runs inside the try, so a failed domain lookup is also wrapped in
            // the RuntimeException below, and the finally block closes the statement and
            // connection either way.
            return createStatFromMap(data);
        } catch(Exception e) {
            throw new RuntimeException("Can't get statistics", e);
        } finally {
            SqlUtil.close(stat);
            SqlUtil.close(con);
        }
    }

    /**
     * Turns the per-domain map into a DetailedNASReplicationStat, finding each domain's name by
     * id. An id that cannot be found raises FinderException, which the callers wrap, and since the
     * map is a HashMap the order in which domains are added is not defined.
     */
    private DetailedNASReplicationStat createStatFromMap(Map<Long, ReplicationStatData> data) throws FinderException {
        DetailedNASReplicationStat result = new DetailedNASReplicationStat();
        DomainLocalHome domainHome = LocalHomes.getDomainHome(false);
        for(Map.Entry<Long, ReplicationStatData> entry : data.entrySet()) {
            String domainName = domainHome.findById(entry.getKey()).getName();
            DomainReplicationStat domainStat = new DomainReplicationStat(entry.getKey(), domainName, entry.getValue());
            result.addDomainData(domainStat);
        }
        return result;
    }

    // provides replication stat (max delay for each type and error count)
    public Collection<NASReplicationStat> getReplicationsStatistics(Collection<Long>  replications) {

        Connection con = null;
        Statement stat = null;
        try {
            NASFileReplicationLocalHome repHome = LocalHomes.getNASFileReplicationHome(false);

            con = dataSource.getConnection();
            stat = con.createStatement();
            List<NASReplicationStat> result = Lists.newArrayList();
            // A replication id that findByPrimaryKey cannot resolve throws, which fails the whole
            // call rather than skipping that entry.
            for(Long replicationId : replications) {
                NASFileReplicationLocal repl = repHome.findByPrimaryKey(replicationId);

                if (repl.getPrimaryNAS() == null || repl.getBackupNAS() == null) {
                    // primary or backup NAS is missing for a broken replication
                    log.warn("Broken replication {}", repl.getId());
                    // All five values are -1 for a replication missing either NAS end, and it is
                    // still added, so the result keeps one entry per requested id.
                    result.add(new NASReplicationStat(replicationId, new ReplicationStatData(-1, -1, -1, -1, -1)));
                    continue;
                }

                String query = createReplDelaysQuery(repl.getPrimaryNAS().getId(), repl.getBackupNAS().getId());
                log.info("query="+query);
                // The same Statement serves every query in the loop; under JDBC, executing it
                // again closes its previous ResultSet, so rsErr is released by the next query.
                ResultSet rs = stat.executeQuery(query);

                ReplicationStatData statsData = findDelaysForTypes(rs);
                rs.close();

                String queryErr = createReplErrorsQuery(repl.getPrimaryNAS().getId(), repl.getBackupNAS().getId());
                log.info("query="+queryErr);
                ResultSet rsErr = stat.executeQuery(queryErr);
                if(rsErr.next()) {
                    statsData.setErrors(rsErr.getInt(1));
                }
                
                Long fromNasId = repl.getPrimaryNAS().getId();
                Long toNasId = repl.getBackupNAS().getId();
                // Partition-level figures for the qualifying domains are added onto the same
                // statsData, so one NASReplicationStat combines the shared queue table with each
                // tenant's own tables.
                for (Iterator<?> it = repl.getDomains().iterator(); it.hasNext();) {
                    DomainLocal d = (DomainLocal) it.next();
                    if(!d.isEnabled()) {continue;}
                    
                    // per tenant stats only for domains with any of the flag bits in mask 56
                    if(!FlagsUtil.isSet(d.getFlags(), 56)) {
                    	continue;
                    }
                    Long domainId = d.getId();
                    getDomainStatisticsPerTenant(statsData, domainId, fromNasId, toNasId);
                }                
                
                NASReplicationStat repStat = new NASReplicationStat(replicationId, statsData);
                result.add(repStat);
            }
            return result;
        } catch(Exception e) {
            throw new RuntimeException("Can't get replication statistics", e);
        } finally {
            SqlUtil.close(stat);
            SqlUtil.close(con);
        }
    }


    /**
     * Reads rows of (file_type, age in ms). A type number past the last enum constant falls back
     * to ordinal 0, so with nine constants a file_type of 12 is recorded as UNKNOWN.
     */
    private ReplicationStatData findDelaysForTypes(ResultSet rs) throws SQLException {
        ReplicationStatData result = new ReplicationStatData();

        while(rs.next()) {
            Long delay = rs.getLong(2);
            Integer typeIdx = rs.getInt(1);
            if(typeIdx == null || typeIdx >= ReplicableFileType.values().length) {
                typeIdx = 0;
            }
            ReplicableFileType type = ReplicableFileType.values()[typeIdx];
            result.setMaxDelayForType(type, delay / 1000L);
        }
        return result;
    }

    /**
     * Runs a (file_type, age) delay query and then a single-count error query on a connection of
     * its own, returning the merged figures.
     */
    private ReplicationStatData getDomainStatistics(String statQuery, String errQuery) {
        Connection con = null;
        Statement stat = null;

        ResultSet rsDelays = null;
        ResultSet rsErrors = null;
        try {
            con = dataSource.getConnection();
            stat = con.createStatement();
            rsDelays = stat.executeQuery(statQuery);

            ReplicationStatData statsData = findDelaysForTypes(rsDelays);
            SqlUtil.close(rsDelays);
            // Cleared after the explicit close so the finally block does not try to close it a
            // second time.
            rsDelays = null;

            rsErrors = stat.executeQuery(errQuery);
            if(rsErrors.next()) {
                statsData.setErrors(rsErrors.getInt(1));
            }
            return statsData;
        } catch(Exception e) {
            throw new RuntimeException("Can't get replication statistics", e);
        } finally {
            SqlUtil.close(rsErrors);
            SqlUtil.close(rsDelays);
            SqlUtil.close(stat);
            SqlUtil.close(con);
        }
    }

    /**
     * Adds delays and error counts from the domain's own partition tables to statsData, creating
     * it when null, and returns it. Any failure is logged and swallowed, so the caller gets
     * whatever was applied before the error.
     */
    private ReplicationStatData getDomainStatisticsPerTenant(
    		ReplicationStatData statsData, long domain,
    		Long fromNasId, Long toNasId) {
        if(statsData == null) {
            statsData = new ReplicationStatData();
        }
        // Stays false if the failure happens before the partition flags are read, in which case
        // the failure is logged at error level.
        boolean isPartitionDisabled = false;
        try {            
			PartitionLocal partition = LocalHomes.getDomainHome(true)
					.findById(domain).getPartition();
            long partitionId = partition.getId();
            isPartitionDisabled = FlagsUtil.isSet(partition.getFlags(), 0);
                                                
            DBInfo dbInfo = DBInfo.getByPartitionId(partitionId);
            FileReplicationQueueTableImpl queueTable =
                    new FileReplicationQueueTableImpl(partitionId, dbInfo);
            
            // Per-type delays from the partition's queue table, using the same out-of-range
            // fallback to ordinal 0 and the same millisecond-to-second division as
            // findDelaysForTypes.
            for (java.util.Map.Entry<Integer, Long> e :
                            queueTable.getDelay(fromNasId, toNasId).entrySet()) {
                Integer typeIdx = e.getKey();
                Long delay = e.getValue();
                if(typeIdx == null || typeIdx >= ReplicableFileType.values().length) {
                    typeIdx = 0;
                }
                com.syratec.filerepl.ReplicableFileType type =
                        com.syratec.filerepl.ReplicableFileType.values()[typeIdx];                
                statsData.setMaxDelayForType(type, delay / 1000);
            }
            RecordingReplicationQueueImpl recordingQueue = 
                    new RecordingReplicationQueueImpl(partitionId, dbInfo);
            // The recording queue reports a single delay, stored against the RECORDING type.
            statsData.setMaxDelayForType(ReplicableFileType.RECORDING,
                    recordingQueue.getDelay(fromNasId, toNasId, partitionId) / 1000);

            // Errors from both partition queues are summed and added; intValue narrows each Long
            // count to int.
            statsData.addErrors(queueTable.getErrCount(fromNasId, toNasId).intValue() +
                                recordingQueue.getErrCount(fromNasId, toNasId).intValue());
        } catch (Exception e) {
            // With partition flag bit 0 set, the failure is logged briefly at info level without a
            // stack trace; otherwise it is logged at error level with the full exception.
            if(isPartitionDisabled) {
                log.info("getDomainStatisticsPerTenant(statsData=" + 
                        statsData + ", domain=" + domain + ")" + 
                        " can not get per tenant stats, exception: " + 
                        e.getMessage());
            } else {
                log.error("getDomainStatisticsPerTenant(statsData=" + statsData + 
                        ", domain=" + domain + ") can not get per tenant stats",
                        e);
            }            
        }
        return statsData;
    }

    /**
     * Combines this domain's rows from the shared queue table over every NAS pair with its
     * partition figures, passing null for both NAS ids to the per-tenant step.
     */
    public ReplicationStatData getDomainStatistics(long domain) {
        ReplicationStatData statsData = getDomainStatistics(createDomainDelaysQuery(domain), createDomainErrorsQuery(domain));
        return getDomainStatisticsPerTenant(statsData, domain, null, null);
    }
    /**
     * Same as above, but restricted to one primary and backup NAS pair in both the shared and the
     * partition queries.
     */
    public ReplicationStatData getDomainStatistics(long domainId, long fromNasId, long toNasId) {
        ReplicationStatData statsData = getDomainStatistics(
    		createDomainReplDelaysQuery(domainId, fromNasId, toNasId),
            createDomainReplErrorsQuery(domainId, fromNasId, toNasId));
        return getDomainStatisticsPerTenant(statsData, domainId, fromNasId, toNasId);
    }

    /**
     * Seeds one entry per requested domain with partition figures, then adds delays and error
     * counts for all of them from two IN-list queries.
     */
    public DetailedNASReplicationStat getDomainsStatistics(Collection<Long> domains) {
        Connection con = null;
        Statement stat = null;

        ResultSet rsDelays = null;
        ResultSet rsErrors = null;

        Map<Long, ReplicationStatData> map = new HashMap<Long, ReplicationStatData>();
        for (Long domain : domains) {
            ReplicationStatData statsData = map.get(domain);
            if(statsData == null) {
                map.put(domain, statsData = new ReplicationStatData());
            }

            getDomainStatisticsPerTenant(statsData, domain, null, null);
        }
        
        // These strings are built outside the try, so an empty domains collection throws
        // NoSuchElementException from list2String unwrapped, after the per-tenant step has already
        // run.
        String statQuery = createDomainsReplDelaysQuery(domains);
        String errQuery = createDomainsReplErrorsQuery(domains);
        try {
            con = dataSource.getConnection();
            stat = con.createStatement();
            rsDelays = stat.executeQuery(statQuery);
            while(rsDelays.next()) {
                Long domain = rsDelays.getLong(1);
                Integer typeIdx = rsDelays.getInt(2);
                Long delay = rsDelays.getLong(3);
                if(typeIdx == null || typeIdx >= ReplicableFileType.values().length) {
                    typeIdx = 0;
                }
                ReplicableFileType type = ReplicableFileType.values()[typeIdx];
                ReplicationStatData statsData = map.get(domain);
                if(statsData == null) {
                    map.put(domain, statsData = new ReplicationStatData());
                }
                // Each (domain, type) row sets that type's delay in seconds; an unseeded domain
                // gets a fresh entry.
                statsData.setMaxDelayForType(type, delay / 1000L);
            }
            SqlUtil.close(rsDelays);
            rsDelays = null;

            rsErrors = stat.executeQuery(errQuery);
            while(rsErrors.next()) {
                Long domain = rsErrors.getLong(1);
                Integer errCount = rsErrors.getInt(2);
                ReplicationStatData statsData = map.get(domain);
                if(statsData == null) {
                    map.put(domain, statsData = new ReplicationStatData());
                }

                statsData.addErrors(errCount);
            }
            SqlUtil.close(rsErrors);
            rsErrors = null;

            return createStatFromMap(map);
        } catch(Exception e) {
            throw new RuntimeException("Can't get domains statistics :" + domains.toString(), e);
        } finally {
            SqlUtil.close(rsErrors);
            SqlUtil.close(rsDelays);
            SqlUtil.close(stat);
            SqlUtil.close(con);
        }
    }
}
