/*
 * Runs a daily fill of file NAS storage for the domains served by this host's provider, on one
 * replicator host chosen per day. fillFileNasAllDelayed is the scheduled entry: selectHost picks a
 * replicator name from the day number, and only the host with that name sleeps a random delay and
 * calls fillFileNasAll. That method reads domain ids with getSql and calls fillFileNas on the
 * injected FileStorageService for each one. The small protected wrappers for the clock, provider
 * id, host lookups and database connection can be overridden by a subclass.
 */
package com.syratec.storage.impl;

import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccSchedule;
import com.syratec.service.annotations.VccService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

@VccService(name = FileStorageServiceSchedule.SERVICE_NAME, roles = {"ftp", "replicator"}, haAware = true, dependsOn = "FileStorage")
@MBean(objectName = FileStorageServiceSchedule.OBJECT_NAME, description = "Run periodic tasks for FileStorageService")
public class FileStorageServiceSchedule {

    private static final Logger LOG = Logger.getLogger(FileStorageService.class);

    public static final String SERVICE_NAME = "FileStorageServiceSchedule";
    public static final String OBJECT_NAME = "five9.storage:service=FileStorageSchedule";

    public static final String START_DELAYMS_PROPERTY = "com.syratec.storage.impl.FileStorageServiceSchedule.startDelayMs";
    // Upper bound of the random start delay, ten minutes, used when the system property is not
    // set.
    public static final long START_DELAYMS_DEFAULT = 600000L;

    @Inject
    FileStorageService fileStorageService;


    protected long getDelay() {
        // Long.getLong reads the system property; Math.random is below 1, so the delay runs from 0
        // up to but not including that bound, truncated to whole milliseconds.
        return (long) (Math.random() * Long.getLong(START_DELAYMS_PROPERTY, START_DELAYMS_DEFAULT));
    }

    protected Long getThisProviderId() {
        return EJBUtils.getThisProviderId();
    }

    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    protected Connection getAppConnection(boolean readWrite) throws NamingException, SQLException {
        return DBCon.getAppConnection(readWrite);
    }

    // A domain's current host is its primary host when it has no backup host, when its latest HA
    // operation has a type name containing TO_PRIMARY or no timestamp, or when it has no HA
    // operation at all (coalesce gives 1); otherwise it is the backup host. A domain is kept when
    // that host belongs to the provider bound to the parameter and its tenant has the lowest flags
    // bit clear, and rows come back in random order.
    protected String getSql() {
        return
                "select ddd.id from (" +
                "   select d.id , \n" +
                "    case \n" +
                "        when d.bkp_domain_host_fk is null \n" +
                "            then d.domain_host_fk \n" +
                "        when coalesce(( \n" +
                "                 select case when ot.name like '%TO_PRIMARY%' then 1 \n" +
                "                             when o.timestamp_ms is null then 1 \n" +
                "                             else -1 \n" +
                "                        end \n" +
                "                 from ha_operations as o \n" +
                "                      inner join ha_operation_domains as od \n" +
                "                          on od.operation_fk = o.id \n" +
                "                      inner join ha_operation_types as ot \n" +
                "                          on ot.ordinal = o.ha_operation_type_fk \n" +
                "                 where od.domain_fk = d.id \n" +
                "                 order by o.timestamp_ms desc \n" +
                "                 limit 1 \n" +
                "             ), 1) = 1 \n" +
                "           then d.domain_host_fk \n" +
                "        else d.bkp_domain_host_fk \n" +
                "     end as domain_host_fk \n" +
                "  from domain as d \n" +
                ") ddd \n" +
                "  inner join partition_domains on partition_domains.domain_fk=ddd.id \n" +
                "  inner join tenant p on partition_domains.partition_fk=p.id \n" +
                "  inner join domain_host gr_domain_host on gr_domain_host.id=ddd.domain_host_fk \n" +
                "  inner join host on host.id=gr_domain_host.host_fk \n" +
                "where p.flags & 1 = 0 and host.provider_fk=? \n" +
                "order by rand()";
    }

    // Collects every id from a connection requested with readWrite false; try-with-resources
    // closes connection, statement and result set, and naming or SQL errors go to the caller.
    protected LinkedList<Long> getDomains() throws NamingException, SQLException {

        LinkedList<Long> domainIds = new LinkedList<>();

        Long providerId = getThisProviderId();
        try (Connection conn = getAppConnection(false); PreparedStatement st = conn.prepareStatement(getSql())) {
            st.setLong(1, providerId);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    domainIds.add(rs.getLong(1));
                }
            }
        }

        return domainIds;
    }

    // Sums the counts returned by fillFileNas; a failure for one domain is logged and the loop
    // goes on, so the result covers only domains that succeeded, while a failure in getDomains
    // itself is thrown.
    @MBeanOperation(description = "Starts fillFileNas for all domains in current provider.", impactType = MBeanOperation.ImpactType.ACTION)
    public long fillFileNasAll() throws NamingException, SQLException {
        long result = 0;
        for (Long domainId : getDomains()) {
            try {
                long n = fileStorageService.fillFileNas(domainId);
                LOG.debug("fillFileNas(" + domainId + ") return " + n);
                result += n;
            } catch (FinderException | NamingException | SQLException | RuntimeException e) {
                LOG.error("Exception in fillFileNasAll() domainId=" + domainId, e);
            }
        }
        return result;
    }

    protected String getThisHostName() throws FinderException, NamingException {
        return EJBUtils.getThisHost(false).getName();
    }

    protected ArrayList<String> getHostsByProviderAndRole(Long providerId, HostRole hostRole) throws FinderException {
        ArrayList<String> hosts = new ArrayList<>();
        // Entries that are not HostLocal are skipped.
        for (Object o : LocalHomes.getHostHome(false).findByProviderIdAndRoleId(providerId, hostRole.getDbPK())) {
            if (o instanceof HostLocal) {
                hosts.add(((HostLocal) o).getName());
            }
        }
        return hosts;
    }

    // An empty list yields an empty string. Example: with three replicator hosts on day 18500
    // since the epoch, 18500 % 3 = 2 picks the third host; with an unchanged list the choice moves
    // one place each day.
    protected String selectHost() throws FinderException {
        ArrayList<String> hosts = getHostsByProviderAndRole(getThisProviderId(), HostRole.REPLICATOR);
        if (hosts.isEmpty()) {
            return "";
        } else {
            // rotates the selected host once per day
            return hosts.get((int) ((currentTimeMillis() / 86400000L /*ms per day*/) % hosts.size()));
        }
    }

    // Runs every 24 hours wherever the service is active; a host whose name differs from the
    // selected one only logs. The random sleep varies the start time, and catching Exception,
    // interrupts included, keeps any failure from leaving the method.
    @VccSchedule(startDate = "2020-08-25 18:00:00", period = 24, unit = TimeUnit.HOURS)
    public void fillFileNasAllDelayed() {
        try {
            String selectedHost = selectHost();
            if (getThisHostName().equals(selectedHost)) {
                long delay = getDelay();
                if (delay > 0) {
                    Thread.sleep(delay);
                }
                fillFileNasAll();
            } else {
                LOG.info("fillFileNasAllDelayed() selected host = " + selectedHost + ", doing nothing");
            }
        } catch (Exception e) {
            LOG.error("Exception in fillFileNasAllDelayed()", e);
        }
    }
}
