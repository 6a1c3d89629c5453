/*
 * Exposes management operations that forward to the MySQL Connector/J load-balance connection
 * group manager registered in the platform MBean server. A JMX proxy to that bean is created
 * lazily by getProxy and kept in one field. Every operation fetches the proxy first; when it is
 * absent, the operation logs an error and returns -1, null or nothing. syncByDSName makes a
 * group's active hosts match the database servers configured for this data center. It reads the
 * active list, finds the data source named by the group, picks its primary or backup server by
 * data center, adds expected hosts that are missing and removes listed hosts that are not
 * expected.
 */
package com.syratec.inf;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBServerLocal;
import com.syratec.inf.interfaces.DataSourceLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PrimaryDBServerLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.mysql.cj.jdbc.jmx.LoadBalanceConnectionGroupManagerMBean;

import java.lang.management.ManagementFactory;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jboss.logging.Logger;

/*
 * Important customer-ds.xml parameters exist: ds_name(aka loadBalanceConnectionGroup) which are used as group name arguments
 **/
@VccService(name = "LoadBalanceConnectionGroupManager", dependsOn = "EJB")
@MBean(
        objectName = LoadBalanceConnectionGroupManagerService.OBJECT_NAME,
        description = "Proxy class to access com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager")
public class LoadBalanceConnectionGroupManagerService {
    /**
     * Same name as the one given in the service annotation above.
     */
    public static final String SERVICE_NAME = "LoadBalanceConnectionGroupManager";
    public static final String OBJECT_NAME = "five9.inf:service=LoadBalanceConnectionGroupManagerService";

    /*
     * proxy object to com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager
     **/
    private LoadBalanceConnectionGroupManagerMBean loadbalanceMBProxy;

    @Inject
    private Logger log;

    /**
     * Synchronized so that concurrent operations cannot each create a proxy. While the field is
     * null, every call retries the lookup, so a driver bean registered after startup is picked up
     * later. Once the field is set, it is returned without checking registration again.
     */
    private synchronized LoadBalanceConnectionGroupManagerMBean getProxy() {
        if (loadbalanceMBProxy == null)
            try {
                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                // Must match the name under which the driver registers its manager bean; the same
                // name appears in every error message below.
                ObjectName name = new ObjectName("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager");
                // JMX.newMBeanProxy does not check that the target exists, so registration is
                // tested first and the field stays null when the bean is absent.
                if (mbs.isRegistered(name)) {
                    loadbalanceMBProxy = JMX
                            .newMBeanProxy(mbs, name, LoadBalanceConnectionGroupManagerMBean.class);
                    log.info(name + " found");
                } else
                    log.info(name + " is not registered");
            } catch (Exception e) {
                // Any failure, including a malformed name, leaves the field null, so callers treat
                // the bean as unavailable and the next call tries again.
                log.error(e);
            }

        return loadbalanceMBProxy;
    }

    @PostConstruct
    private void initializeService() {
        log.info("initializeService() called");
        // An eager attempt whose result is ignored; if the driver bean is not yet registered, the
        // first operation retries.
        this.getProxy(); // call to create LoadBalanceConnectionGroupManager proxy
    }

    @PreDestroy
    private void destroyService() {
        log.info("destroyService() called");
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public int getActiveHostCount(
            @MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group) {
        // The result -1 lets a caller tell an unavailable driver bean apart from a real count of 0
        // hosts.
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            return proxy.getActiveHostCount(group);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
            return -1;
        }
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public int getTotalHostCount(
            @MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group) {
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            return proxy.getTotalHostCount(group);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
            return -1;
        }
    }

