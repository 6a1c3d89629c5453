/*
 * Links a domain to ftp host records in the main DB. It loads every host row into a map keyed by
 * resolved IP, then reads the domain's primary and backup ftp host names. For each one still
 * unset, it makes sure a host row, the ftp host role and an ftp row exist, and then writes the ftp
 * ids back to the domain. run must create hostAddStmt first, because HostDesc.makeHostFtp issues
 * its role and ftp inserts through it, and initHostsMap must fill hostsByIp before createFtpHosts
 * looks hosts up. Each host is saved in its own transaction and then cached, so a host used as
 * both primary and backup is created once.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.IdFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

/**
 * A local update routine: finds the ftp hosts used by the domain
 * (primary and backup) and creates corresponding entries in host
 * and ftp tables of the main DB.
 */
public class FtpHostsUpdater extends LocalDomainUpdater{

    /**
     * Shared plain statement for the role and ftp inserts; it is opened in run and closed in run's
     * finally block, so makeHostFtp can work only while run is executing.
     */
    private Statement hostAddStmt = null;

    /**
     * The host itself. We do not need all of host's info,
     * only Id  (if the host was already added to db) and
     * name (IP)
     */
    private final class HostDesc {
        /**
         * A null hostId or ftpHostId means the matching row does not exist yet; makeHostFtp fills
         * these in as it inserts.
         */
        private Long hostId = null;
        private String hostName = null;
        private String comments = null;
        private Long ftpHostId = null;
        /**
         * True when a host_host_roles row with FTP_HOST_ROLE is already present for this host.
         */
        private boolean hasFtpRole = false;
        private Long providerId = null;

        public HostDesc(final Long hostId, final String hostName, final String comments, final Long ftpHostId, final boolean hasFtpRole, final Long providerId) {
            this.hostId = hostId;
            this.hostName = hostName;
            this.comments = comments;
            this.ftpHostId = ftpHostId;
            this.hasFtpRole = hasFtpRole;
            this.providerId = providerId;
        }

        public Long getFtpHostId() {
            return ftpHostId;
        }

        /**
         * Ensures, that host belongs to ftp hosts
         * @throws SQLException
         */
        public void makeHostFtp() throws SQLException {
            // The host row comes first because both the role row and the ftp row below store
            // hostId.
            if(hostId == null) { // Record does not exist in the host table
                log.info("Adding new ftp host: "+hostName+" for provider "+providerId);
                hostId = IdFactory.getIdFor("Host");
                try (PreparedStatement insertHost = mainConn.prepareStatement(
                        "insert into host (id, name, comments, provider_fk) values (?, ?, ?, ?)")) {
                    insertHost.setLong(1, hostId);
                    insertHost.setString(2, hostName);
                    insertHost.setString(3, comments);
                    // setObject with the BIGINT type writes SQL NULL when providerId is null,
                    // which setLong cannot do.
                    insertHost.setObject(4, providerId, Types.BIGINT);
                    insertHost.executeUpdate();
                }
            }

            if(!hasFtpRole) {
                log.info("Assigning ftp role to host "+hostName);
                // insert ignore keeps this step from failing when the role row is already present.
                String sql = "insert ignore into host_host_roles (host_fk, host_role_fk) values ("+
                    hostId+", "+FTP_HOST_ROLE+")";
                hostAddStmt.executeUpdate(sql);
                // Once all three steps succeed, every check in this method is satisfied, so a
                // second call on the same object issues no statements.
                hasFtpRole = true;
            }

            if(ftpHostId == null) { // Record does not exist in ftp table
                log.info("Adding host "+hostName+" to ftp table");
                ftpHostId = IdFactory.getIdFor("Ftp");
                String sql = "insert into ftp (id, host_fk) values ("+
                    ftpHostId+", "+hostId+")";
                hostAddStmt.executeUpdate(sql);
            }
        }
    }

    /**
     * Role id written to, and matched against, host_role_fk for the ftp role.
     */
    private static final long FTP_HOST_ROLE = 9L;

    /**
     * Hosts keyed by resolved IP text, or by the raw name when it cannot be resolved; initHostsMap
     * fills it and getFtpHostId adds new hosts after saving them.
     */
    private final HashMap<String, HostDesc> hostsByIp = new HashMap<String, HostDesc>();

    public FtpHostsUpdater() {
        super(true, false);
    }

    @Override
    public void run() throws Exception {
        hostAddStmt = mainConn.createStatement();
        try {
            // Create hosts map: all known hosts, indexed by ips
            initHostsMap();
            // Add ftp hosts (bkp and primary) used by domain to our db
            createFtpHosts();
        } finally {
            SqlUtil.close(hostAddStmt);
        }
    }

