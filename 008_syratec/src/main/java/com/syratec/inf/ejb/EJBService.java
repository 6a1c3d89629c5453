package com.syratec.inf.ejb;
import com.syratec.cc.Version;
import com.syratec.inf.ejb.updates.Updater;
import com.syratec.inf.ejb.updates.UpdaterManager;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.PerfUtils;
import java.io.File;

import javax.annotation.PostConstruct;
import org.jboss.logging.Logger;

@VccService(name = "EJB",
        dependsOn = "Configuration")
@MBean(description = "EJB Service.", objectName = "five9.inf:service=EJB")
public class EJBService {
    public static final String SERVICE_NAME = "EJB";
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;

    public final static Logger log = Logger.getLogger(EJBService.class);

    /**
     * The reported version joins the prefix, Version.VERSION_ID, a dot and the fixed build tag, in
     * that order.
     */
    private final static String vccVersionId = "Five9 VCC SP " +
            Version.VERSION_ID +
            "." +
            "09122021-dh01_nn-13.0.6";
    private final static String buildTime = "20211209_0946";

    private final static String EJB_SERVICE_UPDATES_CONTROL_VARIABLE_NAME = "five9.service.ejb.updates.enabled";
    private final static String EJB_SERVICE_MAINDB_UPDATES_CONTROL_VARIABLE_NAME = "five9.service.ejb.updates.maindb.enabled";
    private final static String EJB_SERVICE_CUSTOMERDB_UPDATES_CONTROL_VARIABLE_NAME = "five9.service.ejb.updates.customerdb.enabled";
    private final static String EJB_SERVICE_UPDATES_ENABLED_FILE_NAME = "/five9inf/ejb.updates.enabled";
    private final static String EJB_SERVICE_MAINDB_UPDATES_ENABLED_FILE_NAME = "/five9inf/ejb.updates.maindb.enabled";
    private final static String EJB_SERVICE_CUSTOMERDB_UPDATES_ENABLED_FILE_NAME = "/five9inf/ejb.updates.customerdb.enabled";
    private final static String EJB_SERVICE_OPTIMIZATION_VCC_CONFIG_ENTRY = "EJBService.optimization";

    public final static int MIN_VERSION = 0;
    public final static int CURRENT_VERSION = 443;

    public final static String DOMAIN_VERSION_OBJECT_PREFIX = "DomainVersion";
    public final static String PARTITION_VERSION_OBJECT_PREFIX = "PartitionVersion";
    public final static String PROVIDER_VERSION_OBJECT_PREFIX = "ProviderVersion";

    /**
     * Never set to true in this class, so isDomainSyncStage returns false unless other code
     * assigns it.
     */
    private static boolean startupStagePassed = false;

    public static boolean isDomainSyncStage() {
        return startupStagePassed;
    }

    @MBeanAttribute
    public String getVCCVersion() {
        return vccVersionId;
    }

    @MBeanAttribute
    public String getBuildTime() {
        return buildTime;
    }

    @MBeanOperation(description = "Update DB schema for the given domain")
    public void updateDBSchemaForDomain(@MBeanParameter(name = "domainId", description = "id of domain to upgrade schema for")
                                        long domainId,
                                        @MBeanParameter(name = "firstUpdateForNewDomain", description = "true for first execution of updates after domain creation")
                                        boolean firstUpdateForNewDomain) {
        log.info("EJBService.updateDBSchemaForDomain( domainId=" + domainId + " ) : updating DB...");
        // The timer key holds the domain id so runs for different domains show apart; finally
        // stops the timer even when updateSchema throws.
        PerfUtils.startTop("EJBService_"+domainId);
        try {
            updateSchema(domainId, firstUpdateForNewDomain);
        } finally {
            PerfUtils.stopTop();
        }
        log.info("EJBService.updateDBSchemaForDomain( domainId=" + domainId + " ) : finished.");
    }

    @PostConstruct
    private void startService() throws Exception {
        if ( log.isDebugEnabled() )  log.debug("Attempting to start EJB service");
        PerfUtils.startTop("EJBService_MainDB");
        try {
            updateSchema(0, false);
        } catch (Exception e) {
            // The message is logged at debug only; the exception itself is rethrown so the caller
            // still sees it.
            log.debug("Exception starting: "+e.getMessage());
            throw e;
        } finally {
            PerfUtils.stopTop();
        }
    }