    /**
     * The long-valued counters use -1L as the same unavailable marker.
     */
    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public long getTotalLogicalConnectionCount(
            @MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group) {
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            return proxy.getTotalLogicalConnectionCount(group);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
            return -1L;
        }
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public long getActiveLogicalConnectionCount(
            @MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group) {
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            return proxy.getActiveLogicalConnectionCount(group);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
            return -1L;
        }
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public long getActivePhysicalConnectionCount(
            @MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group) {
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            return proxy.getActivePhysicalConnectionCount(group);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
            return -1L;
        }
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public long getTotalPhysicalConnectionCount(
            @MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group) {
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            return proxy.getTotalPhysicalConnectionCount(group);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
            return -1L;
        }
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public long getTotalTransactionCount(
            @MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group) {
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            return proxy.getTotalTransactionCount(group);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
            return -1L;
        }
    }

    /**
     * A SQLException from the driver reaches the JMX caller. When the proxy is missing, the call
     * only logs, so the caller sees normal completion.
     */
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public void removeHost(
            @MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group,
            @MBeanParameter(name = "host", description = "address:port") String host) throws SQLException {
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            proxy.removeHost(group, host);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
        }
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public void stopNewConnectionsToHost(
            @MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group,
            @MBeanParameter(name = "host", description = "address:port") String host) throws SQLException {
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            proxy.stopNewConnectionsToHost(group, host);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
        }
    }

    /**
     * forExisting is passed to the driver unchanged.
     */
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public void addHost(@MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group,
            @MBeanParameter(name = "host", description = "address:port") String host,
            @MBeanParameter(name = "forExisting") boolean forExisting) {
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            proxy.addHost(group, host, forExisting);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
        }
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public String getActiveHostsList(
            @MBeanParameter(name = "group", description = "also known as ds_name in VCC also known as loadBalanceConnectionGroup in customer-ds.xml") String group) {
        // A result of null means the driver bean is unavailable, not an empty group.
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            return proxy.getActiveHostsList(group);
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
            return null;
        }
    }

    @MBeanOperation(impactType = MBeanOperation.ImpactType.INFO)
    public String getRegisteredConnectionGroups() {
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        if (proxy != null) {
            return proxy.getRegisteredConnectionGroups();
        } else {
            log.error("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");
            return null;
        }
    }

    /*
     * just a very limited implementation. for example reads and writes are not separated
     **/
    @MBeanOperation(impactType = MBeanOperation.ImpactType.ACTION)
    public String syncByDSName(
            @MBeanParameter(name = "group", description = "data_source.name") String group,
            @MBeanParameter(name = "forExisting", description = "just another undocumented parameter in mysql sources. Looks like true is preferred for VCC :)") boolean forExisting) {
        // Returns a report with one line per host added or removed, or the text of the exception
        // that stopped it.
        log.info("syncByDSName(" + group + ", " + forExisting + ") invoked");
        LoadBalanceConnectionGroupManagerMBean proxy = getProxy();
        StringBuilder result = new StringBuilder();
        try {
            // Thrown only to reach the catch below, which turns a missing proxy into a returned
            // message instead of a thrown error.
            if (proxy == null)
                throw new Exception("com.mysql.jdbc.jmx:type=LoadBalanceConnectionGroupManager is not registered");

            String activeHosts = proxy.getActiveHostsList(group);
            // An empty or null list stops the sync before any host is added or removed.
            if (activeHosts == null || activeHosts.equals(""))
                throw new Exception("Error: getActiveHostsList(" + group + ") does not have active hosts");

            // This server's data center id, compared below with the data centers of the primary
            // and backup servers.
            long data_center_fk = EJBUtils.getThisDataCenter(false).getId();
            // The group name is used as the data source name; a failure in this lookup is caught
            // below like any other.
            DataSourceLocal ds = LocalHomes.getDataSourceHome(false).findByName(group);
            PrimaryDBServerLocal pdb = ds.getPrimaryDBServer();
            DBServerLocal db;
            String clusterNodes;

            // The primary is checked first, so if both servers share this data center, the primary
            // is the one used.
            if (data_center_fk == pdb.getDBServer().getDataCenter().getId()) // primary
            {
                db = pdb.getDBServer();
                clusterNodes = db.getClusterNodes();
                log.debug("Found primary db server :  " + db.getName() + ":" + db.getPort()
                        + (clusterNodes != null ? ("," + clusterNodes) : ""));
            } else if (data_center_fk == pdb.getBackupDBServer().getDataCenter().getId()) // backup
            {
                // Reached only when this data center is not the primary's but matches the
                // backup's.
                db = pdb.getBackupDBServer();
                clusterNodes = db.getClusterNodes();
                log.debug("Found backup db server :  " + db.getName() + ":" + db.getPort()
                        + (clusterNodes != null ? ("," + clusterNodes) : ""));
            } else {
                // Nothing has been changed yet when this is thrown.
                throw new Exception("Error: " + group + " does not have db_server(s) with data_center_fk=" + data_center_fk);
            }

            ArrayList<String> currentHosts = new ArrayList<String>();
            // Each entry is cut at its first parenthesis. For example, "db1:3306(4),db2:3306"
            // becomes ["db1:3306", "db2:3306"], and an entry with no parenthesis is kept whole.
            for (String s : activeHosts.split(",")) {
                int parenIndex = s.indexOf("(");
                if (parenIndex >= 0)
                    currentHosts.add(s.substring(0, parenIndex));
                else
                    currentHosts.add(s);
            }

            // Expected hosts are the server's name:port plus each cluster node exactly as stored.
            // Comparison with current hosts is exact string equality, so cluster nodes must be in
            // the same host:port form with no spaces to match.
            ArrayList<String> expectedHosts = new ArrayList<String>();
            expectedHosts.add(db.getName() + ":" + db.getPort());
            if (clusterNodes != null)
                for (String s : clusterNodes.split(",")) {
                    expectedHosts.add(s);
                }

            // add missing hosts
            for (String host : expectedHosts) {
                // Example: current [a:1, b:1] and expected [a:1, c:1] add c:1 here and remove b:1
                // below, giving "add    c:1\nremove b:1\n".
                if (!currentHosts.contains(host)) {
                    result.append("add    " + host + "\n");
                    log.info("add    " + host);
                    proxy.addHost(group, host, forExisting);
                }
            }

            // remove extra hosts
            for (String host : currentHosts) {
                // Removals run after all additions, so the group gains its new hosts before old
                // ones leave.
                if (!expectedHosts.contains(host)) {
                    result.append("remove " + host + "\n");
                    log.info("remove " + host);
                    proxy.removeHost(group, host);
                }
            }
        } catch (Exception e) {
            // Changes made before the failure stay applied; the partial report is discarded in
            // favour of the exception text.
            log.error(e);
            return e.toString();
        }
        // An empty string means the group already matched its expected hosts.
        return result.toString();
    }

}