    private void initHostsMap() throws SQLException {
        if(log.isDebugEnabled()) {
            log.debug("Reading all configured hosts");
        }
        try {
            // The left joins keep hosts that have no ftp row or no ftp role; the role join is
            // limited to FTP_HOST_ROLE, so hasFtpRole is 1 only when that specific role is
            // assigned.
            ResultSet rs = mainStmt.executeQuery(
                  "select "
                + "   h.id, h.name, h.comments, "
                + "   f.id as ftpHostId, "
                + "   case when hhr.host_fk is null then 0 else 1 end as hasFtpRole, "
                + "   h.provider_fk "
                + "from host h "
                + "   left join ftp f on h.id = f.host_fk "
                + "   left join host_host_roles hhr on h.id = hhr.host_fk and "
                + "                                    hhr.host_role_fk = "+FTP_HOST_ROLE);
                                        
            while(rs.next()) {
                String hostName = rs.getString("name");
                String hostIP = null;
                try {
                    // Keys are reduced to IP text, so a host stored by name and the same host
                    // given by address, or two names for one address, meet at the same map entry.
                    InetAddress hostAddr = InetAddress.getByName(hostName);
                    hostIP = hostAddr.getHostAddress();
                } catch(UnknownHostException e) {
                    log.info("Cannot resolve host: "+hostName);
                    // An unresolvable name is used as its own key, so it can match only a later
                    // lookup of the identical unresolvable name.
                    hostIP = hostName;
                }
                // getLong returns 0 for SQL NULL, so 0 is turned back into null for the optional
                // ftp id and provider.
                HostDesc hostInfo = new HostDesc(
                    rs.getLong("id"), 
                    rs.getString("name"), 
                    rs.getString("comments"), 
                    rs.getLong("ftpHostId") != 0 ? rs.getLong("ftpHostId") : null,
                    rs.getBoolean("hasFtpRole"),
                    rs.getLong("provider_fk") != 0 ? rs.getLong("provider_fk") : null);
                // When several rows share a key, for example two host names resolving to one
                // address, the last row read replaces the earlier ones.
                hostsByIp.put(hostIP, hostInfo);
            }
        } catch(SQLException e) {
            log.error("Error reading hosts configuration", e);
            throw e;
        }
    }

    /**
     * Returns the ftp table id for the named host, creating the host, role and ftp rows as needed;
     * comments and providerId are used only when no cached host has the same key, and an existing
     * host keeps its own values.
     */
    private Long getFtpHostId(final String hostName, final String comments, final Long providerId) throws Exception {
        HostDesc ftpHostInfo = null;
        String hostKey = null; // Some IP
        try {
            InetAddress hostIP = InetAddress.getByName(hostName);
            hostKey = hostIP.getHostAddress();
            if(log.isDebugEnabled()) {
                log.debug("Hostname "+hostName+" resolved to "+hostKey);
            }
        } catch(UnknownHostException e) {
            log.info("Can't get IP address from "+hostName);
            hostKey = hostName;
        }
        ftpHostInfo = hostsByIp.get(hostKey);
        try {
            if(ftpHostInfo == null) {
                ftpHostInfo = new HostDesc(null, hostName, comments, null, false, providerId);
            }
    
            // The up to three inserts in makeHostFtp run in one transaction, so a failure rolls
            // all of them back together.
            mainConn.setAutoCommit(false);
            ftpHostInfo.makeHostFtp();
            mainConn.commit();
    
            // A newly built HostDesc reaches the map only after the commit, so a failed save does
            // not add it for later lookups.
            hostsByIp.put(hostKey, ftpHostInfo);
        } catch(Exception e) {
            try {
                mainConn.rollback();
            } catch(SQLException e1) {
            }
            log.error("Cannot save ftp host", e);
            ftpHostInfo = null;
            throw e;
        } finally {
            // Auto-commit is restored on both the success and failure paths, so later statements
            // on mainConn are not left inside an open transaction.
            mainConn.setAutoCommit(true);
        }

        return ftpHostInfo.getFtpHostId();
    }