    @MBeanAttribute
    public void setEnableFullThreadDumpOnFailedGetConnection(boolean flg) {
        DBCon.setEnableThreadDumpOnFailedGetConnection(flg);
    }
    @MBeanAttribute
    public boolean getEnableFullThreadDumpOnFailedGetConnection() {
        return DBCon.getEnableThreadDumpOnFailedGetConnection();
    }
    @MBeanAttribute
    public void setEnableActiveConnectionMonitor(boolean flg) {
        DBCon.setEnableActiveConnectionMonitor(flg);
    }
    @MBeanAttribute
    public boolean getEnableActiveConnectionMonitor() {
        return DBCon.getEnableActiveConnectionMonitor();
    }
    @MBeanAttribute
    public void setEnableLongConnectionUsageWarning(boolean flg) {
        DBCon.setEnableLongConnectionUsageWarning(flg);
    }
    @MBeanAttribute
    public boolean getEnableLongConnectionUsageWarning() {
        return DBCon.getEnableLongConnectionUsageWarning();
    }
    @MBeanAttribute
    public void setLongConnectionUsageDebugThreshold(long ms) {
        // Clamps the threshold to 50..10,000,000 ms before passing it on; 10 is stored as 50 and
        // 20,000,000 as 10,000,000.
        if (ms < 50)
            ms = 50;
        if (ms > 10000000)
            ms = 10000000;
        DBCon.setLongConnectionUsageDebugThreshold(ms);
    }
    @MBeanAttribute
    public long getLongConnectionUsageDebugThreshold() {
        return DBCon.getLongConnectionUsageDebugThreshold();
    }
    @MBeanAttribute
    public void setLongConnectionUsageWarningThreshold(long ms) {
        // Same clamp as the debug threshold, 50..10,000,000 ms, so neither threshold can be set
        // outside that range over JMX.
        if (ms < 50)
            ms = 50;
        if (ms > 10000000)
            ms = 10000000;
        DBCon.setLongConnectionUsageWarningThreshold(ms);
    }
    @MBeanAttribute
    public long getLongConnectionUsageWarningThreshold() {
        return DBCon.getLongConnectionUsageWarningThreshold();
    }
    @MBeanAttribute
    public int getConnectionMonitorActiveConnectionCount() {
        return DBCon.getActiveConnectionsCount();
    }
    @MBeanOperation
    public String dumpListOfActiveConnections() {
        // Without the monitor no connections are tracked, so a fixed message is returned instead
        // of an empty dump.
        if(!DBCon.getEnableActiveConnectionMonitor()) {
            return "Active Connection Monitor is disabled, no connection dump is possible";
        }
        return DBCon.dumpActiveConnections();
    }

    /**
     * Takes the last constant declared in Release, so adding a release at the end of the enum
     * moves this value with no other change.
     */
    public final Release RMAX = Release.values()[Release.values().length-1];

    /**
     * Each thread gets its own UpdaterManager, so updates registered during one schema run never
     * mix with a run on another thread.
     */
    private final ThreadLocal<UpdaterManager> updaterManager = new ThreadLocal<UpdaterManager>();

    /**
     * Relies on createUpdateManager having run on this thread first; otherwise getUpdateManager
     * returns null and the add call fails.
     */
    protected void update(Release release, String name, Updater update) throws Throwable {
        getUpdateManager().add(release, name, update);
    }

    /**
     * The ThreadLocal already isolates threads, so this lock only serializes access on the same
     * instance and gives no sharing between threads.
     */
    private synchronized UpdaterManager getUpdateManager() {
        UpdaterManager um = updaterManager.get();
        return um;
    }

    /**
     * domainIdFilter and useOptimization are passed unchanged to the manager, which holds them for
     * the whole run on this thread.
     */
    private synchronized UpdaterManager createUpdateManager(long domainIdFilter, boolean useOptimization) {
        UpdaterManager um = new UpdaterManager(domainIdFilter, useOptimization);
        updaterManager.set(um);

        return um;
    }

    /**
     * Setting null clears this thread's manager so a pooled thread does not carry a finished run's
     * updates into the next one.
     */
    private synchronized void uninitUpdateManager() {
        updaterManager.set(null);
    }