    /**
     * Fills the domain's ftp_master_fk and ftp_backup_fk. Each side is processed only when its
     * host name is known and its column is still unset, and the final update leaves columns that
     * are already set untouched.
     */
    private void createFtpHosts() throws Exception {
        PreparedStatement saveFtpHosts = mainConn.prepareStatement(
              "update domain set "
            + "   ftp_master_fk = coalesce(ftp_master_fk, ?), "
            + "   ftp_backup_fk = coalesce(ftp_backup_fk, ?) "
            + "where id = ?");
        // The primary host is the batch ftp host, falling back to the pruner host, and the backup
        // is chosen the same way; the backup domain host is left joined, so a domain without one
        // still yields a row with a null backup provider.
        ResultSet rs = mainStmt.executeQuery(
              "select "
            + "coalesce(d.batch_ftp_host, d.pruner_host) as primary_ftp_host, "
                                + "coalesce(d.bkp_batch_ftp_host, d.bkp_pruner_host) as bkp_ftp_host, "
            + "ftp_master_fk, "
            + "ftp_backup_fk, "
            + "bh.provider_fk as bkp_provider_id "
            + "from domain d "
            + "   inner join domain_host dh on d.domain_host_fk = dh.id "
            + "   inner join host h on dh.host_fk = h.id "
                                + "   left join domain_host bdh on d.bkp_domain_host_fk = bdh.id "
                                + "   left join host bh on bdh.host_fk = bh.id "
            + "where "
            + "(d.ftp_master_fk is null or ftp_backup_fk is null) and "
            + "d.id = "+domain.domainId);
        // No row comes back when both fks are set, and also when the inner joins find no
        // domain_host or host for the domain.
        if(!rs.next()) {
            log.info("Both ftp_master_fk and ftp_backup_fk are already set for domain "+domain.domainId);
            return;
        } else {
            String pHost = rs.getString("primary_ftp_host");
            Long primaryFtpHostId = null;
            String sbkpHost = rs.getString("bkp_ftp_host");
            Long bkpFtpHostId = null;
                        Long bkpProviderId = rs.getLong("bkp_provider_id");
                        // getLong returns 0 for SQL NULL, so wasNull is what tells a missing
                        // provider apart and passes null on.
                        if(rs.wasNull()) { // backup provider is null if backup host is default
                            bkpProviderId = null;
                        }
            if(pHost != null) {
                // getLong gives 0 for a null column, so 0 here means ftp_master_fk is not set yet.
                if(rs.getLong("ftp_master_fk") == 0) {
                    if(log.isDebugEnabled()) {
                    log.debug("Processing primary ftp host: "+pHost);
                    }
                    // The primary host takes its provider from getProviderId, while the backup
                    // host below uses the provider of the backup domain host's host.
                    primaryFtpHostId = getFtpHostId(pHost, null, getProviderId());
                } else {
                    if(log.isDebugEnabled()) {
                        log.debug("ftp_master_fk is already set for this domain");
                    }
                }
            } else if(log.isDebugEnabled()) {
                log.debug("Neither primary ftp host, nor primary pruner host found");
            }
            if(sbkpHost != null) {
                if(rs.getLong("ftp_backup_fk") == 0) {
                    if(log.isDebugEnabled()) {
                        log.debug("Processing backup ftp host: "+sbkpHost);
                    }
                    bkpFtpHostId = getFtpHostId(sbkpHost, null, bkpProviderId);
                } else {
                    if(log.isDebugEnabled()) {
                        log.debug("ftp_backup_fk is already set for this domain");
                    }
                }
            } else if(log.isDebugEnabled()) {
                log.debug("Neither backup ftp host, nor backup pruner host found");
            }
            // Nothing is written when neither side produced a new id.
            if(primaryFtpHostId != null || bkpFtpHostId != null) {
                if(log.isDebugEnabled()) {
                    log.debug("Setting ftp_primary_fk to "+
                        (primaryFtpHostId != null ? pHost+"("+primaryFtpHostId+")" : "old value") +
                        ", ftp_backup_fk to " +
                        (bkpFtpHostId != null ? sbkpHost+"("+bkpFtpHostId+")" : "old value"));
                }
                try {
                    // coalesce keeps any value already stored, and a null parameter leaves a null
                    // column null; for example, with ftp_master_fk already 5, a null primary id
                    // and a backup id of 12, the row ends with master 5 and backup 12.
                    saveFtpHosts.setObject(1, primaryFtpHostId, Types.BIGINT);
                    saveFtpHosts.setObject(2, bkpFtpHostId, Types.BIGINT);
                    saveFtpHosts.setLong(3, domain.domainId);
                    saveFtpHosts.executeUpdate();
                } catch(SQLException e) {
                    log.error("Error updating domain table!", e);
                    throw e;
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void createPrunerHosts() throws Exception {
        log.info("Processing pruner hosts");
        ResultSet rs = mainStmt.executeQuery("select name, comments from pruner_host "+
            "where name is not null");
        while(rs.next()) {
            getFtpHostId(rs.getString("name"), rs.getString("comments"), getProviderId());
        }
    }
}