    /**
     * Filled once by getDBUpdatesEnabled and shared by all instances; the file flags hold the
     * state seen at first check even after the files are deleted.
     */
    private static boolean updatesEnabledChecked = false;
    private static boolean updatesEnabledUsingFile = false;
    private static boolean maindbUpdatesEnabledUsingFile = false;
    private static boolean customerdbUpdatesEnabledUsingFile = false;
    private static boolean updatesEnabledUsingVariable = false;
    private static boolean maindbUpdatesEnabledUsingVariable = false;
    private static boolean customerdbUpdatesEnabledUsingVariable = false;

    // Flag files are checked once and deleted, so they enable updates for a single run only;
    // system properties enable them permanently.
    static boolean getDBUpdatesEnabled(boolean forCustomerDB) {

        // Locks on the constant string so every caller shares one monitor; the first caller reads
        // the flag files and properties, and later callers only read the cached flags.
        synchronized(EJB_SERVICE_UPDATES_ENABLED_FILE_NAME) {
            // The check runs once per JVM because the flag files are deleted below; a second read
            // would see them gone and turn off updates already granted for this run.
            if(!updatesEnabledChecked) {
                updatesEnabledChecked = true;

                File f = new File(EJB_SERVICE_UPDATES_ENABLED_FILE_NAME);
                if(f.exists()) {
                    updatesEnabledUsingFile = true;
                    log.info("EJBService MainDB + CustomerDB updates are enabled for this run -- file " + EJB_SERVICE_UPDATES_ENABLED_FILE_NAME + " is found. Deleting this file...");
                    // A failed delete is only logged, so the file stays and enables updates again
                    // on the next start.
                    if(!f.delete()) {
                        log.error("Cannot remove file " + EJB_SERVICE_UPDATES_ENABLED_FILE_NAME);
                    }
                } else {
                    updatesEnabledUsingFile = false;
                }

                f = new File(EJB_SERVICE_MAINDB_UPDATES_ENABLED_FILE_NAME);
                if(f.exists()) {
                    maindbUpdatesEnabledUsingFile = true;
                    log.info("EJBService MainDB updates are enabled for this run -- file " + EJB_SERVICE_MAINDB_UPDATES_ENABLED_FILE_NAME + " is found. Deleting this file...");
                    if(!f.delete()) {
                        log.error("Cannot remove file " + EJB_SERVICE_MAINDB_UPDATES_ENABLED_FILE_NAME);
                    }
                } else {
                    maindbUpdatesEnabledUsingFile = false;
                }

                f = new File(EJB_SERVICE_CUSTOMERDB_UPDATES_ENABLED_FILE_NAME);
                if(f.exists()) {
                    customerdbUpdatesEnabledUsingFile = true;
                    log.info("EJBService CustomerDB updates are enabled for this run -- file " + EJB_SERVICE_CUSTOMERDB_UPDATES_ENABLED_FILE_NAME + " is found. Deleting this file...");
                    if(!f.delete()) {
                        log.error("Cannot remove file " + EJB_SERVICE_CUSTOMERDB_UPDATES_ENABLED_FILE_NAME);
                    }
                } else {
                    customerdbUpdatesEnabledUsingFile = false;
                }

                updatesEnabledUsingVariable = PropUtil.getSystemPropertyBoolean(EJB_SERVICE_UPDATES_CONTROL_VARIABLE_NAME, false);
                if(updatesEnabledUsingVariable) {
                    log.info("EJBService MainDB + CustomerDB updates are enabled permanently using environment variable " + EJB_SERVICE_UPDATES_CONTROL_VARIABLE_NAME);
                }

                maindbUpdatesEnabledUsingVariable = PropUtil.getSystemPropertyBoolean(EJB_SERVICE_MAINDB_UPDATES_CONTROL_VARIABLE_NAME, false);
                if(maindbUpdatesEnabledUsingVariable) {
                    log.info("EJBService MainDB updates are enabled permanently using environment variable " + EJB_SERVICE_MAINDB_UPDATES_CONTROL_VARIABLE_NAME);
                }

                customerdbUpdatesEnabledUsingVariable = PropUtil.getSystemPropertyBoolean(EJB_SERVICE_CUSTOMERDB_UPDATES_CONTROL_VARIABLE_NAME, false);
                if(customerdbUpdatesEnabledUsingVariable) {
                    log.info("EJBService CustomerDB updates are enabled permanently using environment variable " + EJB_SERVICE_CUSTOMERDB_UPDATES_CONTROL_VARIABLE_NAME);
                }

            }
        }

        if(updatesEnabledUsingFile) {
            log.debug("EJBService MainDB and CustomerDB updates enabled for single run using file " + EJB_SERVICE_UPDATES_ENABLED_FILE_NAME);
        }
        if(!forCustomerDB && maindbUpdatesEnabledUsingFile) {
            log.debug("EJBService MainDB updates enabled for single run using file " + EJB_SERVICE_MAINDB_UPDATES_ENABLED_FILE_NAME);
        }
        if(forCustomerDB && customerdbUpdatesEnabledUsingFile) {
            log.debug("EJBService CustomerDB updates enabled for single run using file " + EJB_SERVICE_CUSTOMERDB_UPDATES_ENABLED_FILE_NAME);
        }
        if(updatesEnabledUsingVariable) {
            log.debug("EJBService MainDB and CustomerDB updates enabled for using environment variable " + EJB_SERVICE_UPDATES_CONTROL_VARIABLE_NAME);
        }
        if(!forCustomerDB && maindbUpdatesEnabledUsingVariable) {
            log.debug("EJBService MainDB updates enabled for using environment variable " + EJB_SERVICE_MAINDB_UPDATES_CONTROL_VARIABLE_NAME);
        }
        if(forCustomerDB && customerdbUpdatesEnabledUsingVariable) {
            log.debug("EJBService CustomerDB updates enabled for using environment variable " + EJB_SERVICE_CUSTOMERDB_UPDATES_CONTROL_VARIABLE_NAME);
        }

        // The hint is logged only when all six sources are off; with any one set, even for the
        // other database, it stays silent.
        if(!updatesEnabledUsingFile && !updatesEnabledUsingVariable && !maindbUpdatesEnabledUsingFile && !maindbUpdatesEnabledUsingVariable
            && !customerdbUpdatesEnabledUsingFile && !customerdbUpdatesEnabledUsingVariable
        ) {
            log.info(
                      "EJBService updates are disabled by default.\n"
                    + "You can enable them for both MainDB and CustomerDB either using java environment variable " + EJB_SERVICE_UPDATES_CONTROL_VARIABLE_NAME + "=true"
                        + " - permanently (e.g. you can specify it in /etc/vcc/vcc.properties), or"
                        + " for single run only - by creation of file " + EJB_SERVICE_UPDATES_ENABLED_FILE_NAME + " before starting of JBoss"
                        + " (this file will be deleted automatically after JBoss start).\n"
                    + "To enable updates for MainDB only either use java environment variable " + EJB_SERVICE_MAINDB_UPDATES_CONTROL_VARIABLE_NAME + "=true"
                        + " - permanently (e.g. you can specify it in /etc/vcc/vcc.properties), or"
                        + " for single run only - by creation of file " + EJB_SERVICE_MAINDB_UPDATES_ENABLED_FILE_NAME + " before starting of JBoss"
                        + " (this file will be deleted automatically after JBoss start).\n"
                    + "To enable updates for CustomerDB only either use java environment variable " + EJB_SERVICE_CUSTOMERDB_UPDATES_CONTROL_VARIABLE_NAME + "=true"
                        + " - permanently (e.g. you can specify it in /etc/vcc/vcc.properties), or"
                        + " for single run only - by creation of file " + EJB_SERVICE_CUSTOMERDB_UPDATES_ENABLED_FILE_NAME + " before starting of JBoss"
                        + " (this file will be deleted automatically after JBoss start).");
        }

        // The combined file or property enables both databases; each specific one enables only its
        // own. Example: only the maindb file present gives true for forCustomerDB=false and false
        // for true.
        if(forCustomerDB) {
            return updatesEnabledUsingFile || updatesEnabledUsingVariable || customerdbUpdatesEnabledUsingFile || customerdbUpdatesEnabledUsingVariable;
        } else {
            return updatesEnabledUsingFile || updatesEnabledUsingVariable || maindbUpdatesEnabledUsingFile || maindbUpdatesEnabledUsingVariable;
        }
    }

}
