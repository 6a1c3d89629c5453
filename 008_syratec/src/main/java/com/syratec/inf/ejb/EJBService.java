/*
 * Brings the main database and each domain's customer database up to the current schema, and
 * exposes connection-monitoring settings over JMX. At startup startService runs updateSchema for
 * the main database (domainId 0); the updateDBSchemaForDomain operation does the same for one
 * domain. updateSchema checks getDBUpdatesEnabled and creates a thread-local UpdaterManager. It
 * lets OldUpdates register every step through update(), prunes or short-circuits the list, then
 * runs and commits or rolls back, and finally refreshes views in local customer databases through
 * updateViews. The nested Updater subclasses each carry one migration step and work through the
 * statements and connections their base classes provide, while static helpers build SQL and close
 * JDBC resources.
 */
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
import com.syratec.db.DataSources;
import com.syratec.db.replication.ReplicationUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ReplicationPos;
import com.syratec.inf.ejb.updates.CompositeUpdater;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ReplUtil;
import com.syratec.util.Pair;
import com.syratec.util.VccConfigUtils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.sql.DataSource;
import com.syratec.cc.crm.SetContactFieldMigrator;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.db.replication.ReplicationTimeoutException;
import com.syratec.db.replication.ReplicationWaitress;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.updates.CustomerDBUpdater;
import com.syratec.inf.interfaces.CompanyConstants;
import com.syratec.inf.interfaces.ReasonCodes;
import com.syratec.inf.utils.DBPropertyUtils;
import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import javax.annotation.PreDestroy;
import javax.xml.bind.JAXBException;
import org.jboss.invocation.MarshalledValue;
import org.jboss.invocation.MarshalledValueInputStream;
import com.syratec.inf.cdr.db.CDRDBWritingManager;
import com.syratec.inf.cdr.db.ValueKind;
import com.syratec.inf.cdr.impl.ModuleDescriptionVisitor;
import com.syratec.inf.cdr.impl.ModuleEnumeratorVisitor;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.DialResult;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.interfaces.InteractionType;
import com.syratec.inf.interfaces.MediaSubtype;
import com.syratec.inf.interfaces.OutReachInd;
import com.syratec.inf.interfaces.WorkItemStatus;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.scheduler.IvrSchedule;
import com.syratec.ivr.scheduler.ScheduleEntry;
import com.syratec.ivr.scheduler.ScheduleSerializer;
import com.syratec.util.FlagsUtil;
import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.inf.ejb.updates.CrmCriteriaUpdater;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.util.StrUtils;
import com.syratec.cc.cav.ObsoleteCav;
import com.syratec.cc.interfaces.CustomerSettingsUtil;
import com.syratec.cc.interfaces.UserAttributes;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.inf.crm.CRMTableImpl;
import com.syratec.inf.ejb.updates.AllowNull;
import com.syratec.inf.ejb.updates.ColType;
import com.syratec.inf.ejb.updates.DBKind;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.NumberCategory;
import com.syratec.util.Compression;
import java.util.Arrays;
import java.util.Iterator;
import com.syratec.util.CompressionException;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocal;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocalHome;
import com.syratec.cc.interfaces.PDEmailUploadedFileUtil;
import com.syratec.datamodel.impl.FileRequestTableImpl;
import com.syratec.inf.ejb.updates.LocalDomainQueryUpdater;
import com.syratec.inf.ejb.updates.MultiselectValuesOrderingByIdsUpdater;
import com.syratec.inf.fileTransfer.common.FTCredentialUtil;
import com.syratec.scheduler.ScheduleType;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFileUtilImpl;
import org.apache.commons.lang.StringUtils;
import com.syratec.cc.cav.CAVValueUtils;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.ejb.updates.AbstractCavUpdater;
import com.syratec.inf.ejb.updates.UserFlagsUpdater;
import com.syratec.inf.interfaces.PwdPolicyEntry;
import com.google.common.base.Preconditions;
import java.text.MessageFormat;
import java.util.Objects;
import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.datamodel.impl.VoicemailTableImpl;
import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.report.interfaces.ReportFolderValue;
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.inf.report.interfaces.UserCannedReportValue;
import com.google.common.base.Joiner;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import javax.ejb.FinderException;

/**
 * The service is registered under the name EJB with a declared dependency on the service named
 * Configuration. The MBean annotation publishes the members marked MBeanAttribute and
 * MBeanOperation under the object name given here.
 */
@VccService(name = "EJB",
        dependsOn = "Configuration")
@MBean(description = "EJB Service.", objectName = "five9.inf:service=EJB")
public class EJBService {
    public static final String SERVICE_NAME = "EJB";
    /**
     * Built from SERVICE_NAME so that it spells the same object name as the MBean annotation on
     * the class. The two must be edited together or the constant and the registered name drift
     * apart.
     */
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;

    public final static Logger log = Logger.getLogger(EJBService.class);

    /**
     * Version string returned by getVCCVersion and printed by the static initializer. It
     * concatenates a fixed prefix, Version.VERSION_ID, a dot and a fixed build label.
     */
    private final static String vccVersionId = "Five9 VCC SP " +
            Version.VERSION_ID +
            "." +
            "09122021-dh01_nn-13.0.6";
    /**
     * Returned by getBuildTime. The static initializer prints the same literal directly instead of
     * reading this field, so a change here must be repeated there.
     */
    private final static String buildTime = "20211209_0946";

    /**
     * System properties read once by getDBUpdatesEnabled. When true they enable updates for every
     * run of the process: the first for both databases, the next two for the main or the customer
     * databases only.
     */
    private final static String EJB_SERVICE_UPDATES_CONTROL_VARIABLE_NAME = "five9.service.ejb.updates.enabled";
    private final static String EJB_SERVICE_MAINDB_UPDATES_CONTROL_VARIABLE_NAME = "five9.service.ejb.updates.maindb.enabled";
    private final static String EJB_SERVICE_CUSTOMERDB_UPDATES_CONTROL_VARIABLE_NAME = "five9.service.ejb.updates.customerdb.enabled";
    /**
     * Flag files checked once by getDBUpdatesEnabled and deleted when found. Each enables updates
     * for the current process only, covering both databases, the main database or the customer
     * databases respectively.
     */
    private final static String EJB_SERVICE_UPDATES_ENABLED_FILE_NAME = "/five9inf/ejb.updates.enabled";
    private final static String EJB_SERVICE_MAINDB_UPDATES_ENABLED_FILE_NAME = "/five9inf/ejb.updates.maindb.enabled";
    private final static String EJB_SERVICE_CUSTOMERDB_UPDATES_ENABLED_FILE_NAME = "/five9inf/ejb.updates.customerdb.enabled";
    /**
     * VCC configuration key read with a false default. When true, updateSchema may skip a customer
     * run whose latest relevant update is already applied, as decided by upToDateUpdates.
     */
    private final static String EJB_SERVICE_OPTIMIZATION_VCC_CONFIG_ENTRY = "EJBService.optimization";

    public final static int MIN_VERSION = 0;
    public final static int CURRENT_VERSION = 443;

    public final static String DOMAIN_VERSION_OBJECT_PREFIX = "DomainVersion";
    public final static String PARTITION_VERSION_OBJECT_PREFIX = "PartitionVersion";
    public final static String PROVIDER_VERSION_OBJECT_PREFIX = "ProviderVersion";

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

    /**
     * Runs the same update pipeline as startup, but for one domain's customer database. Passing
     * true tells updateSchema to turn off the optimization shortcut, so a freshly created domain
     * never skips updates. Failures arrive as EJBException or Error from updateSchema and
     * propagate to the JMX caller.
     */
    @MBeanOperation(description = "Update DB schema for the given domain")
    public void updateDBSchemaForDomain(@MBeanParameter(name = "domainId", description = "id of domain to upgrade schema for")
                                        long domainId,
                                        @MBeanParameter(name = "firstUpdateForNewDomain", description = "true for first execution of updates after domain creation")
                                        boolean firstUpdateForNewDomain) {
        log.info("EJBService.updateDBSchemaForDomain( domainId=" + domainId + " ) : updating DB...");
        // Timing is labelled per domain. stopTop sits in finally, so the measurement opened here
        // is closed even when updateSchema throws.
        PerfUtils.startTop("EJBService_"+domainId);
        try {
            updateSchema(domainId, firstUpdateForNewDomain);
        } finally {
            PerfUtils.stopTop();
        }
        log.info("EJBService.updateDBSchemaForDomain( domainId=" + domainId + " ) : finished.");
    }

    /**
     * Container lifecycle hook. Domain id 0 selects the main database, and because upToDateUpdates
     * returns false for 0, the startup run never takes the optimization shortcut even when the
     * configuration entry is on. Rethrowing the exception makes a failed update fail the bean's
     * construction instead of leaving a half-updated service running.
     */
    @PostConstruct
    private void startService() throws Exception {
        if ( log.isDebugEnabled() )  log.debug("Attempting to start EJB service");
        PerfUtils.startTop("EJBService_MainDB");
        try {
            updateSchema(0, false);
        } catch (Exception e) {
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
    /**
     * Clamps the value to the range 50 to 10,000,000 ms before storing it. Example: 10 becomes 50,
     * 20,000,000 becomes 10,000,000, and 3000 passes through unchanged.
     */
    @MBeanAttribute
    public void setLongConnectionUsageDebugThreshold(long ms) {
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
    /**
     * Uses the same clamping range as the debug threshold, applied independently, so nothing keeps
     * the warning threshold above the debug threshold.
     */
    @MBeanAttribute
    public void setLongConnectionUsageWarningThreshold(long ms) {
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
    /**
     * Returns an explanatory message instead of calling dumpActiveConnections while the
     * active-connection monitor is switched off.
     */
    @MBeanOperation
    public String dumpListOfActiveConnections() {
        if(!DBCon.getEnableActiveConnectionMonitor()) {
            return "Active Connection Monitor is disabled, no connection dump is possible";
        }
        return DBCon.dumpActiveConnections();
    }

    /**
     * Last constant of the Release enum, so its value follows the enum's declaration order;
     * appending a new release to the enum moves it.
     */
    public final Release RMAX = Release.values()[Release.values().length-1];

    /**
     * Each thread running updateSchema gets its own manager. update() and updateViews look it up
     * through getUpdateManager, so they only work on the thread that is inside updateSchema,
     * between createUpdateManager and uninitUpdateManager.
     */
    private final ThreadLocal<UpdaterManager> updaterManager = new ThreadLocal<UpdaterManager>();

    /**
     * Registration entry point used while OldUpdates applies its updates. It needs the manager
     * created by updateSchema on this thread; outside that window the ThreadLocal yields null and
     * the call fails with a NullPointerException.
     */
    protected void update(Release release, String name, Updater update) throws Throwable {
        getUpdateManager().add(release, name, update);
    }

    private synchronized UpdaterManager getUpdateManager() {
        return updaterManager.get();
    }

    /**
     * Replaces whatever manager this thread held with one built from the domain filter and
     * optimization flag passed down from updateSchema. It returns the manager so the caller
     * doesn't have to look it up again.
     */
    private synchronized UpdaterManager createUpdateManager(long domainIdFilter, boolean useOptimization) {
        UpdaterManager um = new UpdaterManager(domainIdFilter, useOptimization);
        updaterManager.set(um);

        return um;
    }

    /**
     * Called from updateSchema's outer finally, so after any run, whether successful, skipped
     * early or failed, this thread no longer holds a manager.
     */
    private synchronized void uninitUpdateManager() {
        updaterManager.set(null);
    }

    /**
     * Registers the updates and runs them on the MainDB (domainId 0) or on the given domain's
     * CustomerDB, if updates are enabled for that DB, then brings the views of the local
     * CustomerDBs up to date. The optimization shortcut is never taken for a new domain.
     */
    private void updateSchema(long domainId, boolean firstUpdateForNewDomain) {
        // Domain id 0 is the main database. Any other id is a customer-database run for that
        // domain, which decides both the enabled check and the pruning below.
        boolean forCustomerDB = domainId != 0;
        // When updates are disabled the method returns before a manager exists, so nothing is
        // registered or run and no views are touched.
        if (!getDBUpdatesEnabled(forCustomerDB)) {
            log.info("EJBService " + (forCustomerDB ? "CustomerDB updates for domain " + domainId : "MainDB updates") + " are disabled. Skipping.");
            return;
        }
        // The shortcut needs the configuration entry and is never used for a new domain; with the
        // entry absent the default is false. Example: entry true and firstUpdateForNewDomain false
        // give true, while either condition failing gives false.
        boolean useOptimization = !firstUpdateForNewDomain && VccConfigUtils.getBooleanValue(EJB_SERVICE_OPTIMIZATION_VCC_CONFIG_ENTRY, false);
        UpdaterManager um = createUpdateManager(domainId, useOptimization);
        try {
            // Registration must follow createUpdateManager, because OldUpdates calls update(),
            // which adds to the manager held by this thread. An exception here goes straight to
            // the outer catch, without rollback, since no update has run yet.
            new OldUpdates(this).apply();
            um.init();
            try {
                if (forCustomerDB) {
                    // Customer runs drop plain main-database updates that are still pending, along
                    // with composite members of that kind, so a domain run never applies
                    // main-database-only steps.
                    removeGlobalMainDBUpdates(um);
                }
                // This early return still passes through both finally blocks, so uninit and
                // uninitUpdateManager run, but neither commit nor rollback is called.
                if (useOptimization && upToDateUpdates(um, domainId)) {
                    log.info("EJBService optimization: updates for domain " + domainId + " are up to date. Skipping.");
                    return;
                }
                um.initDomainEntities();
                if (log.isDebugEnabled()) {
                    um.dumpUpdates();
                }
                // run, commit and updateViews form one sequence; a throw from any of them reaches
                // the rollback below.
                um.run();
                um.commit();
                updateViews(um.getLocalDBInfos());
            } catch (Throwable e) {
                // Rollback comes before the rethrow, so the outer catch logs and wraps the
                // original cause.
                um.rollback();
                throw e;
            } finally {
                um.uninit();
            }
        } catch (Throwable e) {
            log.error("EJBService: DB schema update failed" + (forCustomerDB ? " for domain " + domainId : ""), e);
            // Errors are rethrown unchanged. Every other Throwable is wrapped in an EJBException
            // whose message names the domain for customer runs.
            if (e instanceof Error) {
                throw (Error) e;
            }
            throw new EJBException("DB schema update failed" + (forCustomerDB ? " for domain " + domainId : ""), (Exception) e);
        } finally {
            uninitUpdateManager();
        }
    }

    /**
     * Cached results of the one-time check in getDBUpdatesEnabled. They are written inside the
     * block synchronized on the flag-file name constant and then read on every call.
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

        // Every caller locks the same interned String constant, so the files are examined and
        // deleted only once per class load, even when several threads call this at the same time.
        synchronized(EJB_SERVICE_UPDATES_ENABLED_FILE_NAME) {
            if(!updatesEnabledChecked) {
                updatesEnabledChecked = true;

                File f = new File(EJB_SERVICE_UPDATES_ENABLED_FILE_NAME);
                if(f.exists()) {
                    updatesEnabledUsingFile = true;
                    log.info("EJBService MainDB + CustomerDB updates are enabled for this run -- file " + EJB_SERVICE_UPDATES_ENABLED_FILE_NAME + " is found. Deleting this file...");
                    // A failed delete is only logged. The flag stays true for this process and the
                    // file remains, so it enables updates again on the next start.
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

                // Read with a false default, so an absent property leaves this switch off.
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

        // The following messages are debug-only and don't affect the result.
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

        // When none of the six sources is set, the help text is logged on every call, not only the
        // first.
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

        // Customer runs accept the shared switches or the customer-specific ones; main runs accept
        // the shared switches or the main-specific ones. Example: with only the main-database flag
        // file present, the result is true for forCustomerDB false and false for forCustomerDB
        // true.
        if(forCustomerDB) {
            return updatesEnabledUsingFile || updatesEnabledUsingVariable || customerdbUpdatesEnabledUsingFile || customerdbUpdatesEnabledUsingVariable;
        } else {
            return updatesEnabledUsingFile || updatesEnabledUsingVariable || maindbUpdatesEnabledUsingFile || maindbUpdatesEnabledUsingVariable;
        }
    }

    /**
     * An updater that doesn't do anything.
     */
    static final class DummyUpdater extends Updater {

        @Override
        public void run() throws Throwable {
            // NOOP
        }

        /**
         * Creates the no-op placeholder. isUpdateExecuted gives no verdict for it, so
         * upToDateUpdates keeps looking at earlier updates.
         */
        public static DummyUpdater create() {
            return new DummyUpdater();
        }
    }

    /**
     * Matches are gathered first and removed with removeAll afterwards, because removing from the
     * list while its stream is being traversed would break the traversal.
     */
    private static void removeGlobalMainDBUpdates(UpdaterManager um) {
        List<Updater> listToRemove = new ArrayList<Updater>();
        um.getUpdates().stream()
            .filter(u -> isMainNotExecutedUpdate(u))
            .forEach(i -> {
                log.debug("CustomerDB update: " + i.getVersions().getCurrentVersion()
                    + " is MainDBUpdater. Will be ignored.");
                listToRemove.add(i);
            });
        um.getUpdates().removeAll(listToRemove);

        // Top-level pruning happens first. Composites are then handled separately, because their
        // members are not visible to the filter above.
        removeGlobalCompositeUpdates(um);
    }

    /**
     * Removes main-database members from each composite. A composite left with no members is
     * dropped from the manager's list through the iterator, which is how an element can be removed
     * during this loop. Non-composite entries are left alone.
     */
    private static void removeGlobalCompositeUpdates(UpdaterManager um) {
        for (Iterator<Updater> it = um.getUpdates().iterator(); it.hasNext(); ) {
            Updater updater = it.next();
            if (updater instanceof CompositeUpdater) {
                List<Updater> listToRemove = new ArrayList<Updater>();
                CompositeUpdater compUpd = (CompositeUpdater) updater;
                compUpd.getUpdaters().stream()
                    .filter(u -> isMainNotExecutedUpdate(u))
                    .forEach(i -> {
                        log.debug("CustomerDB update: one of the " + i.getVersions().getCurrentVersion()
                            + " updater is MainDBUpdater. Will be ignored.");
                        listToRemove.add(i);
                    });
                compUpd.getUpdaters().removeAll(listToRemove);
                if (compUpd.getUpdaters().isEmpty()) {
                    log.debug("CustomerDB update: " + updater.getVersions().getCurrentVersion()
                        + " has only MainDB updaters. Will be ignored.");
                    it.remove();
                }
            }
        }
    }

    /**
     * Matches a non-compound MainDBUpdater whose checkVersion() returns true. isUpdateExecuted
     * logs that same checkVersion() result as not completed, so these are pending main-database
     * steps, which a customer run must not execute.
     */
    private static boolean isMainNotExecutedUpdate(Updater u) {
        return u instanceof MainDBUpdater && !u.isCompound() && u.checkVersion();
    }

    /**
     * Walks the updates from the last one backwards and reports whether the latest relevant update
     * was already executed.
     *
     * @return false if domainIdFilter is 0 or no relevant update is found, otherwise the status of the
     * latest relevant update.
     */
    private static boolean upToDateUpdates(UpdaterManager um, long domainIdFilter) {
        // The main-database run always gets false, so startService never skips its updates.
        if (domainIdFilter == 0) {
            return false;
        }

        log.info("EJBService optimization: checking for the last update");
        List<Updater> allUpdates = um.getUpdates();

        // Walks indices from the last down to 1: for a list of three it checks index 2, then 1,
        // and never looks at index 0. The first definite verdict decides the result.
        for (int i = allUpdates.size() - 1; i > 0; i--) {
            Updater updater = allUpdates.get(i);
            Boolean result = Boolean.FALSE;

            // For a composite, the first member with a verdict decides. If every member gives
            // null, result ends up null and the walk moves on. A composite with no members leaves
            // result at FALSE and ends the walk with false.
            if (updater instanceof CompositeUpdater) {
                logUpdateStatus(updater.getName(), "is CompositeUpdater...");
                for (Updater u : ((CompositeUpdater) updater).getUpdaters()) {
                    result = isUpdateExecuted(u);
                    if (result != null) {
                        return result.booleanValue();
                    }
                }
            } else {
                result = isUpdateExecuted(updater);
            }
            if (result != null) {
                return result.booleanValue();
            }
        }
        // Reached when no examined update gave a verdict, which makes the caller run the full
        // update.
        return false;
    }

    /**
     * Tri-state result. TRUE means the update at its top release is already applied. FALSE means
     * work remains or the type is not recognized. null means this update proves nothing, so the
     * caller looks further back.
     */
    private static Boolean isUpdateExecuted(Updater updater) {
        if (updater instanceof DummyUpdater) {
            logUpdateStatus(updater.getName(), "is DummyUpdater. Skipping...");
            return null;
        }
        if (updater instanceof MainDBUpdater) {
            // only compound MainDBUpdaters are checked for the CustomerDB
            if (updater.isCompound()) {
                // A false checkVersion() counts as completed. Only a completed update whose
                // release equals its max release is accepted as proof; a completed update of an
                // earlier release yields null.
                if (!updater.checkVersion()) {
                    if (updater.getRelease() == updater.getMaxRelease()) {
                        logUpdateStatus(updater.getName(), "(MainDBUpdater for CustDB) is marked as completed.");
                        return Boolean.TRUE;
                    }
                    logUpdateStatus(updater.getName(), "(MainDBUpdater for CustDB) is " + updater.getRelease()
                        + " update. Skipping...");
                    return null;
                }
                logUpdateStatus(updater.getName(), "(MainDBUpdater for CustDB) is not completed!!!");
                return Boolean.FALSE;

            }
            logUpdateStatus(updater.getName(), "is MainDB update. Skipping...");
            return null;
        }
        // Local-domain updates follow the same rule as compound main-database updates.
        if (updater instanceof LocalDomainUpdater) {
            if (!updater.checkVersion()) {
                if (updater.getRelease() == updater.getMaxRelease()) {
                    logUpdateStatus(updater.getName(), "(LocalDomainUpdater) is marked as completed.");
                    return Boolean.TRUE;
                }
                logUpdateStatus(updater.getName(), "(LocalDomainUpdater) is " + updater.getRelease()
                    + " update. Skipping...");
                return null;
            }
            logUpdateStatus(updater.getName(), "(LocalDomainUpdater) is not completed!!!");
            return Boolean.FALSE;
        }
        // Any other updater type is treated as not completed, which stops the walk with false and
        // forces a full run.
        logUpdateStatus(updater.getName(), "type is not recognized!!!");
        return Boolean.FALSE;
    }

    /**
     * Logs at warn level, so the optimization trace appears even where info is filtered.
     */
    private static void logUpdateStatus(String name, String msg) {
        log.warn("DBUpdater \"" + name + "\" " + msg);
    }

    /**
     * System prompts inserted into the prompt table.
     */
    static String insertSystemPromptsSql = "INSERT INTO `prompt` (`id`, `name`, `filename`, `duration`) VALUES "
        + addSysPrompt(-1L, "ZERO", AudioConstants.ZERO_WAV.getPath(), 580L) + ","
        + addSysPrompt(-2L, "ONE", AudioConstants.ONE_WAV.getPath(), 560L) + ","
        + addSysPrompt(-3L, "TWO", AudioConstants.TWO_WAV.getPath(), 540L) + ","
        + addSysPrompt(-4L, "THREE", AudioConstants.THREE_WAV.getPath(), 520L) + ","
        + addSysPrompt(-5L, "FOUR", AudioConstants.FOUR_WAV.getPath(), 560L) + ","
        + addSysPrompt(-6L, "FIVE", AudioConstants.FIVE_WAV.getPath(), 580L) + ","
        + addSysPrompt(-7L, "SIX", AudioConstants.SIX_WAV.getPath(), 574L) + ","
        + addSysPrompt(-8L, "SEVEN", AudioConstants.SEVEN_WAV.getPath(), 560L) + ","
        + addSysPrompt(-9L, "EIGHT", AudioConstants.EIGHT_WAV.getPath(), 443L) + ","
        + addSysPrompt(-10L, "NINE", AudioConstants.NINE_WAV.getPath(), 640L) + ","
        + addSysPrompt(-11L, "Extension", AudioConstants.EXTENSION_WAV.getPath(), 900L)
        + ",(-12, 'PleaseHoldWhileITransferYourCall', '/five9inf/audio/sys/pleaseHoldWhileITransferYourCall.wav', 2340),"
        + addSysPrompt(-13L, "IsNotAvailable", AudioConstants.IS_NOT_AVAILABLE_WAV.getPath(), 1160L) + ","
        + addSysPrompt(-14L, "PleaseLeaveAMessageAfterTheTone",
        AudioConstants.PLEASE_LEAVE_MESSAGE_AFTER_THE_TONE_WAV.getPath(), 2020L)
        + ",(-15, 'Or', '/five9inf/audio/sys/or.wav', 520)"
        + ", (-17, 'PleaseEnterTheExtensionOfThePartyYoudLikeToReach', '/five9inf/audio/sys/pleaseEnterTheExtensionOfThePartyYoudLikeToReach.wav', 3100)"
        + ","
        + "(-18, 'HoldForTheNextAvailableAgent', '/five9inf/audio/sys/holdForTheNextAvailableAgent.wav', 2253)"
        + ","
        + "(-20, 'IfYouWouldLikeToLiveAVoicemailPressPoundOtherwiseContinueToHold', '/five9inf/audio/sys/pressPound4VM.wav', 6834)"
        + ","
        + "(-21, 'ThankYouForCallingPleaseHoldForNextAvailAgent', '/five9inf/audio/sys/pleaseHold4NextAvailAgent.wav', 3856)"
        + ","
        + "(-22, 'OurRepresentativesAreBusyServicingOtherCustomers', '/five9inf/audio/sys/ourRepresentativesAreBusy.wav', 8478)"
        + ","
        + "(-23, 'PleaseHaveYourAccountNumberReady', '/five9inf/audio/sys/pleaseHaveYourAccountNumberReady.wav', 2112)"
        + ","
        + "(-24, 'WeAreCurrentlyExperiencingTechnicalDifficultiesAccessingAccountInfo', '/five9inf/audio/sys/technicalDifficulties.wav', 20468)"
        + ","
        + "(-25, 'YourCallIsImportantToUs', '/five9inf/audio/sys/yourCallIsImportantToUs.wav', 2273)"
        + ","
        + addSysPrompt(-26L, "QC1YourPhoneNumberIs", AudioConstants.CALLBACK_MENU_INTRO_WAV.getPath(), 1805L)
        + ","
        + addSysPrompt(-27L, "QC2PressOneIfCorrect", AudioConstants.CALLBACK_MENU_CODA_WAV.getPath(), 8320L)
        + ","
        + addSysPrompt(-28L, "QC3PleaseEnterYourPhoneNumber", AudioConstants.CALLBACK_INPUT_WAV.getPath(), 4676L)
        + ","
        + addSysPrompt(-29L, "QC4YouWillBeCalled", AudioConstants.CALLBACK_CONFIRMATION_WAV.getPath(), 4481L)
        + ","
        + addSysPrompt(-30L, "QC3PleaseEnterYourPhoneNumberUK",
        AudioConstants.CALLBACK_INPUT_E164_WAV.getPath(), 7028L)
        + ","
        + addSysPrompt(-31L, "EWTLessThan2Min",
        AudioConstants.EWT_LESS_THEN_2_MIN_WAV.getPath(), 3410L) + ","
        + addSysPrompt(-32L, "EWTMoreThan2Min",
        AudioConstants.EWT_MORE_THEN_2_MIN_WAV.getPath(), 6826L) + ","
        + addSysPrompt(-33L, "EWTMoreThan3Min",
        AudioConstants.EWT_MORE_THEN_3_MIN_WAV.getPath(), 6568L) + ","
        + addSysPrompt(-34L, "EWTMoreThan5Min",
        AudioConstants.EWT_MORE_THEN_5_MIN_WAV.getPath(), 6725L) + ","
        + addSysPrompt(-35L, "EWTMoreThan10Min",
        AudioConstants.EWT_MORE_THEN_10_MIN_WAV.getPath(), 6666L) + ", "
        + addSysPrompt(-36L, "QC5PleaseClearlySayYourName",
        AudioConstants.CALLBACK_RECORDING_CALLER_NAME_WAV.getPath(), 2408L) // Please Clearly Say Your Name
        + " ON DUPLICATE KEY UPDATE name = VALUES(name), filename = VALUES(filename), duration=VALUES(duration)";

    static {
        // Runs once when the class loads, before any instance exists. The version line is logged
        // at error level so it shows even when lower levels are filtered; the build label here is
        // the literal, not the buildTime field.
        log.error(vccVersionId + " {" + "20211209_0946" + "}");

        String dataSourceName = DataSources.MAIN_DB_RO_POOL_NAME;
        try {
            // The replication status is logged only when the property is true, which is its
            // default, and when the two getAppDS calls return different data source objects.
            if (PropUtil.getSystemPropertyBoolean("five9.db.showReplicationStatus", true)) {
                if(DBCon.getAppDS(false) != DBCon.getAppDS(true)) {
                    ReplicationUtils.logDataSourceStatus(dataSourceName, log);
                }
            }
        }
        catch (Throwable t) {
            // catch any Throwable, not just exceptions
            log.error("Cannot get " + dataSourceName + " replication status", t);
            // Catching Throwable keeps a failure of this check from escaping the initializer,
            // where it would stop the class from loading; the pool is reported as stopped instead.
            log.error(dataSourceName + ": replication status: STOPPED");
        }
    }

    /**
     * Returns a new array on each call, so a caller may change its copy without affecting later
     * calls.
     */
    private static String[] getR12ReportsForUpdating() {
        return new String[]{"Agent_Chat_Time.report59",
            "Agent_Chat_Time_Percent.report59",
            "Agent_Email_Time.report59",
            "Agent_Email_Time_Percent.report59",
            "Agent_Chat_Log.report59",
            "Agent_Email_Log.report59",
            "Agent_Digital_Channel_Productivity_Exceptions.report59",
            "Agent_Digital_Channel_Productivity_Exceptions_by_Percentage.report59",
            "Agent_Digital_Channel_Productivity_by_Campaign.report59",
            "Agent_Productivity_by_Email_Interaction.report59",
            "Agent_Text_Interaction_Time.report59",
            "Campaign_Activity_on_Text_Interactions.report59",
            "Digital_Channel_Campaign_Dispositions_Summary.report59",
            "Digital_Channel_Disposition_Summary.report59",
            "Digital_Channel_Disposition_Summary_Percent.report59",
            "Digital_Channel_Log.report59",
            "Digital_Interaction_Log.report59",
            "Email_Auto-Replies_by_Campaign.report59",
            "Digital_Channel_Average_Handle_Time_Summary.report59",
            "Digital_Channel_Agent_State_Details.report59",
            "Digital_Channel_Agent_State_Summary_by_State.report59",
            "Skill_Activity_on_Text_Interactions.report59",
            "Agent_AHT_SLA.report59",
            "Agent_Achievement_Report.report59",
            "Agent_Max_Handle_Time.report59",
            "Average_Handle_Time_Summary.report59",
            "Group_Max_Handle_Time.report59",
            "Group_SLA.report59",
            "Hourly_Handle_Times_Summary.report59",
            "Hourly_Interaction_Times_Summary.report59",
            "Preview_Chat_Activity.report59",
            "Preview_Chat_Activity_Summary.report59",
            "Volume_Report.report59",
            "Workload_Summary_by_Campaign.report59",
            "Workload_Summary_by_Skill.report59"
        };
    }

    /**
     * Same contract as getR12ReportsForUpdating, a fresh array per call. The trailing comma after
     * the last element is allowed in Java array initializers.
     */
    private static String[] getR13ReportsForUpdating() {
        return new String[]{
            "Outbound_Call_Distribution_by_State.report59",
            "Outbound_Call_Distribution_by_Area_Code.report59",
            "Outbound_Call_Distribution_by_Country_and_Area_Code.report59",
            "Outbound_Call_Distribution_by_Country.report59",
            "Calls_By_Time_Of_Day.report59",
            "Call_Log.report59",
            "Inbound_Call_Distribution_by_State.report59",
            "Outbound_Call_Log.report59",
            "Inbound_Call_Distribution_by_Area_Code.report59",
            "Inbound_Call_Log.report59",
            "Inbound_Call_Distribution_by_Country.report59",
            "ACD_Queue_Quality_of_Service_Trend.report59",
            "ACD_Queue_Quality_of_Service_Percent.report59",
            "ACD_Queue_Quality_of_Service_Percent_Quarter_Hours_Details.report59",
            "ACD_Queue_Time_By_Queue,_Date.report59",
            "ACD_Queue_Time_Totals.report59",
            "ACD_Queue_Quality_of_Service_Details.report59",
            "ACD_Queue_Time_By_Date,_Queue.report59",
            "ACD_Queue_Time_By_Campaign,_Queue.report59",
            "ACD_Queue_Quality_of_Service_Goal_Results.report59",
            "ACD_Queue_Quality_of_Service_Percent_Details.report59",
            "ACD_Queue_Quality_of_Service.report59",
            "Outbound_Campaign_Dispositions_Trend.report59",
            "Outbound_Campaign_Abandon_Rate%_(Today).report59",
            "Autodial_Campaign_Dispositions_Summary.report59",
            "Inbound_Toll-Free_Cost.report59",
            "Outbound_Campaign_Costs.report59",
            "Outbound_Campaign_Dispositions_Summary.report59",
            "Inbound_Toll-Free_Cost_by_Area_Code.report59",
            "Inbound_Campaign_Dispositions_Summary.report59",
            "Interruptable_Preview_Campaign.report59",
            "Autodial_Campaign_Dispositions_Trend.report59",
            "Inbound_Campaign_Dispositions_Trend.report59",
            "Outbound_Campaign_Abandon_Rate%_(Last_30_days).report59",
            "List_Details.report59",
            "Agent_Chat_Log.report59",
            "Digital_Channel_Log.report59",
            "Digital_Channel_Agent_State_Details.report59",
            "Digital_Channel_Agent_State_Summary_by_State.report59",
        };
    }

    /**
     * Formats one VALUES tuple. name and path are inserted without escaping, so they must contain
     * no quote. Example: addSysPrompt(-1L, "ZERO", p, 580L) gives (-1, 'ZERO', 'p', '580'), with
     * the duration written as a quoted literal.
     */
    private static String addSysPrompt(long id, String name, String path, long duration) {
        return "("
            + id
            + ", '" + name + "', '" + path + "', '" + duration + "')";
    }

    /**
     * Collects the customer databases that have both a database name and a data-source name, then
     * updates each one's views from the cached main-database table layout. The latest update
     * version from this thread's manager is the stamp each database must reach. The replication
     * position and the read-write main data source are passed along for the retry path.
     */
    private void updateViews(Set<DBInfo> localDBInfos) throws Exception {
        long startTime = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            log.debug("Attempting update VIEWs");
        }

        List<DBInfo> dbs = new LinkedList<DBInfo>();
        for (DBInfo dbInfo : localDBInfos) {
            // skip domains without a fully filled dbInfo
            if (dbInfo.dbName == null || dbInfo.dsName == null || "".equals(dbInfo.dbName) || "".equals(dbInfo.dsName)) {
                continue;
            }

            dbs.add(dbInfo);
        }
        if (dbs.isEmpty()) {
            log.info("No CustomerDBs found for local domains. Skipping creation of views.");
            return;
        }

        log.info("List of CustomerDBs to create views: " + dbs);
        long maxMainUpdateVersion = getUpdateManager().getLatestUpdateVersion();
        // The cached pair holds the main database name and, for each static table name, a list of
        // strings that the view comparison uses. A null pair aborts with CreateException, while an
        // empty map skips all views.
        Pair<String, Map<String, List<String>>> pair = EJBUtils.cachedStaticTables.get();
        if (pair == null) {
            throw new CreateException("Exception while capturing info for creating VIEWs");
        }
        if (pair.second.isEmpty()) {
            log.info("Static tables are empty!");
            return;
        }

        String mainDB = pair.first;
        Map<String, List<String>> tables = pair.second;
        // Null when the main database has no replication position; the per-database method then
        // never waits for replication.
        ReplicationPos repPos = ReplUtil.getReplicationPos();
        DataSource mainDS = DBCon.getAppDS(true);
        if (log.isDebugEnabled()) {
            if (repPos != null) {
                log.debug("Main DB replication position is " + repPos);
            } else {
                log.debug("Main DB does *NOT* have replication position (probably binary logs are turned off)");
            }
        }
        for (DBInfo dbInfo : dbs) {
            updateViews(dbInfo, maxMainUpdateVersion, tables, repPos, mainDS, mainDB);
        }

        log.info("Views updating completed in " + (System.currentTimeMillis() - startTime) + " ms");
    }

	/**
	 * Per customer database: skip when views_version already matches the stamp, otherwise recreate
	 * only the views whose table layout differs from the main database and then write the stamp. A
	 * failing first attempt is retried after waiting for replication when the customer database
	 * uses a different data source. Every failure ends as CreateException.
	 */
	private static void updateViews(DBInfo dbInfo, long maxMainUpdateVersion, final Map<String, List<String>> tables,
			final ReplicationPos repPos, final DataSource mainDS, final String mainDB) throws CreateException {
		try {
			try (Connection conn = DBCon.getCustomerConnection(dbInfo) ) {
				if (DBPropertyUtils.checkViewsVersion(conn, "views_version", maxMainUpdateVersion, log)) {
					if (log.isDebugEnabled()) {
						log.debug("Maximum update versions equal to " + maxMainUpdateVersion + " for " + dbInfo);
					}
					return;
				} else {
					// A table counts as changed when the customer database lacks it or holds a
					// different list for it. Example: main has a:[x,y] and b:[z], the customer has
					// a:[x,y] and b:[w], so only b is recreated. Tables that exist only in the
					// customer database are ignored.
					Map<String, List<String>> thisDbTables = EJBUtils.getStaticTables(conn);
					Map<String, List<String>> changedDbTables = new HashMap<>();
					for (Map.Entry<String, List<String>> mainEntry: tables.entrySet()) {
						if (thisDbTables.containsKey(mainEntry.getKey())) {
							if (!thisDbTables.get(mainEntry.getKey()).equals(mainEntry.getValue())) {
								changedDbTables.put(mainEntry.getKey(), mainEntry.getValue());
							}
						} else {
							changedDbTables.put(mainEntry.getKey(), mainEntry.getValue());
						}
					}

					// Nothing differs, so only the stamp is written; the next run then returns at
					// the version check.
					if (changedDbTables.isEmpty()) {
						if (log.isDebugEnabled()) {
							log.debug("Views are already up to date for " + dbInfo);
						}
						DBPropertyUtils.setViewsVersion(conn, "views_version", maxMainUpdateVersion, log);
						return;
					}

					if (log.isDebugEnabled()) {
						log.debug("Going to recreate the following views: " + changedDbTables.keySet().toString());
					}

					// The first attempt doesn't wait for replication. A failure is logged and
					// handled below rather than thrown.
					boolean viewsCreated = false;
					try {
						EJBUtils.updateViews(mainDB, conn, changedDbTables);
						DBPropertyUtils.setViewsVersion(conn, "views_version", maxMainUpdateVersion, log);
						viewsCreated = true;
					} catch (Exception e) {
						log.warn("Updating of viewes w/o waiting of replication position is failed. Will try to wait for replication.", e);
					}

					// Waiting is attempted only when the first attempt failed, a replication
					// position is known and the customer database sits behind a data source other
					// than the main read-write one. If any of these is missing after a failure,
					// the method returns without stamping, so the next run compares again.
					if (!viewsCreated && repPos != null && dbInfo.dsName != null && mainDS != DBCon.getCustomerDS(dbInfo.dsName)) {
						if (log.isDebugEnabled())log.debug(dbInfo.toString()+" - trying to wait replication position " + repPos + "...");
						ReplicationWaitress rsl = ReplicationUtils.getMainToCustRepWaitress(dbInfo.dsName);
						int i = 0;
						// Up to 120 calls of waitForReplication(repPos, 30L). Each timeout counts
						// one attempt, and the inline note gives 60 minutes in total. Any other
						// exception from the wait leaves the loop and becomes CreateException.
						while (i < 120) {  // wait for max. 60 min
							try {
								rsl.waitForReplication(repPos, 30L);
								break;
							} catch (ReplicationTimeoutException e) {
								log.warn(dbInfo+" - timeout when waiting replication position "+repPos);
								++i;
							}
						}
						// i reaches 120 only when every wait timed out.
						if (i >= 120) {
							throw new Exception(dbInfo + " - replication position " + repPos + " was not reached during last 60 min");
						}
						if (log.isDebugEnabled())log.debug(dbInfo.toString()+" - replication position "+repPos+" has been successfully reached");
						// The retry isn't guarded, so a second failure propagates as
						// CreateException.
						EJBUtils.updateViews(mainDB, conn, changedDbTables);
						DBPropertyUtils.setViewsVersion(conn, "views_version", maxMainUpdateVersion, log);
					}
				}
			}
		} catch (Exception e) {
			log.error("Exception while creating VIEWs in " + dbInfo.dsName + '.' + dbInfo.dbName, e);
			// Only the message is carried into CreateException; the full cause is in the log line
			// above.
			throw new CreateException(e.getMessage());
		}
	}

	/**
	 * These close helpers tolerate null and are used in finally blocks where the resource may
	 * never have been opened.
	 */
	public static void closeResultSet(ResultSet rs) throws SQLException {
		if (rs != null) {
			rs.close();
		}
	}

	public static void closeStatement(Statement stmt) throws SQLException {
		if (stmt != null) {
			stmt.close();
		}
	}

	static void closeConnection(Connection conn) throws SQLException {
		if (conn != null) {
			conn.close();
		}
	}

	/**
	 * For every name that occurs more than once within one domain_fk, the first row read keeps its
	 * name and each later row gets the suffix _1, _2 and so on. Example: three rows named Leads in
	 * domain 7, read as ids 10, 11, 12, become Leads, Leads_1, Leads_2. The order is whatever the
	 * query returns, as it has no ORDER BY.
	 */
	static void renameDuplicatedListNames(Statement stmt) throws SQLException {
		if (log.isTraceEnabled()) log.trace("Attempting to rename duplicated list's names on pd_list table");
		ResultSet rs = null;
		Map<String, Integer> names = new HashMap<String, Integer>(); //name + domain_fk to min integer appendix
		ArrayList<String> sqlQueries = new ArrayList<String>(); // list of sql queries for update to run
		try {
			String sql = "SELECT pl.id as id, pl.name as name, CONCAT(pl.name, '_', pl.domain_fk) as name_domain_fk FROM " +
			"(SELECT name, domain_fk, count(id)" +
			" FROM pd_list group by name, domain_fk having count(id)>1) as nu, pd_list as pl WHERE" +
			" nu.name=pl.name and nu.domain_fk=pl.domain_fk";
			if (log.isDebugEnabled()) log.debug("going to execute " + sql);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String name_domain_fk = rs.getString("name_domain_fk");
				// name_domain_fk joins the name and the domain id, so equal names in different
				// domains are counted separately.
				if (names.containsKey(name_domain_fk)) { // already have read row with this name and domain_fk
					long id = rs.getLong("id");
					String name = rs.getString("name");
					// escape the name before it goes into the SQL literal
					String escapedName = name.replace("\\", "\\\\").replace("'", "''");
					Integer value = names.get(name_domain_fk);
					sqlQueries.add("UPDATE pd_list SET name='" + escapedName + "_" + value + "' WHERE id=" + id);
					names.put(name_domain_fk, value + 1);
				} else { // this is first row with this name and domain_fk
					names.put(name_domain_fk, 1);
				}
			}
			rs.close();
		} finally {
			SqlUtil.close(rs);
		}
		// The renames run only after the result set is closed, because they reuse the same
		// Statement and executing on it would close an open result set. One failing update stops
		// the remaining renames; the error is logged, not thrown.
		if (sqlQueries.size() > 0) {
			try {
				for (String query : sqlQueries) { // rename duplicated names
					if (log.isDebugEnabled()) log.debug("going to execute " + query);
					stmt.executeUpdate(query);
				}
			} catch (Exception e) {
				log.error("Exception while renaming list", e);
			}
		}
	}

	@PreDestroy
	private void stopService() {
	}

    /**
     * Returns the id from the first row named roleName; with no such row it throws rather than
     * returning a placeholder id. The statement and result set are closed in all cases.
     */
    public static long getRoleIdByName(String roleName, Connection conn) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT id FROM role WHERE name = ?");
            stmt.setString(1, roleName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                throw new Exception(String.format("There is no '%1$s' role in 'role' table!", roleName));
            }
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
        }
    }

	/**
	 * Inserts CompanyConstants.DEFAULT_COMPANY_PROPERTIES for company 0 with fixed ids counting
	 * from 1, after calling the CompanyProperty id factory 10000 times and discarding the ids it
	 * returns. INSERT IGNORE leaves rows whose key already exists unchanged.
	 */
	public static class InitDefaultCompanyPropertiesUpdater extends MainDBUpdater {

		@Override
        public void run() throws SQLException {
			try {
				// get id for CompanyProperty table
				for (int i = 0; i < 10000L; i++) {
					idFactory.getIdFor("CompanyProperty");
				}
				try (PreparedStatement stmt = mainConn.prepareStatement(
						"INSERT IGNORE INTO company_property (id, name, value, company_fk) VALUES (?, ?, ?, ?)"))
	            {
	                long companyPropertyId = 0;
					for (Map.Entry<String, String> property: CompanyConstants.DEFAULT_COMPANY_PROPERTIES.entrySet()) {
	                    // The id is incremented before the check, so 9999 properties fit (ids 1 to
	                    // 9999), and the 10000th raises SQLException before it is inserted.
	                    companyPropertyId++;
	                    if (companyPropertyId >= 10000L) {
	                        throw new SQLException("too many properties for default company: " + companyPropertyId);
	                    }
	                    stmt.setLong(1, companyPropertyId);
	                    stmt.setString(2, property.getKey());
						stmt.setString(3, property.getValue());
						stmt.setLong(4, 0);
						stmt.execute();
					}
	            }
            } catch (SQLException e) {
				log.error("Error while modifying company_property table:", e);
				throw e;
			}
		}
	}

    /**
     * Fills a one-column table with the multiples of interval from 0 up to maxInterval. Example:
     * interval 15 and maxInterval 60 give rows 0, 15, 30, 45, 60. interval must be positive, since
     * with 0 the loop never advances; REPLACE makes reruns harmless.
     */
    public static class TimeIntervalTableUpdater extends MainDBUpdater {

        String tableName;
        long interval;
        long maxInterval;

        public TimeIntervalTableUpdater(String tableName, long interval, long maxInterval) {
            this.tableName = tableName;
            this.interval = interval;
            this.maxInterval = maxInterval;
        }

        @Override
        public void run() throws SQLException {
            try{
                log.info("Going to add " + tableName + " table");
                mainStmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + tableName + " (n bigint not null primary key)");
                StringBuilder sql1 = new StringBuilder("REPLACE INTO " + tableName + " (n) VALUES ");
                for (long n = 0; n <= maxInterval; n += interval) {
                    // The first value is always 0, so testing n != 0 puts a comma before every
                    // later tuple only.
                    if (n != 0) {
                        sql1.append(",");
                    }
                    sql1.append("( ");
                    sql1.append(n);
                    sql1.append(" )");
                }
                mainStmt.executeUpdate(sql1.toString());
            } catch (SQLException e) {
                log.error("Error while creating time interval table " + tableName, e);
                throw e;
            }
        }
    }
    
  /**
   * Makes sure that every entry of ReasonCodes.READONLY_VALUES, plus the No Reason code 0, exists
   * as a global row with domain_fk NULL, inserting only the missing ids. ON DUPLICATE KEY UPDATE
   * refreshes the name and type and clears domain_fk for any id that collides with an existing
   * row.
   */
  public static class DefaultSystemReasonCodesUpdater extends CustomerDBUpdater {
	  
    public void run() throws Exception {
      ResultSet rs = null;
	    if (log.isDebugEnabled())log.debug("Attempting createDefaultSystemReasonCodes");
      try{
          HashMap<Long, Boolean> reasonMap = new HashMap<Long, Boolean>();
          rs = mainStmt.executeQuery("SELECT id FROM reason_code WHERE domain_fk is null");
		  while(rs.next()) {
	        long id = rs.getLong(1);
	        // Id 0 is never stored in the map, so the No Reason row is always part of the
	        // statement and refreshed on every run.
	        if (id != 0L) {
	        	reasonMap.put(id, true);
	        }
		  }
		  // Closed and set to null here, so the finally block's close receives null instead of
		  // closing it a second time.
		  SqlUtil.close(rs);
		  rs = null;

          StringBuilder sql = new StringBuilder();
          for (ReasonCodeLightValue item : ReasonCodes.READONLY_VALUES) {
              if (reasonMap.get(item.getId())==null) {
                  if (sql.length()==0) {
                      sql.append("insert into reason_code ( `id`, `name`, `type`, `enabled`, `domain_fk` ) values ");
                  } else {
                      sql.append(", ");
                  }
                  // Names are written into the SQL without escaping, so they must not contain
                  // quotes.
                  sql.append("("+item.getId()+", '"+item.getName()+"', "+item.getType().getDbValue()+", 1, NULL) ");
              }
          }
          if (reasonMap.get(new Long(0))==null) {
              if (sql.length()==0) {
                  sql.append("insert into reason_code ( `id`, `name`, `type`, `enabled`, `domain_fk` ) values ");
              } else {
                  sql.append(", ");
              }
              sql.append("(0, 'No Reason', 0, 1, NULL) ");
          }
          if (sql.length()!=0) {
              sql.append(" on duplicate key update  "+
                      " `name` = values(`name`), `type` = values(`type`), `domain_fk`=NULL");

              if (log.isDebugEnabled()) {
                  log.debug("going to execute SQL statement: " + sql.toString());
              }

              mainStmt.executeUpdate(sql.toString());
          } else {
              if (log.isDebugEnabled()) log.debug("all system reason codes already exist in DB");
          }
      } catch (Exception e){
          log.error("Error while adding system reason codes:", e);
          throw e;
      } finally {
        SqlUtil.close(rs);
      }
    }
  }

    /**
     * Adds fixed codec profile rows with ids 11 to 22. INSERT IGNORE keeps any existing row with
     * those ids unchanged, so edits made to them survive reruns.
     */
    static class InsertListOfSecureCodecProfilesUpdater extends MainDBUpdater {
        public void run() throws SQLException {
            try {
                log.debug("Inserting list of secure codec profiles...");
                StringBuilder  q = new StringBuilder(1024);
                q.append("INSERT IGNORE INTO codec_profile (id,name,flags,codecs,ptime,rfc2833_ptype) VALUES ");
                q.append("(11,'Secure Default(G723,G729,G711u,G711u,ptime=20ms,ss=1)',2,'g723,g729,g711u,g711a',20,101),");
                q.append("(12,'Secure Default(G723,G729,G711u,G711u,ptime=20ms,ss=0)',3,'g723,g729,g711u,g711a',20,101),");
                q.append("(13,'Secure Low Bandwidth (G723,G729,ptime=30ms,ss=1)',2,'g723,g729',30,101),");
                q.append("(14,'Secure Low Bandwidth (G723,G729,ptime=20ms,ss=1)',2,'g723,g729',20,101),");
                q.append("(15,'Secure Low Bandwidth (G723,G729,ptime=30ms,ss=0)',3,'g723,g729',30,101),");
                q.append("(16,'Secure Low Bandwidth (G723,G729,ptime=20ms,ss=0)',3,'g723,g729',20,101),");
                q.append("(17,'Secure High Bandwidth (G711u,G711a,ptime=20ms,ss=0)',3,'g711u,g711a',20,101),");
                q.append("(18,'Secure High Bandwidth (G711u,G711a,ptime=40ms,ss=0)',3,'g711u,g711a',40,101),");
                q.append("(19,'Secure GSM Codec (GSM,ptime=40ms,ss=1)',2,'gsm',40,101),");
                q.append("(20,'Secure GSM Codec (GSM,ptime=20ms,ss=1)',2,'gsm',20,101),");
                q.append("(21,'Secure GSM Codec (GSM,ptime=40ms,ss=0)',3,'gsm',40,101),");
                q.append("(22,'Secure GSM Codec (GSM,ptime=20ms,ss=0)',3,'gsm',20,101)");
                mainStmt.executeUpdate(q.toString());
            } catch (SQLException e) {
                log.error("Exception when inserting list of secure codec profiles", e);
                throw e;
            }
        }
    }

    /**
     * Needs only the customer database; the constructor's false, true follows the order that
     * BaseCampaignStateUpdater names needMainDb and needCustomerDb. It collects the distinct
     * crm_restrictions types tied to restrictions of type 4 or 5 and rewrites crm_criteria_xml in
     * this domain's dial and user profiles with SetContactFieldMigrator.
     */
    static class CrmCriteriaXMLUpdater2 extends LocalDomainUpdater {
        public CrmCriteriaXMLUpdater2() {
            super(false, true);
        }
        public void run() throws Exception {
            java.sql.ResultSet rs =
                    customerStmt.executeQuery("SELECT DISTINCT type FROM crm_restrictions WHERE crm_field_restriction_fk IN (SELECT id FROM crm_field_restriction WHERE restriction_type IN (4,5))");
            Collection<Long> setFieldIds = new ArrayList<Long>();
            try {
                while(rs.next()) {
                    setFieldIds.add(rs.getLong(1));
                }
            } finally {
                SqlUtil.close(rs);
            }
            // With no such field types, the migrator would have nothing to change.
            if (setFieldIds.isEmpty()) {
                return;
            }

            SetContactFieldMigrator migrator = new SetContactFieldMigrator(setFieldIds);
            PreparedStatement stmtUpdate = null;
            String [] tables = new String[] {"dial_profile", "user_profile"};
            for (String table : tables) {
                String sql = String.format("UPDATE %s SET crm_criteria_xml=? WHERE id=? AND domain_fk=%d", table, domain.domainId);
                // A fresh update statement is prepared for each table and closed in that
                // iteration's finally, together with the result set.
                stmtUpdate = customerConn.prepareStatement(sql);
                sql = String.format("SELECT id, crm_criteria_xml FROM %s WHERE crm_criteria_xml is not null AND domain_fk=%d", table, domain.domainId);

                rs = customerStmt.executeQuery(sql);
                try {
                    while (rs.next()) {
                        long id = rs.getLong(1);
                        String sourceXml = rs.getString(2);
                        stmtUpdate.setLong(2, id);

                        String transformed = null;
                        try {
                            transformed = migrator.transform(sourceXml);
                        } catch (JAXBException e) {
                            log.error("Error while unmarshall crm_criteria_xml:\n" + sourceXml, e);
                            continue;
                        }
                        // A row whose transform failed is skipped above and keeps its stored value.
                        if (!sourceXml.equals(transformed)) {
                            stmtUpdate.setString(1, transformed);
                            stmtUpdate.executeUpdate();
                        }
                    }
                } catch (SQLException e) {
                    log.error("Error while modifying table: " + table, e);
                    throw e;
                } finally {
                    SqlUtil.close(stmtUpdate);
                    SqlUtil.close(rs);
                }
            }
        }
    }

    /**
     * Mirrors an enum into a table of ordinal and name rows, using its own DBCon connection.
     * Missing names are inserted with their ordinal; existing ones must carry the same ordinal and
     * appear once, or an exception stops the run. Example: for enum A, B with the table holding A
     * as 0, (1, B) is inserted; A stored as 5 throws.
     */
    public static <T extends Enum<T>> void updateEnumMapping(Class<T> enumClass, String tableName) throws Exception {
        // Guards raw calls, where the generic bound isn't checked.
        if (!enumClass.isEnum()) {
            log.error("Non enum class is passed to updateEnumMapping:" + enumClass.getCanonicalName());
            throw new IllegalArgumentException(enumClass.getCanonicalName() + " is not an Enum");
        }
        if (log.isDebugEnabled()) log.debug("Attempting to update " + tableName);
        Connection conn = null;
        PreparedStatement stmtUpdate = null;
        PreparedStatement stmtSelect = null;
        try {
            conn = DBCon.getAppConnection(true);
            stmtSelect = conn.prepareStatement("SELECT ordinal FROM " + tableName + " WHERE name=?");
            stmtUpdate = conn.prepareStatement("INSERT INTO " + tableName + "(ordinal, name) VALUES(?,?)");
            for (T e : enumClass.getEnumConstants()) {
                stmtSelect.setString(1, e.name());
                ResultSet res = stmtSelect.executeQuery();
                if (!res.next()) {
                    stmtUpdate.setInt(1, e.ordinal());
                    stmtUpdate.setString(2, e.name());
                    log.info("Going to modify table " + tableName + " : " + e);
                    stmtUpdate.executeUpdate();
                } else {
                    if (res.getLong(1) != e.ordinal())
                        throw new Exception("HAOperationType DB mapping is not consistent: " + e.name() + " DB id is " + res.getLong(1)
                                            + " while ordinal is " + e.ordinal());
                    if (res.next())
                        throw new Exception("HAOperationType DB mapping is not consistent: " + e.name() + " is mapped more than once");
                }
            }
        } catch (Exception e) {
            log.error("Error while modifying table " + tableName, e);
            throw e;
        } finally {
            closeStatement(stmtSelect);
            closeStatement(stmtUpdate);
            closeConnection(conn);
        }
    }

    /**
     * Rebuilds pd_disposition_user for the partition from each disposition's notify_map blob.
     * Existing links are deleted first, then each serialized map is read and every user id under
     * the key imNotify becomes a link row. Skipped for new domains.
     */
    static class DispositionUserTableUpdater extends LocalDomainUpdater {

        public DispositionUserTableUpdater() {
            super(false, true);
            skipForNewDomain();
        }

        public void run() throws SQLException {
            customerStmt.execute("delete from cd using pd_disposition_user as cd inner join pd_disposition as c on cd.disposition_fk=c.id and c.partition_fk=" + domain.partitionId);
            String selectSql = "SELECT id, notify_map FROM pd_disposition WHERE notify_map IS NOT NULL AND partition_fk=" + domain.partitionId;
            String insertSql = "INSERT INTO `pd_disposition_user` (`disposition_fk`, `user_fk`) VALUES (%1$d, %2$d)";
            // A separate statement for the inserts keeps customerStmt's result set open while rows
            // are added.
            Statement insertStmt = customerConn.createStatement();
            ResultSet rs = null;
            try {
                rs = customerStmt.executeQuery(selectSql);
                while (rs.next()) {
                    Long dispositionId = rs.getLong(1);
                    Blob obj = rs.getBlob(2);
                    try {
                        // The whole blob is read into memory; its length is cast to int for
                        // getBytes.
                        ByteArrayInputStream bais = new ByteArrayInputStream(obj.getBytes(1l, (int) obj.length()));
                        MarshalledValue mv;
                        // notify_map holds a MarshalledValue wrapping a HashMap of Long lists,
                        // which mv.get() unwraps.
                        try (MarshalledValueInputStream mvis = new MarshalledValueInputStream(bais)) {
                            mv = (MarshalledValue) mvis.readObject();
                        }
                        @SuppressWarnings("unchecked")
                        HashMap<String, List<Long>> map = (HashMap<String, List<Long>>) mv.get();
                        if (map != null) {
                            List<Long> list = map.get("imNotify");
                            if (list != null) {
                                for (Long o : list) {
                                    try {
                                        // A failing insert is logged and the remaining ids are
                                        // still processed; a failure reading a blob skips only
                                        // that disposition.
                                        insertStmt.executeUpdate(String.format(insertSql, dispositionId, o));
                                    } catch (SQLException e) {
                                        log.error("Failed to insert relation item (disposition_fk, user_fk) values (" + dispositionId + "," + o + ")", e);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.info("Could not update users list for disposition " + dispositionId, e);
                    }
                }
            } finally {
                SqlUtil.close(rs);
                SqlUtil.close(insertStmt);
            }
        }
    }

    /**
     * Creates the CDR tables for the domain's account and also runs for new domains.
     */
    static class CDRCreateTablesUpdater extends LocalDomainUpdater {

        public CDRCreateTablesUpdater() {
            super(false, true);
            runForNewDomain();
        }

        @Override
        public void run() throws SQLException {
            CDRDBWritingManager.createTables(customerStmt, domain.accountId, log);
        }
    }

    /**
     * Creates the segment event table and then brings its contents up to date with the SQL that
     * SegmentEvent supplies, in that order.
     */
    static class CDRSegmentEventsUpdater extends MainDBUpdater {

        public CDRSegmentEventsUpdater() {
            super("cdr_event_type");
        }

        @Override
        public void run() throws Exception {
            mainStmt.executeUpdate(SegmentEvent.getCreateTableSQL());
            mainStmt.executeUpdate(SegmentEvent.getTableUpdateSQL());
        }
    }

    /**
     * Runs three steps in order. The first fills the main-database lookup tables for call and
     * participant types, carriers and carrier groups. The second handles the segment event table.
     * The third creates the account's CDR tables in the customer database. INSERT IGNORE keeps
     * existing carrier rows 0 to 3 and the default group 0 unchanged.
     */
    static class CDRTablesUpdater extends CompositeUpdater {

        public CDRTablesUpdater() {
            add(new MainDBUpdater("cdr_call_type") {
                @Override
                public void run() throws SQLException {
                    mainStmt.executeUpdate(CallType.getCreateTableSQL());
                    mainStmt.executeUpdate(CallType.getTableUpdateSQL());
                    mainStmt.executeUpdate(ParticipantType.getCreateTableSQL());
                    mainStmt.executeUpdate(ParticipantType.getTableUpdateSQL());
                    mainStmt.executeUpdate("CREATE TABLE IF NOT EXISTS carrier (" +
                            "id smallint unsigned not null," +
                            " name varchar(32) binary not null," +
                            " primary key (`id`)," +
                            " unique index `name_index` (`name`)" +
                            ") engine = innodb");

                    mainStmt.executeUpdate("insert ignore into carrier (`id`, `name`) values" +
                            " (0, '[default]')," +
                            " (1, 'XL')," +
                            " (2, 'NOVATEL')," +
                            " (3, 'QWEST')");

                    mainStmt.executeUpdate("create table if not exists `carrier_groups` (" +
                            "`id` smallint unsigned not null," +
                            " `name` varchar(32) binary not null," +
                            " `carrier_fk` smallint unsigned null," +
                            " primary key (`id`)," +
                            " unique index `name_index` (`name`)" +
                            ") engine = innodb");

                    mainStmt.executeUpdate("insert ignore into carrier_groups (`id`, `name`, `carrier_fk`) values" +
                            " (0, '[default]', 0)");
                }
            });
            add(new CDRSegmentEventsUpdater());
            add(new LocalDomainUpdater(false, true) {
                @Override
                public void run() throws SQLException {
                    CDRDBWritingManager.createTables(customerStmt, domain.accountId, log);
                }
            });
        }
    }

    /**
     * Without a kind it creates all CDR tables and runs for new domains; with a kind it creates
     * just that one table and is skipped for new domains.
     */
    static class CDRTablesCreationUpdater extends LocalDomainUpdater {

        private ValueKind kind = null;

        public CDRTablesCreationUpdater() {
            super(false, true);
            runForNewDomain();
        }

        public CDRTablesCreationUpdater(ValueKind kind) {
            super(false, true);
            skipForNewDomain();
            this.kind = kind;
        }

        @Override
        public void run() throws SQLException {
            if (kind == null) {
                CDRDBWritingManager.createTables(customerStmt, domain.accountId, log);
            } else {
                CDRDBWritingManager.createTable(kind, customerStmt, domain.accountId, log);
            }
        }

    }

    /**
     * Creates cdr_media_type and inserts one row per MediaType.getItemsForDB entry, with escaped
     * display names. INSERT IGNORE keeps rows whose id already exists, so a changed display name
     * doesn't replace the stored one.
     */
    static class CDRMediaTypeUpdater extends LocalDomainUpdater {


        public CDRMediaTypeUpdater() {
            super(false, true);
            runForNewDomain();
        }

        @Override
        public void run() throws Exception {
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS cdr_media_type (" +
                    "id tinyint NOT NULL PRIMARY KEY, " +
                    "name varchar(64) NOT NULL)");

            StringBuilder buf = new StringBuilder();
            buf.append("INSERT IGNORE INTO cdr_media_type (id, name) VALUES ");
            // The first flag puts commas between tuples. The statement needs at least one item,
            // since with none the VALUES list is empty.
            boolean first = true;
            for (MediaType item : MediaType.getItemsForDB()) {
                if (!first) {
                    buf.append(", ");
                } else
                    first = false;
                buf.append("(");
                buf.append(item.getId());
                buf.append(",'");
                buf.append(SqlUtil.escapeSQL(item.getDisplayName()));
                buf.append("')");
            }
            customerStmt.executeUpdate(buf.toString());

        }
    }

    /**
     * Creates dial_result and inserts every DialResult through one prepared statement; existing
     * ids keep their stored names because of INSERT IGNORE.
     */
    static class DialResultUpdater extends LocalDomainUpdater {

        public DialResultUpdater() {
            super(false, true);
            runForNewDomain();
        }

        @Override
        public void run() throws SQLException {
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS dial_result (" +
                    "id bigint(20) NOT NULL PRIMARY KEY, " +
                    "name varchar(255) NOT NULL)");

            try (PreparedStatement stmt = customerConn.prepareStatement("INSERT IGNORE INTO dial_result (id, name) values (?, ?)")) {
                for (DialResult item : DialResult.values()) {
                    stmt.setLong(1, item.getId());
                    stmt.setString(2, item.getName());
                    stmt.executeUpdate();
                }
            }
        }
    }

    /**
     * Maintains the multichannel lookup tables and the account's multichannel data table. The
     * no-argument form does everything, including the Twitter and Facebook id fix. The two-flag
     * form can turn that fix off or limit the run to the interaction_type table.
     */
    static class MultiChannelDataUpdater extends LocalDomainUpdater {
        boolean updateTwitterFacebook = true;
        boolean updateInteractionTypeOnly = false;

        public MultiChannelDataUpdater() {
            super(false, true);
            runForNewDomain();
        }

        public MultiChannelDataUpdater(boolean updateTwitterFacebook, boolean updateInteractionTypeOnly) {
            this();
            this.updateTwitterFacebook = updateTwitterFacebook;
            this.updateInteractionTypeOnly = updateInteractionTypeOnly;

        }

        @Override
        public void run() throws Exception {
            // Interaction-type-only mode skips creating the data table, so the id fix it may run
            // relies on that table already existing.
            if (updateInteractionTypeOnly) {
                updateInteractionType();
                return;
            }
            createMultiChannelDataTable();
            updateInteractionType();
            updateWorkItemStatus();
            updateOutreachInd();
        }

        /**
         * InteractionType and MediaSubtype values share the interaction_type table, so their ids
         * must not overlap: with INSERT IGNORE the first tuple for an id wins and the other is
         * dropped silently.
         */
        private void updateInteractionType() throws SQLException {
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS " +
                    "`interaction_type` (" +
                    "`id` int(10) NOT NULL PRIMARY KEY, " +
                    "`name` varchar(45) NOT NULL)");

            if (updateTwitterFacebook) {
                updateTwitterFacebook();
            }

            StringBuilder buf = new StringBuilder();
            buf.append("INSERT IGNORE INTO interaction_type (id, name) VALUES ");
            boolean first = true;
            for (InteractionType item : InteractionType.values()) {
                if (!first) {
                    buf.append(", ");
                } else
                    first = false;
                buf.append("(");
                buf.append(item.getId());
                buf.append(",'");
                buf.append(SqlUtil.escapeSQL(item.getDisplayName()));
                buf.append("')");
            }
            for (MediaSubtype item : MediaSubtype.values()) {
                if (!first) {
                    buf.append(", ");
                } else {
                    first = false;
                }
                buf.append("(");
                buf.append(item.getId());
                buf.append(",'");
                buf.append(SqlUtil.escapeSQL(item.getDisplayName()));
                buf.append("')");
            }

            customerStmt.executeUpdate(buf.toString());
        }

        /**
         * Rows 1 and 2 may hold the older names Twitter and Facebook in any case. When they do,
         * data rows pointing at 1 or 2 are moved to the current InteractionType ids and the old
         * row is deleted. Example: if row 1 is named twitter, every interaction_type_fk of 1
         * becomes InteractionType.TWITTER's id, then row 1 is removed.
         */
        private void updateTwitterFacebook() throws SQLException {
            String[] oldval = {"Twitter", "Facebook"};
            InteractionType[] newval = {InteractionType.TWITTER, InteractionType.FACEBOOK};
            for (int i = 0; i <= 1; i++) {
                String cName = null;
                boolean needFix = false;
                try (ResultSet rs = customerStmt.executeQuery(String.format("select name from interaction_type " +
                        "where id=%1$d", i + 1))) {
                    if (rs.next()) {
                        cName = rs.getString(1);
                        if (cName.equalsIgnoreCase(oldval[i])) {
                            needFix = true;
                        }
                    }
                } catch (Exception e) {
                    log.error("Error while getting interaction_type", e);
                }
                if (needFix) {
                    customerStmt.executeUpdate(String.format(
                            "update account_%1$d_multi_channel_data set interaction_type_fk=%2$d where interaction_type_fk=%3$d", domain.accountId, newval[i].getId(), i + 1));
                    customerStmt.executeUpdate(String.format(
                            "delete from interaction_type where id=%1$d", i + 1));
                }

            }
        }

        /**
         * Same pattern as the interaction types: create the table if absent, then INSERT IGNORE
         * one row per WorkItemStatus.ALL entry.
         */
        private void updateWorkItemStatus() throws SQLException {
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS " +
                    "`work_item_status` (" +
                    "`id` int(10) NOT NULL PRIMARY KEY, " +
                    "`name` varchar(45) NOT NULL)");
            StringBuilder buf = new StringBuilder();
            buf.append("INSERT IGNORE INTO work_item_status (id, name) VALUES ");
            boolean first = true;
            for (WorkItemStatus item : WorkItemStatus.ALL) {
                if (!first) {
                    buf.append(", ");
                } else
                    first = false;
                buf.append("(");
                buf.append(item.getId());
                buf.append(",'");
                buf.append(SqlUtil.escapeSQL(item.getDisplayName()));
                buf.append("')");
            }

            customerStmt.executeUpdate(buf.toString());
        }

        /**
         * Same create-then-INSERT IGNORE pattern for OutReachInd.ALL; an existing id keeps its
         * stored name.
         */
        private void updateOutreachInd() throws SQLException {
            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS " +
                    "`outreach_ind` (" +
                    "`id` int(10) NOT NULL PRIMARY KEY, " +
                    "`name` varchar(45) NOT NULL)");
            StringBuilder buf = new StringBuilder();
            buf.append("INSERT IGNORE INTO outreach_ind (id, name) VALUES ");
            boolean first = true;
            for (OutReachInd item : OutReachInd.ALL) {
                if (!first) {
                    buf.append(", ");
                } else
                    first = false;
                buf.append("(");
                buf.append(item.getId());
                buf.append(",'");
                buf.append(SqlUtil.escapeSQL(item.getDisplayName()));
                buf.append("')");
            }

            customerStmt.executeUpdate(buf.toString());
        }

        /**
         * Per-account table keyed by session_guid, with an index on session_end_time. IF NOT
         * EXISTS leaves an existing table's layout as it is, so column changes need their own
         * update.
         */
        private void createMultiChannelDataTable() throws SQLException {

            customerStmt.executeUpdate("CREATE TABLE IF NOT EXISTS " +
                    " `account_" + domain.accountId + "_multi_channel_data` (" +
                    "`user_fk` bigint(20) NOT NULL, " +
                    "`user_group_fk` bigint(20), " +
                    "`campaign_fk` bigint(20), " +
                    "`parent_session_guid` varchar(45), " +
                    "`session_guid` varchar(45) NOT NULL PRIMARY KEY, " +
                    "`session_start_time` bigint(20) NOT NULL, " +
                    "`session_end_time` bigint(20) NOT NULL, " +
                    "`media_type_fk` tinyint(4), " +
                    "`disposition_fk` bigint(20), " +
                    "`work_item_status_fk` int(10), " +
                    "`handle_time` bigint(20) NOT NULL default '0', " +
                    "`progress_time` bigint(20) NOT NULL default '0', " +
                    "`resolution_time` bigint(20) NOT NULL default '0', " +
                    "`queue_time` bigint(20) NOT NULL default '0', " +
                    "`fcr_time` bigint(20) NOT NULL default '0', " +
                    "`interaction_type_fk` int(10), " +
                    "`outreach_ind_fk` int(10), " +
                    "`customer_id` varchar(45), " +
                    "KEY `session_end_time_index` (`session_end_time`))");
        }
    }

    /**
     * Applies a flag mask to the extents rows of the domain's account through the main-database
     * statement. When set is true the mask is ORed in, when false it is cleared with AND NOT. The
     * conditional form always sets, and only touches rows whose flags share at least one bit with
     * the condition mask.
     */
    static class ExtentsFlagsUpdater extends LocalDomainUpdater {
        private final long flags;
        private final long condition;
        private final boolean set;


        public ExtentsFlagsUpdater(int[] bits, int[] conditionalBits) {
            this.flags = FlagsUtil.setFlags(0, true, bits);
            this.condition = FlagsUtil.setFlags(0, true, conditionalBits);
            this.set = true;
        }

        public ExtentsFlagsUpdater(int[] bits, boolean set) {
            this.flags = FlagsUtil.setFlags(0, true, bits);
            this.condition = 0;
            this.set = set;
        }

        @Override
        public void run() throws SQLException {
            final String operatorSql = set ? "|" : "&~";
            // A zero condition adds no clause. Example: set false, mask M and account 9 give
            // UPDATE extents SET flags=flags &~ M WHERE account_fk=9.
            final String conditionSql = condition == 0 ? "" : String.format(" AND (flags & %1$d)", condition);
            final String sql = String.format("UPDATE extents SET flags=flags %1$s %2$d WHERE account_fk=%3$d %4$s",
                    operatorSql, flags, domain.accountId, conditionSql);

            log.trace("going to execute sql: " + sql);
            mainStmt.executeUpdate(sql);
        }

    }


    /**
     * Moves one flag bit to another position in the account's extents rows: the source bit is
     * cleared through sourceflag and its old value is ORed into toBit. Example: fromBit 2, toBit 5
     * and flags 4 give (4 >> 2) & 1 = 1, shifted to 32; with the source bit cleared the result is
     * 32. An already set toBit stays set.
     */
    static class ExtentsFlagsMoveUpdater extends LocalDomainUpdater {
        private final long sourceflag;
        private final int fromBit;
        private final int toBit;


        public ExtentsFlagsMoveUpdater(int fromBit, int toBit) {
            this.fromBit = fromBit;
            this.toBit = toBit;
            this.sourceflag = FlagsUtil.setFlags(0, true, new int[]{fromBit});
        }


        @Override
        public void run() throws SQLException {
            final String sql = String.format("UPDATE extents SET flags=(flags&(~(%1$d)))|(((flags >> %2$d)&1) << %3$d) WHERE account_fk=%4$d",
                    sourceflag, fromBit, toBit, domain.accountId);

            log.trace("going to execute sql: " + sql);
            mainStmt.executeUpdate(sql);
        }

    }


    /**
     * Fills a lookup table of IVR module type ids and names. Each class from
     * IVRScript.getModulesClasses is instantiated and visited by ModuleEnumeratorVisitor for the
     * id and by ModuleDescriptionVisitor for the name. ON DUPLICATE KEY UPDATE refreshes the names
     * of existing ids.
     */
    static class IVRModulesTypeUpdater extends MainDBUpdater {
        String tableName = null;

        public IVRModulesTypeUpdater(String tablenameToCheckVersion) {
            this.tableName = tablenameToCheckVersion;
        }

        void createIVRModulesTable() throws SQLException {
            log.info("Going to add " + tableName + " table");
            mainStmt.executeUpdate("create table IF NOT EXISTS " +
                    tableName + " ( " +
                    "id tinyint NOT NULL PRIMARY KEY , " +
                    "typename varchar(64))");
        }

        void fillIVRModulesTable() throws SQLException {
            StringBuilder sql = new StringBuilder("INSERT INTO " + tableName + " (id, typename) VALUES ");
            boolean first = true;
            Collection<Class<? extends Module>> modules = IVRScript.getModulesClasses();
            ModuleEnumeratorVisitor enumerator = new ModuleEnumeratorVisitor();
            ModuleDescriptionVisitor descriptor = new ModuleDescriptionVisitor();
            for (Class<? extends Module> moduleClass : modules) {
                Module module;
                try {
                    // Classes that can't be instantiated are logged and skipped. first is only
                    // cleared after a tuple is written, so skipped classes don't produce stray
                    // commas.
                    module = moduleClass.newInstance();
                } catch (Throwable e) {
                    log.error("Failed to instantiate the module: " + moduleClass);
                    continue;
                }
                // Both visitors are reused across modules, so their results are read right after
                // each accept, before the next module overwrites them.
                module.accept(enumerator);
                module.accept(descriptor);

                if (!first) {
                    sql.append(",");
                }
                String moduleType = SqlUtil.quoteSQLString(descriptor.getResult());
                sql.append("( ").append(enumerator.getResult()).append(", ").append(moduleType).append(")");
                first = false;
            }
            sql.append(" ON DUPLICATE KEY UPDATE typename=VALUES(typename) ");
            mainStmt.executeUpdate(sql.toString());
        }


        @Override
        public void run() throws SQLException {
            createIVRModulesTable();
            fillIVRModulesTable();
        }
    }

    /**
     * Rewrites one row per IvrModuleSystemError: the error code as id, the quoted description, and
     * the persistent value as code. REPLACE overwrites rows with the same id on every run.
     */
    static class IVRErrorCodesUpdater extends MainDBUpdater {
        String tableName = null;

        public IVRErrorCodesUpdater(String tablenameToCheckVersion) {
            this.tableName = tablenameToCheckVersion;
        }

        void createIVRCodesTable() throws SQLException {
            log.info("Going to add " + tableName + " table");
            mainStmt.executeUpdate("create table IF NOT EXISTS " +
                    tableName + " ( " +
                    "id bigint NOT NULL PRIMARY KEY , " +
                    "description varchar(128), " +
                    "code tinyint )");
        }

        void fillIVRCodesTable() throws SQLException {
            StringBuilder sql = new StringBuilder("REPLACE INTO " + tableName + " (id, description, code) VALUES ");
            boolean first = true;
            for (IvrModuleSystemError error : IvrModuleSystemError.values()) {
                if (!first) {
                    sql.append(",");
                }
                sql.append("( ").append(error.getErrorCode()).append(", ").
                        append(SqlUtil.quoteSQLString(error.getDescription())).append(" ,").
                        append(error.getPersistentValue()).append(")");
                first = false;
            }
            mainStmt.executeUpdate(sql.toString());
        }


        @Override
        public void run() throws SQLException {
            createIVRCodesTable();
            fillIVRCodesTable();
        }
    }

    /**
     * Converts campaign hold music from a prompt name to a prompt id. Prompts come from this
     * domain plus global system prompts; because AND binds tighter than OR, the filter reads
     * domain_fk = d OR (domain_fk IS NULL AND id < 0). When names repeat, the row read last wins
     * in the map.
     */
    static class CampaignHoldMusicUpdater extends LocalDomainUpdater {

        CampaignHoldMusicUpdater() {
            super(false, true);
        }

        @Override
        public void run() throws SQLException {
            HashMap<String, Long> prompts = new HashMap<>();
            try (ResultSet rsPrompts = customerStmt.executeQuery(
                    "select id, name from prompt where domain_fk=" +
                            domain.domainId + " or domain_fk is null and id < 0")) {
                while (rsPrompts.next()) {
                    prompts.put(rsPrompts.getString(2), rsPrompts.getLong(1));
                }
            }

            List<Pair<Long, Long>> campAndPrompts = new ArrayList<>();
            try (ResultSet rsCampaigns = customerStmt.executeQuery("select id, hold_music, " +
                    "hold_music_prompt_fk from pd_campaign where hold_music is not null and domain_fk=" + domain.domainId)) {
                while (rsCampaigns.next()) {
                    String promptName = rsCampaigns.getString(2);
                    Long promptId = prompts.get(promptName);
                    if (promptId == null) {
                        // A campaign whose name matches no prompt is logged and keeps its current
                        // hold_music_prompt_fk.
                        log.error("Failed to set hold music on campaign id=" + rsCampaigns.getLong(1) + ": prompt " + promptName + " not found");
                    } else {
                        campAndPrompts.add(new Pair<>(rsCampaigns.getLong(1), promptId));
                    }
                }
            }

            // The updates run only after the campaign result set is closed, because they reuse
            // customerStmt and executing on it would close an open result set.
            for (Pair<Long, Long> pair : campAndPrompts) {
                customerStmt.executeUpdate(String.format(
                        "update pd_campaign set hold_music_prompt_fk=%2$d where id=%1$d", pair.first, pair.second));
            }
        }
    }

    /**
     * Rewrites each campaign's serialized IVR schedule so that its entries refer to IVR scripts by
     * id, using the domain's name-to-id map. Rows are changed in place through an updatable result
     * set on a separate statement.
     */
    static class CampaignIvrScheduleFromNameToIdUpdater extends LocalDomainUpdater {

        CampaignIvrScheduleFromNameToIdUpdater() {
            super(false, true);
        }

        @Override
        public void run() throws SQLException {
            Statement stmt = null;
            try {
                stmt = customerConn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

                HashMap<String, Long> ivrs = new HashMap<>();
                try (ResultSet rsIvrs = customerStmt.executeQuery(
                        "select id, name from ivr_script where domain_fk=" + domain.domainId)) {
                    while (rsIvrs.next()) {
                        ivrs.put(rsIvrs.getString(2), rsIvrs.getLong(1));
                    }
                }

                try (ResultSet rsCampaigns = stmt.executeQuery(
                        "select id, name, ivr_schedule from pd_campaign where domain_fk=" +
                                domain.domainId + " and ivr_schedule is not null")) {

                    while (rsCampaigns.next()) {
                        String scheduleStr = rsCampaigns.getString(3);
                        String cpgName = rsCampaigns.getString(2);
                        IvrSchedule schedule;
                        try {
                            // A row whose schedule fails to parse, or later to serialize, is
                            // skipped and keeps its stored text.
                            schedule = ScheduleSerializer.getInstance().unmarshall(scheduleStr);
                        } catch (JAXBException e) {
                            log.error("Could not de-serialize schedule", e);
                            continue;
                        }
                        List<ScheduleEntry> entries = schedule.getEntries();
                        for (ScheduleEntry entry : entries) {
                            entry.mapNameToId(ivrs);
                            // Unmatched entries are only logged; the schedule is still saved with
                            // them as mapNameToId left them.
                            if (entry.getScriptId() == null) {
                                log.error("Campaign " + cpgName + " contains entry which is not mapped into IVR script " + entry);
                            }
                        }
                        try {
                            scheduleStr = ScheduleSerializer.getInstance().marshall(schedule);
                        } catch (JAXBException e) {
                            log.error("Could not serialize schedule", e);
                            continue;
                        }
                        rsCampaigns.updateString(3, scheduleStr);
                        rsCampaigns.updateRow();
                    }
                }

            } finally {
                SqlUtil.close(stmt);
            }
        }
    }


    /////////////// Db Structure migration ////////////////////////////////////////////////////////////

	private interface CampaignMigrator {
		/**
		 * Called by BaseCampaignStateUpdater.run once for each campaign whose state table exists,
		 * with the version recognized from its column count; implementations return without
		 * changes for versions they don't handle.
		 */
		public void migrateCampaignState(long campaignId, int version) throws SQLException;
	}

	/**
	 * Uses both databases and also runs for new domains. It reads the domain's backup_msg file
	 * name and, when one is set, finds or creates a prompt for that file and points matching
	 * campaigns at it.
	 */
	static class SafeHarborMusicUpdater extends LocalDomainUpdater {
		public SafeHarborMusicUpdater() {
			super(true, true);
			runForNewDomain();
		}

		@Override
		public void run() throws SQLException {
			final String getBackupMsgRequest = "SELECT backup_msg FROM domain WHERE id=" + domain.domainId;
			String backupMsg = null;
			try (ResultSet backupRs = mainStmt.executeQuery(getBackupMsgRequest)) {
				if (backupRs.next()) {
					backupMsg = backupRs.getString(1);
				}
			}
			// A null or blank backup_msg means no prompt is needed and no campaign is changed.
			if (StrUtils.isBlank(backupMsg)) { // no safe harbor message defined
				return;
			}

			String getPromptRequest = "SELECT id FROM prompt WHERE (domain_fk=" + domain.domainId +
					" OR domain_fk is null) AND filename=" + SqlUtil.quoteSQLString(backupMsg);
			Long promptId = null;
			try (ResultSet promptRs = customerStmt.executeQuery(getPromptRequest)) {
				if (promptRs.next()) {
					promptId = promptRs.getLong(1);
				}
			}
			if (promptId == null) {
				log.info("Prompt is not defined for safe harbor message file " + backupMsg);
			} else {
				log.info("Prompt with id=" + promptId + " is found for safe harbor message file " + backupMsg);
			}

			if (promptId == null) {
				// find unique name for prompt
				promptId = new Long(getNextIdForTable("Prompt"));
				final String promptNameTemplate = "SafeHarborMessage";
				String promptName;
				int idx = 0;
				boolean hasNext;
				// Tries SafeHarborMessage, then SafeHarborMessage1, SafeHarborMessage2 and so on
				// until the name is unused both in the domain and among global prompts.
				do {
					promptName = promptNameTemplate + (idx > 0 ? idx : "");
					try (ResultSet nameRs = customerStmt.executeQuery("SELECT id FROM prompt WHERE name='" +
							promptName + "' AND (domain_fk is null OR domain_fk=" + domain.domainId + ")")) {
						hasNext = nameRs.next();
					}
					++idx;
				} while (hasNext);

				String createPromptRequest = "INSERT INTO prompt (id, name, description, filename, domain_fk) VALUES " +
						"(" + promptId + ",'" + promptName + "'," +
						"'Music used to play prompt when outbound campaign failed to transfer call',"
						+ SqlUtil.quoteSQLString(backupMsg) + "," + domain.domainId + ")";
				customerStmt.executeUpdate(createPromptRequest);
				log.info("New prompt with id=" + promptId + " is successfully created");
			}

			// point matching campaigns of the domain at the prompt and set the safe harbor music flag
			String updateCampaignsRequest = "UPDATE pd_campaign SET queue_timeout_prompt_fk=" + promptId +
					", flags=flags|" + (1L << 42) +
					" WHERE domain_fk=" + domain.domainId +
					" AND (flags & " + ((1L << 43) | (1L << 42) | (1L << 27)) + ")=" + (1L << 27);
			// The mask selects bits 43, 42 and 27, and the comparison requires that of these only
			// bit 27 (134217728) is set. Such campaigns get bit 42; a campaign already holding bit
			// 42 no longer matches, so a rerun changes nothing.
			int rowsAffected = customerStmt.executeUpdate(updateCampaignsRequest);
			log.info(rowsAffected + " campaigns were updated to set safe harbor music");
		}
	}

	/**
	 * Builds phone_area_code once, on an application connection it opens itself. If the table is
	 * missing it is created and filled from area_code and then from intl_bill_rate; if it already
	 * exists nothing is done, even when it is empty.
	 */
	static class PhoneAreaCodesUpdater extends Updater{
		private final String createTable = "CREATE TABLE `phone_area_code` (" +
				"`code` varchar(20) character set latin1 collate latin1_bin default NULL," +
				"`code_len` int NOT NULL default '0'," +
				"`time_zone` varchar(250) character set latin1 collate latin1_bin default NULL," +
				"`gmt_offset` int(11) NOT NULL default '0'," +
				"PRIMARY KEY  (`code`)," +
				"KEY `code_len_index` (`code_len`)" +
				") ENGINE=InnoDB DEFAULT CHARSET=latin1";
		private final String hasTable = "SHOW tables like 'phone_area_code'";
		/**
		 * International codes are 011 followed by the country and city codes, with a length of 3
		 * plus both parts. Example: country 44 and city 20 give 0114420 with code_len 7; a null
		 * city counts as empty.
		 */
		private final String selectFromInternational = "SELECT CONCAT('011', countrycode_fk, COALESCE(citycode, '')) as code, 3 + CHAR_LENGTH(countrycode_fk) + CHAR_LENGTH(COALESCE(citycode,'')) as code_len, time_zone, gmt_offset FROM intl_bill_rate";
		private final String selectFromLocal = "SELECT id as code, char_length(id) as code_len, time_zone, gmt_offset FROM area_code";

		private static String insertFromSource(String source){
			return "INSERT INTO `phone_area_code` " + source;
		}

		/**
		 * update db with new table if needed
		 */
		private void updateDB(Statement statement) throws SQLException {
			boolean migrationComplete = true;
			try (ResultSet rs = statement.executeQuery(hasTable)) {
				migrationComplete = rs.next();
			}
			if (migrationComplete) {
				return;
			}

			statement.executeUpdate(createTable);
			statement.executeUpdate(insertFromSource(selectFromLocal));
			statement.executeUpdate(insertFromSource(selectFromInternational));
		}

		@Override
		public void run() throws Throwable {
			// The connection and statement are opened here rather than taken from the manager, and
			// both are closed in finally.
			Connection connection = null;
			Statement statement = null;
			try {
				connection = DBCon.getAppConnection(true);
				statement = connection.createStatement();

				updateDB(statement);
			} finally {
				SqlUtil.close(statement);
				SqlUtil.close(connection);
			}
		}
	}

	/*
	The version of a pd_campaign_%n%_state table is recognized by its column count:
		3 columns  - version 1
		17 columns - version 2
		11 columns - version 3 if `last_call_id` is a varchar, otherwise version 4
	Any other column count gives -1.
	*/

	private static abstract class BaseCampaignStateUpdater extends LocalDomainUpdater implements CampaignMigrator {
		protected BaseCampaignStateUpdater(boolean needMainDb, boolean needCustomerDb) {
			super(needMainDb, needCustomerDb);
		}

		private static class ColumnInfo {
			public String name;
			public String type;
		}

		protected static ColumnInfo findColumnByName(String name, List<ColumnInfo> columns) {
			for (ColumnInfo column : columns) {
				if (column.name.equals(name)) {
					return column;
				}
			}
			return null;
		}

		/**
		 * Reads SHOW COLUMNS, taking the column name from the first field and the type from the
		 * second, lowercased for the varchar test, and maps the column count as the note above
		 * describes.
		 */
		protected int getCampaignStateTableVersion(String table) throws SQLException {
			List<ColumnInfo> columns = new LinkedList<>();
			try (ResultSet rs =
				   customerStmt.executeQuery("SHOW COLUMNS FROM " + table)) {
				while (rs.next()) {
					ColumnInfo columnInfo = new ColumnInfo();
					columnInfo.name = rs.getString(1);
					columnInfo.type = rs.getString(2).toLowerCase();
					columns.add(columnInfo);
				}
			}
			int size = columns.size();
			switch (size) {
				case 0xB:
					ColumnInfo lastCallId = findColumnByName("last_call_id", columns);
					if (lastCallId.type.startsWith("varchar")) {
						return 3;
					}
					return 4;
				case 0x11:
					return 2;
				case 3:
					return 1;
				default:
					return -1;
			}
		}

		protected List<Long> getDomainCampaigns(long domainId) throws SQLException {
			try (ResultSet rs =
				   customerStmt.executeQuery("SELECT id FROM pd_campaign WHERE domain_fk = " + domainId)) {
				LinkedList<Long> campaignIds = new LinkedList<>();
				while (rs.next()) {
					campaignIds.add(rs.getLong(1));
				}
				return campaignIds;
			}
		}

		protected boolean tableExists(String table) throws SQLException {
			try (ResultSet rs =
				   customerStmt.executeQuery("SHOW TABLES LIKE '" + table + "'")) {
				return rs.next();
			}
		}

		protected static String getCampaignStateTableName(Long campaignId){
			return "pd_campaign_" + campaignId + "_state";
		}

		protected static String getCampaignNumberStateTableName(Long campaignId){
			return "pd_campaign_" + campaignId + "_number_state";
		}

		/**
		 * Lists the domain's campaigns, skips those without a state table, detects each table's
		 * version and hands it to migrateCampaignState. Any exception stops the remaining
		 * campaigns of this domain and is logged, not rethrown.
		 */
		@Override
		public void run() throws SQLException {
			List<Long> campaignIds = getDomainCampaigns(domain.domainId);
			log.debug("got " + campaignIds.size() + " campaigns to migrate for domain " + domain.domainId);
			try {
				for (Long campaignId : campaignIds) {
					String table = getCampaignStateTableName(campaignId);
					if (!tableExists(table)) {
						log.debug("no " + table + " found, nothing to migrate");
						continue;
					}

					log.info("migrating table " + table);
					int version = getCampaignStateTableVersion(table);
					migrateCampaignState(campaignId, version);
				}
			} catch (Exception e) {
				log.error("exception when performing campaign migration: ", e);
			}
		}
	}

	/**
	 * Migrates version 2 state tables (17 columns). It renames three columns, adds seven columns
	 * and five keys, fills create_time and consideration_time, copies per-number data into a new
	 * number_state table and drops the 13 old columns. 17 plus 7 minus 13 leaves 11 columns with a
	 * varchar last_call_id, which version detection then reports as 3.
	 */
	static class CampaignStateUpdater extends BaseCampaignStateUpdater {

		public CampaignStateUpdater() {
			super(false, true);
		}

		/**
		 * CHANGE COLUMN clauses of the form old name, new name, definition: type becomes state,
		 * active_number becomes active_number_index, and attempt_counter becomes redial_attempt.
		 */
		private final String[] columnsToAlter = {
				"`type` `state` tinyint(4) NOT NULL default '0'",
				"`active_number` `active_number_index` tinyint(4) NOT NULL default '0'",
				"`attempt_counter` `redial_attempt` tinyint(4) NOT NULL default '0'"

		};

		private final String[] columnsToAdd = {
				"`consideration_time` int default 0",
				"`state_change_time` int default 0",
				"`last_call_id` varchar(48) default NULL",
				"`last_agent_id` bigint(20) default NULL",
				"`skip_time` int unsigned  default NULL",
				"`skip_reason` tinyint(4) NOT NULL default '0'",
				"`create_time` int default 0"
		};

		private final String[] keysToAdd = {
				"`state_index` (`state`)",
				"`consideration_time_index` (`consideration_time`)",
				"`skip_time_index` (`skip_time`)",
				"`create_time_index` (`create_time`)",
				"`state_change_time_index` (`state_change_time`)"
		};

		private final String[] columnsToDrop = {
				"`next_dial_time`",
				"`n1_last_disposition`",
				"`n1_disposition_time`",
				"`n1_redial_counter`",
				"`n1_next_dial_time`",
				"`n2_last_disposition`",
				"`n2_disposition_time`",
				"`n2_redial_counter`",
				"`n2_next_dial_time`",
				"`n3_last_disposition`",
				"`n3_disposition_time`",
				"`n3_redial_counter`",
				"`n3_next_dial_time`"
		};

		/**
		 * Template whose %campaignId% placeholder is replaced before execution; IF NOT EXISTS lets
		 * a campaign whose number_state table already exists reuse it.
		 */
		private final String campaignNumberState =
				"CREATE TABLE IF NOT EXISTS `pd_campaign_%campaignId%_number_state` (" +
				"`crm_fk` bigint(20) NOT NULL," +
				"`type` tinyint(4) NOT NULL default '1'," +
				"`last_disposition` int default NULL," +
				"`last_disposition_time` int default NULL," +
				"`dial_attempt` int unsigned  NOT NULL default '0'," +
				"`next_dial_time` int default NULL," +
				"`reset_counter` tinyint(4) NOT NULL default '0'," +
				" `last_reset_time` int unsigned  default NULL," +
				"PRIMARY KEY  (`crm_fk`, `type`)," +
				"KEY `type_index` (`type`)," +
				"KEY `last_disposition_index` (`last_disposition`)," +
				"KEY `last_disposition_time_index` (`last_disposition_time`)," +
				"KEY `dial_attempt_index` (`dial_attempt`)," +
				"KEY `next_dial_time_index` (`next_dial_time`)" +
				") ENGINE=InnoDB DEFAULT CHARSET=latin1";

		@Override
		public void migrateCampaignState(long campaignId, int version) throws SQLException {
			String table = getCampaignStateTableName(campaignId);

			if (version != 2){
				log.info("table " + table + " version(" + version + ") does not match the update, skipping it");
				return;
			}

			// The renames come first because the keys and the consideration_time update below use
			// the new column name state.
			for (String stmt : columnsToAlter) {
				customerStmt.executeUpdate("ALTER TABLE " + table + " CHANGE COLUMN " + stmt);
			}

			for (String stmt : columnsToAdd) {
				customerStmt.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + stmt);
			}

			for (String stmt : keysToAdd) {
				customerStmt.executeUpdate("ALTER TABLE " + table + " ADD KEY " + stmt);
			}

			// Takes the earliest of the three disposition times, in milliseconds, and converts it
			// to seconds; a null time is replaced by 2147483647000 so it never wins. Example: n1
			// 7000, n2 null and n3 3000 give 3, while all three null give 2147483647.
			customerStmt.executeUpdate("UPDATE " + table +
					" SET create_time = " +
					"     LEAST( COALESCE(n1_disposition_time, 2147483647000), " +
					"            COALESCE(n2_disposition_time, 2147483647000), " +
					"            COALESCE(n3_disposition_time, 2147483647000) ) DIV 1000");

			// Only rows in state 4 get a consideration time, taken from next_dial_time in seconds;
			// all other rows get 0.
			customerStmt.executeUpdate("UPDATE " + table +
					" SET consideration_time = IF(state = 4, next_dial_time DIV 1000, 0 )");

			customerStmt.executeUpdate(campaignNumberState.replaceAll("%campaignId%", (campaignId + "")));

			// One pass per number slot 1 to 3, covering only slots with a last disposition. A slot
			// next dial time of -1 is kept as -1; otherwise the later of the slot's and the row's
			// next dial time is used, in seconds. Example: slot 2000 and row 5000 give 5.
			for (int numberType = 1; numberType <= 3; numberType++){
				String statement = "INSERT INTO pd_campaign_" + campaignId + "_number_state " +
						"SELECT crm_fk, " + numberType + " AS type, n" + numberType + "_last_disposition AS last_disposition, n" +
						numberType + "_disposition_time DIV 1000 AS last_disposition_time," +
						"n" + numberType + "_redial_counter AS dial_attempt, " +
						"IF(n" + numberType +
						"_next_dial_time = -1," +
						"    -1," +
						"    GREATEST(n" + numberType + "_next_dial_time, next_dial_time) DIV 1000)," +
								  "0 AS reset_counter," +
								  "NULL AS last_reset_time " +
						" FROM " + table +
						" WHERE n" + numberType + "_last_disposition IS NOT NULL";
				customerStmt.executeUpdate(statement);
			}

			// The columns are dropped last because the copies above read them.
			for (String stmt : columnsToDrop){
				customerStmt.executeUpdate("ALTER TABLE " + table + " DROP COLUMN " + stmt);
			}
		}
	}

	/**
	 * Converts recording rows flagged with bit 16 into voicemail rows for the partition. It only
	 * runs while the recording table still has a crm_fk column. Ids come from the partition's
	 * IdFactory starting at vmId, and the three SQL steps share one transaction.
	 */
	static class VoicemailDataConverter extends LocalDomainUpdater {
		public VoicemailDataConverter() {
			super(false, true);
		}

		@Override
		public void run() throws Exception {
			final String recTable = "partition_" + domain.partitionId + "_recording";
			final String vmTable = "partition_" + domain.partitionId + "_voicemail";
			final String vmRefTable = "partition_" + domain.partitionId + "_recording_voicemail";

			boolean needConversion = columnExists(customerStmt, recTable, "crm_fk");
			if (!needConversion) {
				log.info("Cannot populate voicemail tables: corresponding recording table has new 8.0 format. Either this is a new domain or voicemail update has already been performed.");
				return;
			}

			Long vmId = IdFactory.getFactoryForPartition(domain.partitionId).getIdFor(vmTable, 0L);
			if (vmId == null) {
				throw new Exception("Can't get id for " + vmTable);
			}

			try {
				customerConn.setAutoCommit(false);
				// 1. Fill recording_voicemail table with new vm ids
				customerStmt.executeUpdate("set @nextId=" + (vmId - 1));

				// @nextId starts one below vmId because each selected row increments it before
				// use. Example: vmId 100 and three flagged recordings give voicemail ids 100, 101
				// and 102.
				log.debug("Filling " + vmRefTable + " with vmId starting from " + vmId);
				// skip recordings that already have a voicemail reference
				customerStmt.executeUpdate("insert into " + vmRefTable + "(`recording_fk`, `voicemail_fk`) " +
						"select id, @nextId := @nextId+1 " +
						"from " + recTable + " as rec " +
						"where (rec.flags & (1 << 16)) != 0 " +
						"and rec.id not in (select recording_fk from " + vmRefTable + ")");
				log.debug("Rows copied: " + customerStmt.getUpdateCount());

				// 2. Fill voicemail table
				log.debug("Filling " + vmTable);
				// Only references numbered in this run, those with voicemail_fk >= vmId, are
				// copied, so recordings linked in an earlier run aren't copied twice.
				customerStmt.executeUpdate("insert into " + vmTable +
						"(`id`, `comment`, `number`, `call_session_id`, `created`, `call_session_fk`, `processing_session_fk`, `flags`, `user_fk`, `crm_fk`, `user_group_fk`, `state`, `recording_type`, `campaign_fk`) " +
						"select ref.voicemail_fk, `name`, `number`, `call_session_id`, `created`, `session_fk`, NULL, `flags`, `user_fk`, `crm_fk`, `user_group_fk`, `state`, `recording_type`, `pd_campaign_fk` " +
						"from " + recTable + " as rec inner join " + vmRefTable + " as ref on rec.id = ref.recording_fk " +
						"where ref.voicemail_fk >= " + vmId);

				log.debug("Rows copied: " + customerStmt.getUpdateCount());

				// 3. Update state of copied recordings to new state
				log.debug("Updating state");
				// Every flagged recording gets recording_type 5, including any linked in an
				// earlier run.
				customerStmt.executeUpdate("update " + recTable + " set recording_type=5 where (flags & (1 << 16)) != 0");
                customerConn.commit();
			} catch (Exception e) {
				// A failed step rolls back all three steps and the original exception is rethrown.
				// A failure of the rollback itself is ignored so it can't hide that exception, and
				// auto-commit is restored either way.
				try {
					customerConn.rollback();
				} catch (Exception ignored) {
				}
				throw e;
			} finally {
				customerConn.setAutoCommit(true);
			}

			// The id factory is re-initialized from the voicemail table after the inserts, which
			// were numbered in SQL rather than through the factory.
			IdFactory.getFactoryForPartition(domain.partitionId).initLongIdFromTable(vmTable, vmTable, 0L);
		}
	}

	/**
	 * Rewrites <type>MINUTES</type> to <type>HOURS</type> in a dial profile's CRM criteria. The
	 * criteria are first unmarshalled as a check; if that throws, the profile is logged and left
	 * unchanged.
	 */
	static class RemoveMinutesFromCrmCriteria extends CrmCriteriaUpdater {
		@Override
		protected void updateProfile(DialProfile profile) {
			if (profile.crmCriteria != null) {
				try {
					CrmCriteriaImpl newCriteria = new CrmCriteriaImpl();
					newCriteria.unmarshall(profile.crmCriteria);
			final String MINUTES_PATTERN = "<type>MINUTES</type>";
			final String HOURS = "<type>HOURS</type>";
			String newCrmCriteria = profile.crmCriteria.replaceAll(MINUTES_PATTERN, HOURS);
			// MINUTES has seven letters and HOURS five, so every replacement shortens the text by
			// two; a changed length therefore means at least one replacement happened.
			if(newCrmCriteria.length() != profile.crmCriteria.length()){
				profile.crmCriteria = newCrmCriteria;
				profile.wasUpdated = true;
				}
				}
				catch (Exception e){
					log.error("unknown CrmCriteria format " + profile + " it is corrupted: \n ", e);
				}
			}
		}
	}

	/**
	 * Handles version 3 tables only: the varchar last_call_id is dropped and re-added as BIGINT
	 * after redial_attempt, so its stored values are not kept. The column count stays 11, but the
	 * type no longer starts with varchar, so detection reports version 4 and a rerun skips the
	 * table.
	 */
	static class CampaignLastCallIdUpdater extends BaseCampaignStateUpdater {


		private final String[] columnsToDrop = {
				"`last_call_id`"
		};

		private final String[] columnsToAdd = {
				"`last_call_id` BIGINT default NULL AFTER `redial_attempt`"
		};

		public CampaignLastCallIdUpdater() {
			super(false, true);
		}

		@Override
		public void migrateCampaignState(long campaignId, int version) throws SQLException {
			String table = getCampaignStateTableName(campaignId);

			if (version != 3) {
				log.info("table " + table + " version (" + version + ") does not match, skipping it");
				return;
			}

			for (String col : columnsToDrop) {
				customerStmt.executeUpdate("ALTER TABLE " + table + " DROP COLUMN " + col);
			}

			for (String col : columnsToAdd) {
				customerStmt.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + col);
			}
		}
	}


    /**
     * For each campaign of the domain, decompresses the script, replaces obsolete substitutions
     * and stores the recompressed text only when something changed. Decoding and encoding both use
     * the platform default charset, and campaigns without a script are skipped.
     */
    public static class ReplaceLegacySubstitutionsInCampaignScriptsUpdater extends LocalDomainUpdater {

        public void run() throws SQLException, CompressionException {
            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update pd_campaign set zscript = ? where id = ?");
                String sql = String.format("select id, zscript from pd_campaign where domain_fk = %1$d", domain.domainId);
                rs = customerStmt.executeQuery(sql);
                while (rs.next()) {
                    long campaignId = rs.getLong(1);
                    byte[] compressedScript = rs.getBytes(2);
                    if (compressedScript == null) {
                        continue;
                    }
                    String originalScript = new String(Compression.decompress(compressedScript));
                    String updatedScript = ObsoleteCav.replaceObsoleteSubstitutions(originalScript);
                    if (originalScript.equals(updatedScript)) {
                        log.debug("campaign (id=" + campaignId + ") is ok - has no legacy substitutions");
                        continue;
                    }
                    log.info("going to fix legacy substitutions for campaign script, campaing id = " + campaignId);
                    stmtUpdate.setBytes(1, Compression.compress(updatedScript.getBytes()));
                    stmtUpdate.setLong(2, campaignId);
                    stmtUpdate.executeUpdate();
                }
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }

    }

    /**
     * Only question descriptions containing @ are read, and the replaced text is written back only
     * when it differs.
     */
    public static class ReplaceLegacySubstitutionsInCampaignWorksheetsUpdater extends LocalDomainUpdater {

        public void run() throws SQLException {
            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update pd_question set description = ? where id = ?");
                StringBuilder sql = new StringBuilder();
                sql.append(" select q.id, q.description");
                sql.append(" from pd_question q , pd_campaign c");
                sql.append(" where q.pd_campaign_fk = c.id and c.domain_fk = " + domain.domainId + " and q.description LIKE '%@%'");
                rs = customerStmt.executeQuery(sql.toString());
                while (rs.next()) {
                    long questionId = rs.getLong(1);
                    String originalQuestionText = rs.getString(2);
                    String updatedQuestionText = ObsoleteCav.replaceObsoleteSubstitutions(originalQuestionText);
                    if (StrUtils.equals(originalQuestionText, updatedQuestionText))
                        continue;
                    log.info("going to fix legacy substitutions for pd_question, pd_question id = " + questionId);
                    stmtUpdate.setString(1, updatedQuestionText);
                    stmtUpdate.setLong(2, questionId);
                    stmtUpdate.executeUpdate();
                }
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }
    }

    /**
     * Same pattern for connector URLs containing @: rows are rewritten only when
     * replaceObsoleteSubstitutions changes them.
     */
    public static class ReplaceLegacySubstitutionsInConnectorsUpdater extends LocalDomainUpdater {

        public void run() throws SQLException {
            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update connector set url = ? where id = ?");
                String sql = "select id, url from connector where domain_fk = " + domain.domainId + " and url LIKE '%@%'";
                rs = customerStmt.executeQuery(sql);
                while (rs.next()) {
                    long connectorId = rs.getLong(1);
                    log.debug("processing connector: id =" + connectorId);
                    String originalUrl = rs.getString(2);
                    String updatedUrl = ObsoleteCav.replaceObsoleteSubstitutions(originalUrl);
                    if (StrUtils.equals(originalUrl, updatedUrl)) {
                        log.trace("Connector (id=" + connectorId + ") is ok - has no legacy substitutions");
                        continue;
                    }
                    log.info("going to fix legacy substitutions for connector, connector id = " + connectorId);
                    stmtUpdate.setString(1, updatedUrl);
                    stmtUpdate.setLong(2, connectorId);
                    stmtUpdate.executeUpdate();
                }
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }
    }

    /**
     * Drops the foreign keys from provider to data_center, host to provider and domain_host to
     * host before making the referencing columns nullable LONG. It then replaces the host_fk index
     * on domain_host with the unique host_index, which still allows many rows with a NULL host_fk.
     */
    static class DCConstraintsUpdater extends MainDBUpdater {
        @Override
        public void run() throws Exception {
            dropConstraintIfExists("provider", "data_center");
            dropConstraintIfExists("host", "provider");
            dropConstraintIfExists("domain_host", "host");

            updateDBColumn("provider", "data_center_fk", ColType.LONG, AllowNull.YES, null);

            updateDBColumn("host", "provider_fk", ColType.LONG, AllowNull.YES, null);

            updateDBColumn("domain_host", "host_fk", ColType.LONG, AllowNull.YES, null);
            removeIndex(mainStmt, "domain_host", "host_fk");
            createIndex(mainStmt, "domain_host", "host_index", "unique", "host_fk");

        }

        /**
         * Looks the constraint up through Updater.FKProperties. A missing constraint is a no-op
         * and any failure is only logged, so the column changes still run.
         */
        private void dropConstraintIfExists(String tableName, String refTableName) {
            try {
                log.info("Dropping constraint between " + tableName + " and " + refTableName + " if exists");
                Updater.FKProperties p = Updater.FKProperties.get(mainStmt, tableName, null, refTableName, null);
                if (p != null) {
                    log.debug("Dropping constraint " + p.fkName);
                    mainStmt.executeUpdate("alter table " + tableName + " drop foreign key " + p.fkName);
                } else {
                    log.debug("No constraint found -- nothing to do");
                }
            } catch (Exception e) {
                log.error("Cannot drop constraint between " + tableName + " and " + refTableName, e);
            }
        }
    }

    /**
     * Adds a nullable bigint id column with a unique index to crm_field_info and crm_number_info.
     * Being nullable lets existing rows stay without an id until FillCrmFieldIdColumns fills them,
     * since a unique index accepts many NULLs.
     */
    private static class CreateCrmFieldIdColumns extends CustomerDBUpdater{

        public CreateCrmFieldIdColumns() {
        }

        public void run() throws Exception {
            String fieldInfoTblName = "crm_field_info";

            String idFieldName = "id";

            enforceColumnCorrectness(fieldInfoTblName, idFieldName, "bigint", "`id` BigInt Null");
            createIndex(fieldInfoTblName, "id_index", "unique", idFieldName);

            String numberInfoTblName = "crm_number_info";
            enforceColumnCorrectness(numberInfoTblName, idFieldName, "bigint", "`id` BigInt Null");
            createIndex(numberInfoTblName, "id_index", "unique", idFieldName);
        }
    }

    /**
     * Gives every CRM field and number row of the partition that lacks an id a new one, drawing
     * from the crm_field_info sequence for both tables.
     */
    private static class FillCrmFieldIdColumns extends LocalDomainUpdater {

        private class FieldInfo {
            byte type;
            long id;
        }

        public void run() throws Exception {
            fillIds("crm_field_info");
            fillIds("crm_number_info");
        }

        private void fillIds(String tableName) throws Exception {
            String selectFields = "Select id, type From " + tableName + " Where partition_fk = " + domain.partitionId;
            ResultSet rs = null;
            Collection<FieldInfo> fieldInfos = new ArrayList<>();

            try {
                if (log.isDebugEnabled())
                    log.debug("Execute query: " + selectFields);

                rs = customerStmt.executeQuery(selectFields);

                while (rs.next()){
                    FieldInfo fieldInfo = new FieldInfo();

                    fieldInfo.id = rs.getLong(1);
                    fieldInfo.type = rs.getByte(2);

                    fieldInfos.add(fieldInfo);
                }
            } finally {
                SqlUtil.close(rs);
            }

            // remove already filled fields.
            Iterator<FieldInfo> iterator = fieldInfos.iterator();
            while (iterator.hasNext()) {
                FieldInfo fieldInfo = iterator.next();
                // getLong returns 0 for SQL NULL, so rows with a NULL id count as unfilled and get
                // a new id, while rows that already have one are dropped from the list.
                if (fieldInfo.id == 0)
                    fieldInfo.id = getNextIdForCustomerTable("crm_field_info", 1000L);
                else
                    iterator.remove();
            }

            if (fieldInfos.size() > 0) {
                // Rows are matched by partition and type rather than by id, since the id is what
                // is being set.
                String updateFields = "update " + tableName + " set id=%1$d" +
                        " Where partition_fk = " + domain.partitionId + " And type = %2$d";

                for (FieldInfo fieldInfo : fieldInfos) {
                    String sql = String.format(updateFields, fieldInfo.id, fieldInfo.type);

                    if (log.isDebugEnabled())
                        log.debug("Execute query: " + sql);

                    customerStmt.executeUpdate(sql);
                }
            }
        }

    }

    /**
     * Order matters: the columns must exist before the fill step writes to them.
     */
    static class CreateCrmFieldIds extends CompositeUpdater {
        public CreateCrmFieldIds() {
            super(new CreateCrmFieldIdColumns(), new FillCrmFieldIdColumns());
        }
    }

    /**
     * Computes the mapping from old to new CRM field ids for the partition and rewrites email
     * references with it, both through CRMTableImpl.
     */
    static class MigrateReferencesToCrmFieldIdsFromEmails extends LocalDomainUpdater {
        public void run() throws Exception {
            Map<Long, Long> oldToNewIds = CRMTableImpl.getIdsForMigration(domain.partitionId, customerConn);
            log.info("Going to modify references from emails to crm field ids" + domain.partitionId);
            CRMTableImpl.migrateEmailsToNewCrmId(oldToNewIds, domain.partitionId, customerConn);
        }
    }

    /**
     * Copies rank rows into the domain_host_* rank tables, resolving each host through domain_host
     * and skipping domain_host entries that already have rows. Ids are numbered in SQL by
     * executeWithIdNumbering.
     */
    static class RanksTablesUpdater extends MainDBUpdater {
        RanksTablesUpdater() {
            super(DBKind.MAIN);
        }

        private void executeWithIdNumbering(String idToken, String tableName, String sql) throws Exception {
            if (log.isDebugEnabled())
                log.debug("Running update for table " + tableName);

            // @nextId starts one below the next free id because each selected row increments it
            // first. Example: a next id of 50 and two rows give ids 50 and 51.
            long nextId = getNextIdForTable(mainStmt, idToken, tableName, false) - 1;
            mainStmt.executeUpdate("set @nextId=" + nextId);

            mainStmt.executeUpdate(sql);

            // update next id for the table after the inserts
            getNextIdForTable(mainStmt, idToken, tableName, false);
        }

        public void run() throws Exception {

            // Only the first copy uses INSERT IGNORE; a key clash in either of the other two makes
            // this updater throw.
            executeWithIdNumbering("AudioEncoderHostRank", "domain_host_audioencoder_host_ranks", "insert ignore into domain_host_audioencoder_host_ranks(id, domain_host_fk, host_fk, `rank`) " +
                    "select    @nextId := @nextId+1 as id,    aehr.domain_host_fk as domain_host_fk,    dh.host_fk as host_fk,    aehr.`rank` as 'rank' from audioencoder_host_ranks aehr       inner join domain_host dh               on aehr.audioencoder_host_fk = dh.id where   dh.host_fk is not null and    aehr.domain_host_fk not in (select domain_host_fk from domain_host_audioencoder_host_ranks)");

            executeWithIdNumbering("MediaHostRank", "domain_host_media_host_ranks", "insert into domain_host_media_host_ranks(id, domain_host_fk, host_fk, `rank`) " +
                    "select    @nextId := @nextId+1 as id,    mhr.domain_host_fk as domain_host_fk,    dh.host_fk as host_fk,    mhr.`rank` as 'rank' from media_host_ranks mhr       inner join domain_host dh               on mhr.media_host_fk = dh.id where   dh.host_fk is not null and    mhr.domain_host_fk not in (select domain_host_fk from domain_host_media_host_ranks)");

            executeWithIdNumbering("SumHostRank", "domain_host_sum_host_ranks", "insert into domain_host_sum_host_ranks(id, domain_host_fk, host_fk, `rank`) " +
                    "select    @nextId := @nextId+1 as id,    shr.domain_host_fk as domain_host_fk,    dh.host_fk as host_fk,    shr.`rank` as 'rank' from sum_host_ranks shr       inner join domain_host dh               on shr.sum_host_fk = dh.id where   dh.host_fk is not null and    shr.domain_host_fk not in (select domain_host_fk from domain_host_sum_host_ranks)");
        }
    }


    /**
     * Widens last_disposition to LONG in every existing number_state table of the domain's
     * campaigns. Failures are logged per campaign and the loop continues with the next one.
     */
    static class CampaignNumberStateTableUpdater extends LocalDomainUpdater {

        public void run() throws Exception {
            String columnName = "last_disposition";
            for (Long campaignId : domain.getCampaignIds()) {
                try {
                    String tableName = "pd_campaign_" + campaignId + "_number_state";
                    if (tableExists(customerStmt, tableName)) {
                        updateCustomerDBColumn(tableName, columnName, ColType.LONG);
                        if (log.isDebugEnabled())
                            log.debug("Column " + columnName + " updated for campaign " + campaignId);
                    } else {
                        if (log.isDebugEnabled())
                            log.debug("Skip update for column " + columnName + " for campaign " + campaignId);
                    }
                } catch (Throwable th) {
                    log.error("Error when update column for campaign id=" + campaignId, th);
                }
            }
        }

    }

    /**
     * Replaces pd_campaign_index with a two-column index and drops postponed, crm_fk and state
     * from the recording table. VoicemailDataConverter only converts while crm_fk exists, so it
     * has to run before this update.
     */
    static class RecordingsColIdxUpdater extends LocalDomainUpdater {

        RecordingsColIdxUpdater() {
            super(false, true);
        }

        public void run() throws Exception {
            String tblName = "partition_" + domain.partitionId + "_recording";
            if (tableExists(customerStmt, tblName)) {
                removeIndex(customerStmt, tblName, "pd_campaign_index");
                createIndex(customerStmt, tblName, "campaign_recording_status_index", null, "`pd_campaign_fk`, `recording_status`");
                removeColumn(customerStmt, tblName, "postponed");
                removeColumn(customerStmt, tblName, "crm_fk");
                removeColumn(customerStmt, tblName, "state");
            }
        }
    }


    /**
     * One INSERT IGNORE per NumberCategory value; existing ids keep their names.
     */
    static class NumberCategoryUpdater extends MainDBUpdater {
        NumberCategoryUpdater() {
            super(DBKind.MAIN);
        }

        public void run() throws Exception {

            PreparedStatement stmt = mainConn.prepareStatement("insert ignore into number_category (id, name) values (?, ?)");
            for (NumberCategory category : NumberCategory.values()) {
                stmt.setLong(1, category.getId());
                stmt.setString(2, category.getName());
                stmt.executeUpdate();
            }
        }
    }


    /**
     * Sets a missing number_category_fk on dnis rows through an application connection it opens
     * itself. Names starting with 8 get 1 without a dial plan and 2 with one, names starting with
     * 555 get 3, and all others 0. Example: 8005551234 with no dial plan gets 1. Rows that already
     * have a category are untouched.
     */
    static class DNISNumberCategoryUpdater extends CustomerDBUpdater {

        public void run() throws Exception {
            Connection conn = null;
            Statement stmt = null;
            try {
                conn = DBCon.getAppConnection(true);
                stmt = conn.createStatement();
                stmt.executeUpdate(
                        "update dnis set number_category_fk = case " +
                            "when name like '8%' and dial_plan_fk is null then 1 " +
                            "when name like '8%' and dial_plan_fk is not null then 2 " +
                            "when name like '555%' then 3 else 0 end " +
                        "where number_category_fk is null");
                log.debug("DNISes updated: " + stmt.getUpdateCount());
            } finally {
                SqlUtil.close(stmt);
                SqlUtil.close(conn);
            }

        }
    }


    /**
     * Creates the domain's customer_settings row from the ftp and report ftp fields of its
     * main-database domain row, only when the row is missing; a missing domain row creates
     * nothing. Also runs for new domains.
     */
    static class DomainFileTransferCredentialFiller extends LocalDomainUpdater {

        public DomainFileTransferCredentialFiller() {
            super(true, true);
            setRunForNewDomain(true);
        }

        public void run() throws Exception {
            log.info("Attempting to fill in the customer_settings table for the domainId=" + domain.domainId);
            try {
                ResultSet rs = customerStmt.executeQuery("select domain_fk from customer_settings where domain_fk = " + domain.domainId);
                if (!rs.next()) {
                    rs = mainStmt.executeQuery("select  ftp_host, ftp_username, ftp_password, report_ftp_host, report_ftp_username, report_ftp_password from domain where id = " + domain.domainId);
                    if (rs.next()) {
                        FTCredentials recordingCredentials = new FTCredentials(rs.getString("ftp_host"), rs.getString("ftp_username"), rs.getString("ftp_password"));
                        FTCredentials reportCredentials = new FTCredentials(rs.getString("report_ftp_host"), rs.getString("report_ftp_username"), rs.getString("report_ftp_password"));
                        CustomerSettingsUtil.insertToDatabasePlainSQL(recordingCredentials, reportCredentials, domain.domainId, customerConn, IdFactory.getFactoryForDB(domain.dbInfo));
                        log.info("domain " + domain.domainId + ": a customer settings object was created");
                    }
                } else {
                    log.debug("Customer settings have been already created for domain " + domain.domainId);
                }
            } catch (Exception e) {
                log.error("Failed to create a customer settings object for domain " + domain.domainId);
                throw e;
            }
        }
    }


    /**
     * Reads every provider id first, then migrates provider groups and hosts and each provider's
     * proxies through ITSPRework, drawing new ids from this updater's idFactory.
     */
    static class ITSPReworkMigrationUpdater extends MainDBUpdater {

        private class IdFactoryProvider implements ITSPRework.IdProvider {
            public Long getIdFor(String name) throws Exception {
                return idFactory.getIdFor(name);
            }
        }

        public void run() throws Exception {
            // get providers ids.
            Collection<Long> providers = new ArrayList<>();
            // The ids are collected and the result set closed before migrating, since the
            // migrations reuse mainStmt.
            try (ResultSet rs = mainStmt.executeQuery("SELECT id FROM provider")) {
                while (rs.next())
                    providers.add(rs.getLong(1));
            }

            IdFactoryProvider idFactoryProvider = new IdFactoryProvider();

            // migrate provider groups and hosts.
            ITSPRework.migrateProvidersGroupsAndHosts(mainStmt, idFactoryProvider, "default", 19);

            // migrate proxies.
            for (Long providerId : providers)
                ITSPRework.migrateProxies(mainStmt, idFactoryProvider, providerId);
        }
    }


    /**
     * Grants the admin permission flags to every DomainAdmin or PartitionAdmin user of the
     * partition by ORing a mask into flags2. Example: a position of 70 in ADMIN_POSITIVE_FLAGS
     * becomes 6 within flags2. The array is cloned so the shared constant keeps its values.
     */
    static class FullAdminPrivilegesUpdater extends LocalDomainUpdater {

        public FullAdminPrivilegesUpdater() {
            super(true, false);
        }

        public void run() throws SQLException {
            // admin flag bits are shifted down by 64 to address the flags2 column.
            int[] bits = UserAttributes.ADMIN_POSITIVE_FLAGS.clone();
            for (int i = 0; i < bits.length; i++) {
                bits[i] -= 64;
            }
            long flags = FlagsUtil.setFlags(0, true, bits);

            mainStmt.executeUpdate("update user as u, user_roles as ur, role as r set u.flags2=u.flags2 | " + flags +
                    " where u.partition_fk=" + domain.partitionId +
                    " AND u.id=ur.user_fk and ur.role_fk=r.id and (r.name='DomainAdmin' or r.name='PartitionAdmin')");
        }

    }


    /**
     * Renames an existing user_profile_roles table that lacks domain_fk to
     * user_profile_roles_backup. UserProfileRolesTableUpdater's CREATE TABLE IF NOT EXISTS can
     * then build the new layout; in the other order the old table would block the create. A failed
     * rename is only logged.
     */
    static class UserProfileRolesTableBackupUpdater extends MainDBUpdater {

        @Override
        public void run() {
            if (!tableExists(mainStmt, "user_profile_roles") || columnExists(mainStmt, "user_profile_roles", "domain_fk"))
                return;

            try {
                mainStmt.executeUpdate("ALTER TABLE user_profile_roles RENAME user_profile_roles_backup");
            } catch (SQLException e) {
                log.warn("Exception while trying to rename user_profile_roles table " + e.getMessage());
            }
        }
    }

    /**
     * Creates the domain-scoped user_profile_roles table with foreign keys to domain and role;
     * errors are logged, not thrown.
     */
    static class UserProfileRolesTableUpdater extends MainDBUpdater {

        @Override
        public void run() {
            try {
                mainStmt.executeUpdate("CREATE TABLE IF NOT EXISTS `user_profile_roles` (" +
                        "  `domain_fk` bigint(20) NOT NULL, " +
                        " `user_profile_fk` bigint(20) NOT NULL, " +
                        " `role_fk` bigint(20) NOT NULL, " +
                        " PRIMARY KEY  (`domain_fk`, `user_profile_fk`,`role_fk`), " +
                        " KEY `domain_fk` (`domain_fk`), " +
                        " KEY `role_fk` (`role_fk`), " +
                        " KEY `user_profile_fk` (`user_profile_fk`), " +
                        " CONSTRAINT `fk_user_profile_roles_Domain` FOREIGN KEY (`domain_fk`) REFERENCES `domain` (`id`), " +
                        "  CONSTRAINT `fk_user_profile_roles_User_Profile_roles` FOREIGN KEY (`role_fk`) REFERENCES `role` (`id`))");
            } catch (SQLException e) {
                log.error("Exception while creating user_profile_roles table", e);
            }
        }
    }

    /**
     * Builds the default settings XML once, at construction, and run writes it into every domain
     * row whose settings are NULL or empty. If building fails, the error is logged and
     * defaultConfig stays null.
     */
    static class DefaultDomainConfigUpdater extends LocalDomainUpdater {
        private String defaultConfig;

        public DefaultDomainConfigUpdater() {
            super(true, false);
            try {
                defaultConfig = new DomainConfig(null).getXML();
            } catch (Exception e) {
                log.error("Exception while creation of default domain config", e);
            }
        }


        public void run() throws Throwable {
            mainStmt.executeUpdate("update domain set settings = " +SqlUtil.quoteSQLString(defaultConfig) +" where settings is null or length(settings)=0" );
        }
    }

    /**
     * Base for rewriting multiselect restriction values from the rows (id, value) returned by
     * getQuery, which subclasses supply. Rows with id 0 or a NULL value are skipped, and only
     * changed values are written.
     */
    private static class MultichoiceFieldRestrictionUpdater extends LocalDomainUpdater {

        public MultichoiceFieldRestrictionUpdater() {
            super(false, true);
        }

        protected String getQuery() {
            return "";
        }

        /**
         * The split regex matches one backslash followed by any run of the letter s. Exactly two
         * parts A and B give A\A\B; any other count returns the value as it is. Example: x\y
         * becomes x\x\y.
         */
        private static String convertValue(String v) {
            List<String> list = new ArrayList<>(Arrays.asList(v.split("\\\\s*")));

            if (list.size() == 2 && list.get(1) != null && list.get(0) != null) {
                return list.get(0) + "\\" + list.get(0) + "\\" + list.get(1);
            }

            return v;
        }

        public void run() throws Throwable {

            ResultSet rs = null;
            PreparedStatement stmt = null;


            try {
                String tableName = "crm_field_restriction";

                String query = getQuery();

                log.debug("Going to execute query: " + query);
                rs = customerStmt.executeQuery(query);

                if (rs.next()) {
                    // The update statement is prepared only when the query returns at least one
                    // row.
                    stmt = customerConn.prepareStatement("UPDATE " + tableName + " SET value=? WHERE id=?");
                    do {

                        long id = rs.getLong(1);
                        String value = rs.getString(2);

                        if (id == 0 || value == null)
                            continue;

                        String newValue = convertValue(value);
                        if (!value.equals(newValue)) {
                            stmt.setString(1, newValue);
                            stmt.setLong(2, id);
                            stmt.executeUpdate();
                        }
                    } while (rs.next());
                }
            } finally {
                SqlUtil.close(rs);
                SqlUtil.close(stmt);
            }
        }
    }

    static class CRMMultichoiceFieldRestrictionUpdater extends MultichoiceFieldRestrictionUpdater {
        public CRMMultichoiceFieldRestrictionUpdater() {
        }

        @Override
        protected String getQuery() {
            return new StringBuilder()
                .append("select r.id, r.value")
                .append(" FROM crm_restrictions c")
                .append(" JOIN crm_field_restriction r ON r.id=c.crm_field_restriction_fk")
                .append(" WHERE c.partition_fk=").append(domain.partitionId)
                .append(" AND r.restriction_type IN (4, 5)")
                .toString();
        }
    }
    
    static class CAVMultichoiceFieldRestrictionUpdater extends MultichoiceFieldRestrictionUpdater {
        public CAVMultichoiceFieldRestrictionUpdater() {
        }

        @Override
        protected String getQuery() {
            return new StringBuilder()
                .append("select r.id, r.value")
                .append(" FROM cav_group cg")
                .append(" JOIN cav ON cg.id=cav.cav_group_fk")
                .append(" JOIN cav_restrictions cr ON cr.cav_fk=cav.id")
                .append(" JOIN crm_field_restriction r ON r.id = cr.crm_field_restriction_fk")
                .append(" WHERE cg.domain_fk=").append(domain.domainId)
                .append(" AND r.restriction_type IN (4, 5)")
                .toString();
        }
    }
    
    static class WorksheetMultichoiceFieldRestrictionUpdater extends MultichoiceFieldRestrictionUpdater {
        public WorksheetMultichoiceFieldRestrictionUpdater() {
        }

        @Override
        protected String getQuery() {
            return new StringBuilder()
                .append("select r.id, r.value")
                .append(" FROM pd_campaign c")
                .append(" JOIN pd_question q ON c.id=q.pd_campaign_fk")
                .append(" JOIN pd_question_restrictions qr ON qr.pd_question_fk=q.id")
                .append(" JOIN crm_field_restriction r ON r.id=qr.crm_field_restriction_fk")
                .append(" WHERE c.domain_fk=").append(domain.domainId)
                .append(" AND r.restriction_type IN (4, 5)")
                .toString();
        }
    }

    static class MediaPathUpdaterStaticMethods {
        // rewrites the old audio root prefixes stored in the given column
        public static void updateTableField(String tableName, String fieldName, Statement statement) throws SQLException {
            // Rewrites two older audio root prefixes to the current root in one column: the first
            // statement handles values under the older home-directory root, the second values
            // under the .net root. replace() changes every occurrence in a matching value, while
            // LIKE only selects rows by prefix; each row count is logged.
            String statementTxt = "UPDATE " + tableName + " SET " + fieldName + "=replace(" + fieldName + ", '/home/five9inf/audio', '/five9inf/audio') WHERE " + fieldName + " LIKE '/home/five9inf/audio%'";
            int rowsUpdated = statement.executeUpdate(statementTxt);
            log.info("DB: " + tableName + "." + fieldName + " : " + rowsUpdated + " rows updated: '/home/five9inf/audio' -> '/five9inf/audio");

            statementTxt = "UPDATE " + tableName + " SET " + fieldName + "=replace(" + fieldName + ", '/five9inf/audio.net/', '/five9inf/audio/') WHERE " + fieldName + " LIKE '/five9inf/audio.net/%'";
            rowsUpdated = statement.executeUpdate(statementTxt);
            log.info("DB: " + tableName + "." + fieldName + " : " + rowsUpdated + " rows updated: '/five9inf/audio.net/' -> '/five9inf/audio/'");
        }
    }

    /**
     *  this updater sets the schedule_type field and the name of app_schedule records with
     *  app_schedule_type_fk = 1, depending on the name prefix "REALTIME-%", "SCHEDULE-%", "IMMEDIATE-%" or "WS-%".
     */
    static class ScheduleTypeUpdater extends LocalDomainQueryUpdater {

        /**
         * LIKE patterns for the name prefixes; the same patterns drive both CASE expressions
         * below.
         */
        private static final String SCHEDULED_PREFIX = "SCHEDULE-%";
        private static final String REALTIME_PREFIX = "REALTIME-%";
        private static final String WS_IMMEDIATE_PREFIX = "IMMEDIATE-%";
        private static final String WS_SCHEDULED_PREFIX = "WS-%";
        /**
         * MySQL evaluates single-table UPDATE assignments left to right, so schedule_type is
         * computed from the old name before name is rewritten; swapping them would classify by the
         * new names and fall into the ELSE branch. Example: WS-123 gets FtpFastWS and becomes
         * Scheduled update, while an unmatched name gets FtpUI and keeps its name. #PARTITION_ID
         * remains a literal token in this string.
         */
        private static final String UPDATE_SQL =
                new StringBuilder().append(" UPDATE app_schedule ")
                .append("SET   ")
                .append(" schedule_type = CASE   ")
                .append(    "    WHEN name LIKE '").append(REALTIME_PREFIX).append("' THEN ").append(ScheduleType.RealtimeUI.value)
                .append(    "      WHEN name LIKE '").append(SCHEDULED_PREFIX).append("' THEN ").append(ScheduleType.FtpUI.value)
                .append(    "      WHEN name LIKE '").append(WS_IMMEDIATE_PREFIX).append("' THEN ").append(ScheduleType.ImmediateWS.value)
                .append(    "      WHEN name LIKE '").append(WS_SCHEDULED_PREFIX).append("' THEN ").append(ScheduleType.FtpFastWS.value)
                .append(    "      ELSE ").append(ScheduleType.FtpUI.value).append(   " END,")
                .append( "    name = CASE   ")
                    .append(  "    WHEN name LIKE '").append(REALTIME_PREFIX).append("' THEN '").append("Realtime update").append("'")
                    .append(  "      WHEN name LIKE '").append(SCHEDULED_PREFIX).append("' THEN '").append("Scheduled update").append("'")
                    .append(  "      WHEN name LIKE '").append(WS_IMMEDIATE_PREFIX).append("' THEN '").append("Immediate update").append("'")
                    .append(  "      WHEN name LIKE '").append(WS_SCHEDULED_PREFIX).append("' THEN '").append("Scheduled update").append("'")
                    .append(  "      ELSE name  END ")
                .append(  "  WHERE partition_fk = ").append("#PARTITION_ID").append( " AND app_schedule_type_fk = 1").toString();

        public ScheduleTypeUpdater() {
            // Hands UPDATE_SQL to LocalDomainQueryUpdater, targeting the main database.
            super(DBKind.MAIN, UPDATE_SQL);
        }

    }
    /**
     * goes through campaigns.
     * if file_transfer_credentials_fk field is null for a campaign, assigns a FK to the campaign to the value found in ftp_* fields.
    */
    static class CampaignFileTransferCredentialFiller extends LocalDomainUpdater {
        public CampaignFileTransferCredentialFiller() {
            super(false, true);
        }

        /**
         * Every matching campaign gets its own new credentials row, with no sharing between equal
         * credentials. A failed insert skips that campaign, which keeps a NULL key; the count
         * covers only successes.
         */
        @Override
        public void run() throws SQLException {
            if (log.isDebugEnabled())
                log.debug("Attempting to fill in file_transfer_credentials_fk field in a pd_campaign table for domainId="+domain.domainId);

            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update pd_campaign set file_transfer_credentials_fk = ? where id = ?");
                String sql = String.format("SELECT id, ftp_hostname, ftp_username, ftp_password FROM pd_campaign WHERE file_transfer_credentials_fk IS NULL AND domain_fk = %1$d AND ftp_hostname IS NOT NULL AND ftp_hostname<>''", domain.domainId);
                rs = customerStmt.executeQuery(sql);

                int nCredentials = 0;
                while (rs.next()) {
                    long id = rs.getLong(1);
                    FTCredentials credential = new FTCredentials(rs.getString(2), rs.getString(3), rs.getString(4));
                    Long ftc_fk;
                    log.info("going to insert a value (" + credential + ") into the credentials table");
                    try {
                        FTCredentialUtil.insertToDatabasePlainSQL(credential, domain.domainId, customerConn, IdFactory.getFactoryForDB(domain.dbInfo));
                        ftc_fk = credential.getId();
                        if (ftc_fk == null) {
                            throw new Exception("credentials table returned null as ID of created object for " + credential);
                        }
                    } catch (Exception e) {
                        log.warn("failed to create a credentials: " + credential, e);
                        continue;
                    }
                    stmtUpdate.setLong(1, ftc_fk);
                    stmtUpdate.setLong(2, id);
                    stmtUpdate.executeUpdate();
                    ++nCredentials;
                }
                log.info("domain " + domain.domainId + ": " + nCredentials + " credentials were created for campaigns");

            } catch (SQLException e) {
                log.error("Error while modifying pd_campaign table:", e);
                throw e;
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }
    }
    /**
     * goes through dispositions.
     * if file_transfer_credentials_fk field is null for a disposition, assigns a FK to a credentials set with the
     * same host, user, and password.
    */
    static class DispositionFileTransferCredentialFiller extends LocalDomainUpdater {
        public DispositionFileTransferCredentialFiller() {
            super(false, true);
        }

        @Override
        public void run() throws SQLException {
            if (log.isDebugEnabled())
                log.debug("Attempting to fill in file_transfer_credentials_fk field in a pd_disposition table for partition_fk=" + domain.partitionId + "(domain_fk="+domain.domainId+")");

            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update pd_disposition set file_transfer_credentials_fk = ? where id = ?");
                String sql = String.format("SELECT id, ftp_hostname, ftp_username, ftp_password FROM pd_disposition WHERE file_transfer_credentials_fk IS NULL AND partition_fk = %1$d AND ftp_hostname IS NOT NULL AND ftp_hostname<>''", domain.partitionId);
                rs = customerStmt.executeQuery(sql);

                Map<FTCredentials, Long> credentials = new HashMap<FTCredentials, Long>();
                Long ftc_fk;
                while (rs.next()) {
                    long id = rs.getLong(1);
                    FTCredentials credential = new FTCredentials(rs.getString(2), rs.getString(3), rs.getString(4));
                    // Equal credentials share one row. FTCredentials is the map key, so a later
                    // disposition with credentials equal to an earlier one under its equals reuses
                    // the id stored for the first.
                    if (credentials.containsKey(credential)) {
                        ftc_fk = credentials.get(credential);
                    } else {
                        log.info("going to insert a value (" + credential + ") into the credentials table");
                        try {
                            FTCredentialUtil.insertToDatabasePlainSQL(credential, domain.domainId, customerConn, IdFactory.getFactoryForDB(domain.dbInfo));
                            ftc_fk = credential.getId();
                            credentials.put(credential,ftc_fk);
                            if (ftc_fk == null) {
                                throw new Exception("credentials table returned null as ID of created object for " + credential);
                            }
                        } catch (Exception e) {
                            log.warn("failed to create a credentials: " + credential, e);
                            continue;
                        }
                    }

                    stmtUpdate.setLong(1, ftc_fk);
                    stmtUpdate.setLong(2, id);
                    stmtUpdate.executeUpdate();

                }
                // credentials.size() counts the distinct credentials met, not the dispositions
                // updated.
                log.info("domain " + domain.domainId + ": " + credentials.size() + " credentials were created for dispositions");

            } catch (SQLException e) {
                log.error("Error while modifying pd_disposition table:", e);
                throw e;
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }
    }

    static class FileTransferCredentialFiller extends LocalDomainUpdater {

        public FileTransferCredentialFiller() {
            super(false, true);
        }

        @Override
        public void run() throws SQLException {
            // Before filling, the column is made a nullable bigint, its foreign key is dropped,
            // zeros are turned into NULL and the key is recreated to file_transfer_credentials.id.
            // The zeros must go first because a foreign key accepts NULL but needs a matching row
            // for any other value.
            String tableName = FileRequestTableImpl.getTableName(domain.partitionId);
            enforceColumnCorrectness(customerStmt, tableName, "file_transfer_credentials_fk", "bigint", AllowNull.YES, null, false, "`file_transfer_credentials_fk` BigInt Default null");
            removeForeignKey(customerStmt, tableName, "file_transfer_credentials_fk");
            customerStmt.executeUpdate("update "+tableName+" set file_transfer_credentials_fk=null where file_transfer_credentials_fk=0");
            createForeignKey(customerStmt, "fk_" + tableName + "_ftc", tableName, "file_transfer_credentials_fk", "file_transfer_credentials", "id");

            if (log.isDebugEnabled())
                log.debug("Attempting to fill in file_transfer_credentials_fk field in " + tableName + " table for partition_fk=" + domain.partitionId + "(domain_fk="+domain.domainId+")");

            PreparedStatement stmtUpdate = null;
            ResultSet rs = null;
            try {
                stmtUpdate = customerConn.prepareStatement("update "+tableName+" set file_transfer_credentials_fk = ? where id = ?");
                rs = customerStmt.executeQuery("SELECT id, hostname, username, password FROM " + tableName + " WHERE file_transfer_credentials_fk IS NULL");

                Map<FTCredentials, Long> credentials = new HashMap<FTCredentials, Long>();
                Long ftc_fk;
                int nRows = 0;
                while (rs.next()) {
                    long id = rs.getLong(1);
                    FTCredentials credential = new FTCredentials(rs.getString(2), rs.getString(3), rs.getString(4));
                    if (credentials.containsKey(credential)) {
                        ftc_fk = credentials.get(credential);
                    } else {
                        log.info("going to insert a value (" + credential + ") into the credentials table");
                        try {
                            FTCredentialUtil.insertToDatabasePlainSQL(credential, domain.domainId, customerConn, IdFactory.getFactoryForDB(domain.dbInfo));
                            ftc_fk = credential.getId();
                            if (ftc_fk == null) {
                                throw new Exception("credentials table returned null as ID of created object for " + credential);
                            }
                            // The id is cached only after the null check, so a failed insert
                            // caches nothing and the next row with the same credentials tries
                            // again.
                            credentials.put(credential, ftc_fk);
                        } catch (Exception e) {
                            log.warn("failed to create a credentials: " + credential, e);
                            continue;
                        }
                    }

                    stmtUpdate.setLong(1, ftc_fk);
                    stmtUpdate.setLong(2, id);
                    stmtUpdate.executeUpdate();
                    ++nRows;
                }
                log.info("domain " + domain.domainId + ": " + nRows + " requests were updated and " + credentials.size() + " credentials were created for file_transfer_requests");

            } catch (SQLException e) {
                log.error("Error while modifying " + tableName + " table:",e);
                throw e;
            } finally {
                closeResultSet(rs);
                closeStatement(stmtUpdate);
            }
        }
    }

    /**
     * Converts the stored file names of uploaded email files from absolute paths to paths relative
     * to the NAS root, minus the audio root prefix, through the partition's entity beans. Names
     * not starting with the separator are left alone. Every failure is logged and swallowed, so
     * run never throws.
     */
    static class EmailPathUpdater extends LocalDomainUpdater {

        public EmailPathUpdater() {
            super(false, true);
        }
        
        private void proceed() {
            try {
                NASFileUtilImpl.initIfNeed();
                PDEmailUploadedFileLocalHome emailLocalHome = PDEmailUploadedFileUtil.getLocalHome(domain.partitionId);
                for (PDEmailUploadedFileLocal emailLocal : emailLocalHome.findAllByPartition(domain.partitionId)) {
                    try {
                        String filename = emailLocal.getFilename();
                        if (!filename.startsWith(File.separator)) {
                            //it seems that it's already in correct format
                            continue;
                        }
                        String newFilename = FileUtils.getNasFileUtil().getRelativePath(new File(filename));
                        String oldPrefix = AudioConstants.AUDIO_ROOT_PATH + File.separator;
                        // The length check keeps a bare separator from being stripped: with an
                        // empty AUDIO_ROOT_PATH the prefix is just the separator, of length 1, and
                        // the name is kept as is.
                        if (oldPrefix.length() > 1 && newFilename.startsWith(oldPrefix)) {
                            newFilename = newFilename.substring(oldPrefix.length());
                        }
                        
                        log.info("EmailPathUpdater: going to change filename '" + filename + "' to '" + newFilename + "'");
                        emailLocal.setFilename(newFilename);
                    } catch(Throwable th) {
                        log.warn("EmailPathUpdater: failed to proceed the email with id=" + emailLocal.getId() + " : trying to continue");
                    }
                }
            } catch (Throwable th) {
                log.warn("EmailPathUpdater: failed to update email paths for domain#" + domain.domainId);
            }
        }

        
        @Override
        public void run() throws Exception {
            proceed();
        }
        
    }

    /**
     * Supplies the queries for MultiselectValuesOrderingByIdsUpdater on the account's CDR custom
     * field values: CAV ids with a type 5 restriction, rows for those ids containing a backslash,
     * and an update keyed by session_fk and ccf_fk. Values are compared with, and rewritten to,
     * makeOrder's result.
     */
    static class CavMultiselectValuesOrderingByIdsUpdater extends MultiselectValuesOrderingByIdsUpdater {
        
        private static final String MULTISELECT_TYPES_QUERY =
            "select distinct cav_restrictions.cav_fk from crm_field_restriction join cav_restrictions on crm_field_restriction.id=cav_restrictions.crm_field_restriction_fk where crm_field_restriction.restriction_type=5";
        
        private final String DATA_QUERY_BEGIN = "select * from account_%1$d_cdr_ccf where ccf_fk in (%2$s) ";
        /**
         * The eight backslashes in source become four in the string. MySQL's string parsing halves
         * them to two, and LIKE treats those as one literal backslash, so the pattern matches any
         * value containing a backslash.
         */
        private final String DATA_QUERY_END = "and value like '%\\\\\\\\%'";
        private final String DATA_UPDATE_QUERY = "update account_%1$d_cdr_ccf set value=? where session_fk=? and ccf_fk=?";
        
        @Override
        protected String getMultiselectTypesQuery() {
            return MULTISELECT_TYPES_QUERY;
        }

        @Override
        protected String getDataSelectingQuery(ArrayList<Long> types) {
            return String.format(DATA_QUERY_BEGIN, domain.accountId, StringUtils.join(types, ",")) + DATA_QUERY_END;
        }

        @Override
        protected String getDataUpdatingQuery() {
            return String.format(DATA_UPDATE_QUERY, domain.accountId);
        }

        @Override
        protected boolean isValueHasCorrectOrder(ResultSet rs) throws SQLException {
            String oldValue = rs.getString("value");
            String newValue = makeOrder(oldValue);
            // A value is already ordered when makeOrder leaves it unchanged; only the other rows
            // are updated.
            if (oldValue.equals(newValue)) {
                return true;
            }
            return false;
        }

        @Override
        protected void updateValue(PreparedStatement stmt, ResultSet rs) throws SQLException {
            String oldValue = rs.getString("value");
            String newValue = makeOrder(oldValue);
            stmt.setString(1, newValue);
            long sessionFk = rs.getLong("session_fk");
            stmt.setLong(2, sessionFk);
            long ccfFk = rs.getLong("ccf_fk");
            stmt.setLong(3, ccfFk);
            if (log.isDebugEnabled()) {
                log.debug("Update value from '" + oldValue + "' to '" + newValue + "' session_fk=" + sessionFk + ", ccf_fk=" + ccfFk);
            }
            stmt.executeUpdate();
        }
    }

    /**
     * Same scheme for the partition's CRM data: field types with a type 5 restriction, rows of
     * those types containing a backslash, and updates keyed by crm_fk and type.
     */
    static class CrmMultiselectValuesOrderingByIdsUpdater extends MultiselectValuesOrderingByIdsUpdater {

        private static final String MULTISELECT_TYPES_QUERY =
            "select distinct crm_field_info.type as type from crm_field_info join crm_restrictions on crm_field_info.id=crm_restrictions.type join crm_field_restriction on crm_restrictions.crm_field_restriction_fk=crm_field_restriction.id where crm_field_restriction.restriction_type=5";

        private final String DATA_QUERY_BEGIN = "select * from partition_%1$d_crm_data where type in (%2$s) ";
        private final String DATA_QUERY_END = "and data like '%\\\\\\\\%'";
        private final String DATA_UPDATE_QUERY = "update partition_%1$d_crm_data set data=? where crm_fk=? and type=?";

        @Override
        protected String getMultiselectTypesQuery() {
            return MULTISELECT_TYPES_QUERY;
        }

        @Override
        protected String getDataSelectingQuery(ArrayList<Long> types) {
            return String.format(DATA_QUERY_BEGIN, domain.partitionId, StringUtils.join(types, ",")) + DATA_QUERY_END;
        }

        @Override
        protected String getDataUpdatingQuery() {
            return String.format(DATA_UPDATE_QUERY, domain.partitionId);
        }

        @Override
        protected boolean isValueHasCorrectOrder(ResultSet rs) throws SQLException {
            String oldValue = rs.getString("data");
            String newValue = makeOrder(oldValue);
            if (oldValue.equals(newValue)) {
                return true;
            }
            return false;
        }

        @Override
        protected void updateValue(PreparedStatement stmt, ResultSet rs) throws SQLException {
            String oldValue = rs.getString("data");
            String newValue = makeOrder(oldValue);
            stmt.setString(1, newValue);
            long crmFk = rs.getLong("crm_fk");
            stmt.setLong(2, crmFk);
            long type = rs.getLong("type");
            stmt.setLong(3, type);
            if (log.isDebugEnabled()) {
                log.debug("Update data from '" + oldValue + "' to '" + newValue + "' crm_fk=" + crmFk + ", type=" + type);
            }
            stmt.executeUpdate();
        }
    }
    
    /**
     * Same scheme for default restriction values: ids of restrictions attached to CAVs that have a
     * type 5 restriction, narrowed to type 10 restrictions whose value contains a backslash, and
     * updates by id.
     */
    static class DefaultCavMultiselectValuesOrderingByIdsUpdater extends MultiselectValuesOrderingByIdsUpdater {
        
        private static final String MULTISELECT_TYPES_RESTRICTION_IDS = 
                "select crm_field_restriction_fk from cav_restrictions join "
                + "(select cav_restrictions.cav_fk cavId from crm_field_restriction join cav_restrictions on crm_field_restriction.id=cav_restrictions.crm_field_restriction_fk "
                + "where crm_field_restriction.restriction_type=5) crmFks on cav_restrictions.cav_fk=crmFks.cavId";
        private final String DATA_SELECT_BEGIN = 
                "select * from crm_field_restriction where restriction_type=10 and value like '%\\\\\\\\%' and id in ";
        private final String DATA_SELECT_END = "(%1$s)";
        private final String DATA_UPDATE = "update crm_field_restriction set value=? where id=?";
        
        @Override
        protected String getMultiselectTypesQuery() {
            return MULTISELECT_TYPES_RESTRICTION_IDS;
        }

        @Override
        protected String getDataSelectingQuery(ArrayList<Long> types) {
            return DATA_SELECT_BEGIN + String.format(DATA_SELECT_END, StringUtils.join(types, ","));
        }

        @Override
        protected String getDataUpdatingQuery() {
            return DATA_UPDATE;
        }

        @Override
        protected boolean isValueHasCorrectOrder(ResultSet rs) throws SQLException {
            String oldValue = rs.getString("value");
            String newValue = makeOrder(oldValue);
            if (oldValue.equals(newValue)) {
                return true;
            }
            return false;
        }

        @Override
        protected void updateValue(PreparedStatement stmt, ResultSet rs) throws SQLException {
            String oldValue = rs.getString("value");
            String newValue = makeOrder(oldValue);
            stmt.setString(1, newValue);
            long id = rs.getLong("id");
            stmt.setLong(2, id);
            if (log.isDebugEnabled()) {
                log.debug("Update default cav value from '" + oldValue + "' to '" + newValue + "' id=" + id);
            }
            stmt.executeUpdate();
        }
    }

    /**
     * Creates a carrier group for every distinct group name in channel_cfg and
     * sip_providers_channels, then re-initializes the Carrier id sequence from the carrier table.
     * Errors are logged and the updater returns normally.
     */
    static class CarrierGroupsCollector extends CarrierGroupsAbstractUpdater {

        @Override
        public void run() throws Exception {
            Statement stmt = null;

            try {
                // A separate statement keeps this result set open while getCarrierGroupByName runs
                // its own queries on mainStmt, which would otherwise close it.
                stmt = mainConn.createStatement();

                ResultSet rs = stmt.executeQuery("select distinct grp from channel_cfg where grp is not null union " +
                                                     "select distinct grp from sip_providers_channels where grp is not null");

                while (rs.next()) {
                    getCarrierGroupByName(rs.getString(1));
                }

                idFactory.initShortIdFromTable("carrier", "Carrier", 1L);
            } catch (Exception e) {
                log.error("Error populating carrier_groups table", e);
                return;
            } finally {
                SqlUtil.close(stmt);
            }
        }
    }


    /**
     * This class create or update carrier groups
     *
    */
    public abstract static class CarrierGroupsAbstractUpdater extends MainDBUpdater {

        private final HashMap<String, Short> carrierGroupsByName = new HashMap<String, Short>();

        public CarrierGroupsAbstractUpdater() {
            super(DBKind.MAIN);
        }

        /**
         * Resolves a group name to its id by checking carrierGroupsByName, then carrier_groups by
         * quoted name. Failing both, it inserts a new row with carrier_fk 0 and an id from the
         * CarrierGroup sequence, which is first initialized from carrier_groups while the map is
         * empty.
         */
        protected short getCarrierGroupByName(String name) throws SQLException {
            Short groupId = carrierGroupsByName.get(name);
            if (groupId == null) {
                ResultSet rs = mainStmt.executeQuery("select id from carrier_groups where name = " + SqlUtil.quoteSQLString(name));

                if (rs.next()) {
                    groupId = rs.getShort(1);
                } else {
                    if (carrierGroupsByName.isEmpty()) {
                        idFactory.initShortIdFromTable("carrier_groups",
                                                       "CarrierGroup",
                                                       1L);
                    }
                    groupId = IdFactory.getShortIdFor("CarrierGroup");
                    mainStmt.executeUpdate("insert into carrier_groups (id, name, carrier_fk) values (" +
                                               groupId + ", " + SqlUtil.quoteSQLString(name) + ", 0)");
                }
            }

            return groupId;
        }
    }

    /**
     * Rewrites every domain's settings XML with an auto-calls threshold of 100, whatever value was
     * stored before. A missing domain row or any error is logged and not thrown.
     */
    static class AutoCallsThresholdDomainConfigUpdater extends LocalDomainUpdater {

        public AutoCallsThresholdDomainConfigUpdater() {
            super(true, false);
        }

        @Override
        public void run() throws Throwable {
            try {
                String sqlQuery = "SELECT settings FROM domain WHERE id="+domain.domainId;
                ResultSet rs = mainStmt.executeQuery(sqlQuery);
                try {
                    if(rs.next()){
                        String domainSettings = rs.getString(1);
                        DomainConfig domainConfig = new DomainConfig(domainSettings);
                        domainConfig.setAutoCallsThreshold(100); //default value to database
                        domainSettings = domainConfig.getXML();
                        String sqlUpdate = "UPDATE domain SET settings = " + SqlUtil.quoteSQLString(domainSettings) + 
                        " WHERE id="+domain.domainId;
                        log.debug("Going to execute SQL: " + sqlUpdate);
                        mainStmt.executeUpdate(sqlUpdate);

                    } else {
                        log.error("Query '" + sqlQuery + "' does not found domain!");
                    }
                } finally {
                    SqlUtil.close(rs);
                }
            } catch (Exception ex) {
                log.error("Unexpected error!", ex);
            }
        }

    }

    /**
     * Ensure all password policy fields in domain table are NULLable
     *
     */
    static class AlterPwdPolicyFieldsToNullableUpdater extends CompositeUpdater {
        /**
         * Part 1 changes the main-database columns once, then part 2 cleans each domain's values.
         * Part 2 writes NULL into these columns, which needs part 1 to have made them nullable
         * first.
         */
        public AlterPwdPolicyFieldsToNullableUpdater() {
            add(new AlterPwdPolicyFieldsToNullableUpdaterPart1());
            add(new AlterPwdPolicyFieldsToNullableUpdaterPart2());
        }
    }

    private static class AlterPwdPolicyFieldsToNullableUpdaterPart1 extends MainDBUpdater {
        @Override
        public void run() throws Exception {

            // Each column becomes nullable, with its default taken from the matching
            // PwdPolicyEntry.
            String alterSQL = "ALTER TABLE domain "
                    + "MODIFY min_pwd_len tinyint(4) NULL default " + PwdPolicyEntry.MIN_LENGTH.getDefValue() + ", "
                    + "MODIFY min_capital_chars_cnt tinyint(4) NULL default " + PwdPolicyEntry.CAPITAL_SMBL.getDefValue() + ", "
                    + "MODIFY min_digital_chars_cnt tinyint(4) NULL default " + PwdPolicyEntry.DIGIT.getDefValue() + ", "
                    + "MODIFY min_special_chars_cnt tinyint(4) NULL default " + PwdPolicyEntry.SPECIAL_SMBL.getDefValue() + ", "
                    + "MODIFY admin_lockout_limit tinyint(4) NULL default " + PwdPolicyEntry.ADMINLOCKOUT.getDefValue() + ", "
                    + "MODIFY user_lockout_limit tinyint(4) NULL default " + PwdPolicyEntry.LOCKOUT.getDefValue() + ", "
                    + "MODIFY pwd_history_size tinyint(4) NULL default " + PwdPolicyEntry.REUSELIFE.getDefValue() + ", "
                    + "MODIFY pwd_expiration smallint(6) NULL default "+ PwdPolicyEntry.TIMELIFE.getDefValue();

            log.info("changing nullability for password policy fields: " + alterSQL);

            mainStmt.execute(alterSQL);
        }
    }

    private static class AlterPwdPolicyFieldsToNullableUpdaterPart2 extends LocalDomainUpdater {
        public AlterPwdPolicyFieldsToNullableUpdaterPart2() {
            super(true, false);
        }

        @Override
        public void run() throws Throwable {

            log.info("updating default values for password policy fields - domain " + domain.domainId);

            // MessageFormat fills both {0} with the field name; the pattern contains no single
            // quotes, which MessageFormat would treat as escapes. Zero or negative values become
            // NULL. Example: min_pwd_len 0 becomes NULL.
            String updatePattern = "UPDATE domain SET {0} = NULL WHERE {0} <= 0 AND id="+domain.domainId;
            String[] fields = new String[] {
                    "min_pwd_len",
                    "min_capital_chars_cnt",
                    "min_digital_chars_cnt",
                    "min_special_chars_cnt",
                    "admin_lockout_limit",
                    "user_lockout_limit",
                    "pwd_history_size",
                    "pwd_expiration"
            };

            for (String field : fields) {
                mainStmt.execute(MessageFormat.format(updatePattern, field));
            }

            // insure correct data
            mainStmt.execute("UPDATE domain SET pwd_history_size=NULL WHERE pwd_expiration IS NULL AND id="+domain.domainId);
        }
    }


    /**
     * For the domain's dial profiles with neither default set, copies each profile's own ani into
     * def_ani_for_transfers and the domain's ani from the main database into
     * def_ani_for_conferences. Errors are logged, not thrown.
     */
    static class DialProfileDefaultAnisForTransferAndConferenceUpdater extends LocalDomainUpdater {

        public DialProfileDefaultAnisForTransferAndConferenceUpdater() {
            super(true, true);
        }

        @Override
        public void run() throws Exception {
           try {
                String domainAniQuery = "SELECT ani FROM domain WHERE id="+domain.domainId;
                ResultSet rs = mainStmt.executeQuery(domainAniQuery);
                try {
                    if(rs.next()){
                        String domainAni = rs.getString(1);
                        try {
                            log.info("Going to update default transfer/conference ANIs in dial_profile table for domain " + domain.domainId);
                            customerStmt.executeUpdate("update dial_profile set " +
                                               "def_ani_for_transfers=ani , " +
                                               "def_ani_for_conferences = " + SqlUtil.quoteSQLString(domainAni) + " " +
                                               "where " +
                                               "domain_fk=" + domain.domainId + " AND " +
                                               "def_ani_for_transfers IS NULL AND " +
                                               "def_ani_for_conferences IS NULL");
                        } catch (Exception e) {
                            log.error("Error while modifying dial_profile table:", e);
                        }

                    } else {
                        log.error("Query '" + domainAniQuery + "' does not found domain!");
                    }
                } finally {
                    SqlUtil.close(rs);
                }
            } catch (Exception ex) {
                log.error("Unexpected error!", ex);
            }
        }
    }
    /**
     * Makes sure end_time exists as a bigint not null default 0 with an index, then backfills it
     * as start_time plus duration where it is still 0. Example: start 1000 and duration 250 give
     * 1250. Errors are logged, not thrown.
     */
    static class CDRIvrEndTimeUpdater extends LocalDomainUpdater {
        public CDRIvrEndTimeUpdater() {
            super(false, true);
        }

        @Override
        public void run() throws Exception {
           try {
                enforceColumnCorrectness(
                        customerStmt,
                        getIVRTableName(),
                        "end_time",
                        "bigint",
                        AllowNull.NO,
                        new Long(0),
                        true,
                        "end_time bigint not null default 0");

                createIndex(customerStmt, getIVRTableName(), "end_time_index", null, "`end_time`");
                customerStmt.executeUpdate(new StringBuilder().append("UPDATE ")
                        .append(getIVRTableName())
                        .append(" SET end_time = start_time + duration WHERE end_time = 0")
                        .toString());

            } catch (Exception ex) {
                log.error("Unexpected error!", ex);
            }
        }
    }

    /**
     * Replaces ix_campaign_status_deleted, and the campaign_recording_status_index created by
     * RecordingsColIdxUpdater, with one four-column index on campaign, status, deleted and
     * created.
     */
    static class RecordingsTableIndexUpdater2 extends LocalDomainUpdater {
        RecordingsTableIndexUpdater2() {
            super(false, true);
        }

        @Override
        public void run() throws Exception {
            String tblName = "partition_" + domain.partitionId + "_recording";
            if (tableExists (customerStmt, tblName)) {
                removeIndex (customerStmt, tblName, "ix_campaign_status_deleted");
                removeIndex (customerStmt, tblName, "campaign_recording_status_index");
                createIndex (
                        customerStmt,
                        tblName,
                        "ix_campaign_count_n_rows",
                        null,
                        "`pd_campaign_fk`, `recording_status`, `deleted`, `created`");
            }
        }
    }

    /**
     * Inserts the given system CAV into the domain's CAV group with system_id -1, using a new id
     * from the customer CAV sequence and is_ccf 0. A missing group throws; the updater doesn't run
     * for new domains.
     */
    static class AddCavUpdater extends LocalDomainUpdater {

        private final CAVFullValue cav;

        public AddCavUpdater(CAVFullValue cav) {
            super(false, true);
            setRunForNewDomain(false);
            this.cav = cav;
        }

        private void addCav() throws Exception {
            long groupId;
            ResultSet rs = null;
            try {
                rs = customerStmt.executeQuery("SELECT id FROM cav_group WHERE system_id=-1 AND domain_fk="+domain.domainId);
                if (rs.next()) {
                    groupId = rs.getLong(1);
                } else {
                    throw new Exception("Couldn't get cav_group_id for domain: "+domain.domainId);
                }
            } finally {
                SqlUtil.close(rs);
            }

            Long cavId = customerIdFactory.getIdFor("CAV");
            log.debug("Creating new system CAV "+cav+" in group "+groupId);

            String sql = new StringBuilder().append("INSERT INTO cav (id, name, system_id, description, type, cav_group_fk, is_ccf) VALUES ").
                    append("(").append(cavId).append(",").
                    append(SqlUtil.quoteSQLString(cav.getName())).append(",").
                    append(cav.getSystemId()).append(",").
                    append(SqlUtil.quoteSQLString(cav.getDescription())).append(",").
                    append(cav.getType().getId()).append(",").
                    append(groupId).append(",").
                    append(0).
                    append(")").toString();

            log.debug("Going to execute sql "+sql);
            customerStmt.executeUpdate(sql);
        }

        @Override
        public void run() throws Exception {
            try {
                addCav();
            } catch (Exception e) {
                log.error("Exception while adding "+cav.getFullName()+" CAV in DB", e);
                throw e;
            }
        }
    }

    /**
     * Adds to a system CAV the restrictions it declares but the database lacks, matching on
     * restriction type and value. Example: declared (A,1) and (B,2) with (A,1) stored adds only
     * (B,2). A non-system CAV fails at construction with IllegalArgumentException from
     * Preconditions.
     */
    static class AddRestrictionsToSystemCavUpdater extends AbstractCavUpdater {

        private final CAVFullValue cav;

        public AddRestrictionsToSystemCavUpdater(CAVFullValue cav) {
            setRunForNewDomain(false);
            Preconditions.checkArgument(cav.isSystem());
            this.cav = cav;
        }

        @Override
        public void runInOneTransaction() throws Exception {
            try {
                long groupSystemId = CAVValueUtils.getCAVGroupSystemId(cav);
                long groupId = findGroupId(groupSystemId);
                long cavId = findCavId(groupId, cav);

                List<CRMFieldRestrictionValue> dbRest = readRestrictions(cavId);
                for (CRMFieldRestrictionValue sysRestriction : cav.getFieldRestrictions()) {
                    boolean found = false;
                    for (CRMFieldRestrictionValue dbRestriction : dbRest) {
                        if (Objects.equals(sysRestriction.getRestrictionType(), dbRestriction.getRestrictionType())
                                && Objects.equals(sysRestriction.getValue(), dbRestriction.getValue())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        addRestriction(cavId, sysRestriction);
                    }
                }


            } catch (Exception e) {
                log.error("Exception while adding restrictions of "+cav.getFullName()+" CAV in DB", e);
                throw e;
            }
        }

    }

    /**
     * Recomputes the agent call, transfer and conference permission bits 97 to 103. The first step
     * clears them for users with the Agent role, and the later steps set each bit from existing
     * permission bits. Clearing must come first, since the later steps only set bits.
     */
    static class AgentCallXferConfPermissionUpdater extends CompositeUpdater {
        private final int[] bitsToClean = new int[] {97,98,99,100,101,102,103};

        AgentCallXferConfPermissionUpdater() {
            int CAN_MAKE_CALLS_TO_INBOUND_CAMPAIGNS = 38;
            int CAN_MAKE_CALL_TO_FLAG = 20;
            int CAN_CREATE_CONFERENCE_TO_FLAG = 32;
            int CAN_TRANSFER_CALLS_TO_FLAG = 18;
            //clean old permissions
            add(new UserFlagsUpdater(false, true, bitsToClean).setConditionRolesPresent("Agent"));
            //set new bits from existing permissions
            add(new UserFlagsUpdater(true, true, 103).setConditionBitsOn(CAN_MAKE_CALL_TO_FLAG).setConditionRolesPresent("Agent"));
            add(new UserFlagsUpdater(true, true, 102, 101).setConditionBitsOn(CAN_MAKE_CALL_TO_FLAG, CAN_MAKE_CALLS_TO_INBOUND_CAMPAIGNS).setConditionRolesPresent("Agent"));
            add(new UserFlagsUpdater(true, true, 98).setConditionBitsOn(CAN_TRANSFER_CALLS_TO_FLAG).setConditionRolesPresent("Agent"));
            add(new UserFlagsUpdater(true, true, 97).setConditionBitsOn(CAN_TRANSFER_CALLS_TO_FLAG, CAN_MAKE_CALLS_TO_INBOUND_CAMPAIGNS).setConditionRolesPresent("Agent"));
            add(new UserFlagsUpdater(true, true, 100).setConditionBitsOn(CAN_CREATE_CONFERENCE_TO_FLAG).setConditionRolesPresent("Agent"));
            add(new UserFlagsUpdater(true, true, 99).setConditionBitsOn(CAN_CREATE_CONFERENCE_TO_FLAG, CAN_MAKE_CALLS_TO_INBOUND_CAMPAIGNS).setConditionRolesPresent("Agent"));
        }
    }

    /**
     * Adds an id primary key to the audit table when it is missing. The column is added as
     * auto_increment first so existing rows are numbered, then modified to a plain bigint not
     * null, which keeps those numbers. If the column check fails, idColumnExists stays true and
     * nothing is altered.
     */
    static class PartitionAuditUpdater extends LocalDomainUpdater {

        public PartitionAuditUpdater() {
            super(false, true);
        }

        @Override
        public void run() throws Exception {
            ResultSet rs = null;

            boolean idColumnExists = true;
            try {
                rs = customerStmt.executeQuery(new StringBuilder().append("show columns from ")
                        .append(getAuditTableName())
                        .append(" like 'id'")
                        .toString());
                idColumnExists = rs.next();
            } catch (SQLException e) {
                log.error("Exception while obtaining information about " + getAuditTableName(), e);
            } finally {
                SqlUtil.close(rs);
            }

            if (!idColumnExists) {
                log.debug("No id column in "+getAuditTableName()+". Executing update.");

                try {

                    customerStmt.executeUpdate(new StringBuilder().append("alter table ")
                            .append(getAuditTableName())
                            .append(" add column `id` bigint not null auto_increment first, ")
                            .append("add primary key (`id`), ")
                            .append("add index `event_category_object2_event_type_index` (`event_category`,`object2_id`,`event_type`), ")
                            .append("add index `event_category_object3_event_type_index` (`event_category`,`object3_id`,`event_type`)")
                            .toString());

                    customerStmt.executeUpdate(new StringBuilder().append("alter table ")
                            .append(getAuditTableName())
                            .append(" modify column `id` bigint not null")
                            .toString());

                } catch (SQLException e) {
                    log.error("Exception while altering " + getAuditTableName(), e);
                } finally {
                    SqlUtil.close(rs);
                }

            }

        }
    }

    /**
     * Rebuilds phone_area_code_ext on every run: it creates the table when absent or deletes all
     * rows otherwise, then inserts local and international codes with their international forms.
     * Example: area code 415 gives int_code +1415 of length 5; country 44 with city 20 gives code
     * 0114420 and int_code +4420 of length 5.
     */
    static class PhoneAreaCodeExtUpdater extends MainDBUpdater {
    	private final String tableName = "phone_area_code_ext";

        private final String createTable = "CREATE TABLE IF NOT EXISTS `"+tableName+"` ("+
    			"`code` varchar(20) character set latin1 collate latin1_bin default NULL,"+
    			"`code_len` int NOT NULL default '0',"+
    			"`time_zone` varchar(250) character set latin1 collate latin1_bin default NULL,"+
    			"`gmt_offset` int(11) NOT NULL default '0',"+
    			"`int_code` varchar(20) character set latin1 collate latin1_bin default NULL,"+
    			"`int_code_len` int NOT NULL default '0',"+
    			"PRIMARY KEY  (`code`),"+
    			"KEY `code_len_index` (`code_len`),"+
    			"UNIQUE KEY `int_code_index` (`int_code`),"+
    			"KEY `int_code_len_index` (`int_code_len`)"+
    			") ENGINE=InnoDB DEFAULT CHARSET=latin1";

        private final String selectFromInternational = "SELECT "+
        		"CONCAT('011', countrycode_fk, COALESCE(citycode, '')) as code,"+
        		" 3 + CHAR_LENGTH(countrycode_fk) + CHAR_LENGTH(COALESCE(citycode,'')) as code_len,"+
        		" time_zone,"+
        		" gmt_offset,"+
        		" CONCAT('+', countrycode_fk, COALESCE(citycode, '')) as int_code,"+
        		" 1 + CHAR_LENGTH(countrycode_fk) + CHAR_LENGTH(COALESCE(citycode,'')) as int_code_len"+
        		" FROM intl_bill_rate";

        private final String selectFromLocal = "SELECT id as code, char_length(id) as code_len, " +
        		"time_zone, gmt_offset, concat('+1', id) as int_code, char_length(id) + 2 as " +
        		"int_code_len FROM area_code";
        
        private final String deleteAllData = "DELETE FROM `"+tableName+"`";

        private String insertFromSource(String source) {
             return "INSERT INTO `"+tableName+"` "+source;
        }

        @Override
        public void run() throws Exception {
        	if (!tableExists(mainStmt, tableName)) {
        		mainStmt.executeUpdate(createTable);
        	} else {
        		mainStmt.executeUpdate(deleteAllData);
        	}

        	mainStmt.executeUpdate(insertFromSource(selectFromLocal));
        	mainStmt.executeUpdate(insertFromSource(selectFromInternational));
        }
    }

    /**
     * Deletes duplicate system CAVs (system_id below zero) with the given name until one is left,
     * together with their field views, dial profile links and restrictions. Doesn't run for new
     * domains.
     */
    static class RemoveCavDuplicatesUpdater extends LocalDomainUpdater {

        private final String cavName;

        public RemoveCavDuplicatesUpdater(String cavName) {
            super(false, true);
            setRunForNewDomain(false);
            this.cavName = cavName;
        }

        private Collection<Long> getCavIds() throws SQLException
        {
            log.info("Going to get duplicate ids for cav: " + cavName);
            ArrayList<Long> ids = new ArrayList<>();

            // Ids are read highest first, so the lowest id normally survives. Example: ids 30, 20
            // and 10, none used by a disposition CCF, lose 30 and 20, and the loop stops at 10.
            try (PreparedStatement stmn = customerConn.prepareStatement("select id from cav where name=?  and  system_id < 0 order by id desc")) {
                stmn.setString(1, cavName);
                try (ResultSet rs = stmn.executeQuery()) {
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                }
            }
            return ids;
        }

        private void remove(Collection<Long> ids)
        {
            int cavCount = ids.size();
            log.info("Going to remove duplicates, count=" + cavCount);
            for (Long id : ids) {
                // cavCount only drops when a delete succeeds, and CAVs referenced as a CCF source
                // are skipped. Example: if 30 is referenced, 20 and 10 are removed and 30 remains.
                if (cavCount < 2) {
                    break;
                }
                if (isCcfCav(id)) {
                    log.info("Skip due to it's ccf, id="+id);
                    continue;
                }
                removeFieldViews(id);
                removeRestrictions(id);
                if (removeCav(id)) {
                    cavCount--;
                }
            }
            log.info("Duplicates has been removed");
        }

        private boolean isCcfCav(Long id)
        {
            log.info("Going to check ccf, id="+id);
            // A failed check is logged and counts as not referenced.
            try (ResultSet rs = customerStmt.executeQuery("select id from disposition_ccf where src_cav_fk=" +id);){
                return rs.next();
            } catch (SQLException e) {
                log.warn("Couldn't check whether cav is ccf, reason: " + e.getMessage());
            }
            return false;
        }


        private void removeFieldViews(Long id) {
            log.info("Going to select id from field_view where cav_fk=" +id);
            String query = "select id from field_view where cav_fk=?";
            try(PreparedStatement stmn = customerConn.prepareStatement(query)) {
                stmn.setLong(1, id);
                try(ResultSet rs = stmn.executeQuery()) {
                    while(rs.next()) {
                        Long fieldViewId = rs.getLong(1);
                        // Links in dial_profile_field_views are removed first, then the field view
                        // itself.
                        removeDialProfileFieldViews(fieldViewId);
                        removeFieldView(fieldViewId);
                    }
                }
            } catch (SQLException e) {
                log.warn("Failed to get field_view id" , e);
            }
        }


        private void removeDialProfileFieldViews (Long fieldViewId) {
            log.info("Going to remove dial_profile_field_views where field_view_fk=" + fieldViewId);
            String query = "delete from dial_profile_field_views where field_view_fk=?";
            try (PreparedStatement stmn = customerConn.prepareStatement(query)) {
                stmn.setLong(1, fieldViewId);
                stmn.execute();
            } catch (SQLException e) {
                log.warn("Failed to remove from dial_profile_field_views", e);
            }
        }

        private void removeFieldView (Long id) {
            log.info("Going to remove field_view where id=" + id);
            String query = "delete from field_view where id=?";
            try (PreparedStatement stmn = customerConn.prepareStatement(query)) {
                stmn.setLong(1, id);
                stmn.execute();
            } catch (SQLException e) {
                log.warn("Failed to remove from field_view", e);
            }
        }

        private void removeRestrictions(Long id)
        {
            log.info("Going to remove restrictions, id=" + id);

            // Restriction ids are read before the links are deleted, since the links are the only
            // way to find them; with no ids, nothing is deleted.
            Collection<Long> restrictionIds = getRestrictionIds(id);
            if (restrictionIds.isEmpty()) return;

            try {
                int count = customerStmt.executeUpdate("delete from cav_restrictions where cav_fk=" + id);
                log.info("restrictions has been deleted, row count = " + count);
            } catch (SQLException e) {
                log.warn("Failed to delete restrictions, reason: " + e.getMessage());
            }
            String ids = Joiner.on(",").skipNulls().join(restrictionIds);
            try {
                int count = customerStmt.executeUpdate("delete from crm_field_restriction where id in (" + ids + ")");
                log.info("restriction values has been deleted, row count = " + count);
            } catch (SQLException e) {
                log.warn("Failed to delete restriction values, reason: " + e.getMessage());
            }
        }

        private Collection<Long> getRestrictionIds(Long id)
        {
            ArrayList<Long> ids = new ArrayList<>();
            try(ResultSet rs = customerStmt.executeQuery("select crm_field_restriction_fk from cav_restrictions where cav_fk=" + id);) {

                while(rs.next()) {
                    ids.add(rs.getLong(1));
                }
            } catch (SQLException e) {
                log.warn("Failed to get restriction ids, reason: " + e.getMessage());
            }
            return ids;
        }

        private boolean removeCav(Long id)
        {
            log.info("Going to remove cav, id=" + id);

            try {
                int count = customerStmt.executeUpdate("delete from cav where id=" + id);
                log.info("Cav has been deleted, row count = " + count);
                return true;
            } catch (SQLException e) {
                log.warn("Couldn't delete cav, reason: " + e.getMessage());
            }

            return false;
        }

        @Override
        public void run() throws Exception {

            Collection<Long> ids = getCavIds();
            if (ids.size() > 1) {
                remove(ids);
            }
        }

    }


    /**
     * Implements update that changes values order
    */
    static class DefaultValueForCavOrderingByIdsUpdater extends MultiselectValuesOrderingByIdsUpdater {
        /**
         * Ids of CAVs with a type 5 restriction; their default_value is reordered when it contains
         * a backslash.
         */
        private static final String MULTISELECT_TYPES_RESTRICTION_IDS = new StringBuilder()
                .append("select distinct cav_restrictions.cav_fk cavId from crm_field_restriction ")
                .append("join cav_restrictions on crm_field_restriction.id=cav_restrictions.crm_field_restriction_fk ")
                .append("where crm_field_restriction.restriction_type=5")
                .toString();
        private final String DATA_SELECT_BEGIN = "select * from cav where default_value like '%\\\\\\\\%' and id in ";
        private final String DATA_SELECT_END = "(%1$s)";
        private final String DATA_UPDATE = "update cav set default_value=? where id=?";

        @Override
        protected String getMultiselectTypesQuery() {
            return MULTISELECT_TYPES_RESTRICTION_IDS;
        }

        @Override
        protected String getDataSelectingQuery(ArrayList<Long> types) {
            return DATA_SELECT_BEGIN + String.format(DATA_SELECT_END, StringUtils.join(types, ","));
        }

        @Override
        protected String getDataUpdatingQuery() {
            return DATA_UPDATE;
        }

        @Override
        protected boolean isValueHasCorrectOrder(ResultSet rs) throws SQLException {
            String oldValue = rs.getString("default_value");
            String newValue = makeOrder(oldValue);
            if(oldValue.equals(newValue))
                return true;
            return false;
        }

        @Override
        protected void updateValue(PreparedStatement stmt, ResultSet rs) throws SQLException {
            String oldValue = rs.getString("default_value");
            String newValue = makeOrder(oldValue);
            stmt.setString(1, newValue);
            long id = rs.getLong("id");
            stmt.setLong(2, id);
            if (log.isDebugEnabled())
                log.debug("Update default_value in cav table from '" + oldValue + "' to '" + newValue + "' id=" + id);
            stmt.executeUpdate();
        }
    }


    /**
     * Inserts each SecurityQuestionBean.STANDARD_QUESTIONS entry whose exact text isn't stored
     * yet, drawing an id from the SecurityQuestion sequence only for missing ones.
     */
    static class SecurityQuestionUpdater extends MainDBUpdater {

        @Override
        public void run() throws SQLException {
            ResultSet rs = null;
            try {
                rs = mainStmt.executeQuery("SELECT id, name FROM security_question ORDER BY id");
                Map<String, Long> map = new HashMap<String, Long>();
                while (rs.next()) {
                    Long id = rs.getLong(1);
                    String name = rs.getString(2);
                    map.put(name, id);
                }
                for (String q : SecurityQuestionBean.STANDARD_QUESTIONS) {
                    if (map.get(q) == null) {
                        String sql = "INSERT IGNORE INTO security_question (id, name) VALUES (" +
                                idFactory.getIdFor("SecurityQuestion") +
                                ", " +
                                SqlUtil.quoteSQLString(q) +
                                ")";
                        log.debug("Going to execute SQL " + sql);
                        mainStmt.executeUpdate(sql);
                    }
                }
            } finally {
                SqlUtil.close(rs);
            }
        }
    }

    /**
     * If the TCPA consent date CAV has no restrictions, adds a date format restriction and a time
     * format restriction and links both to it. A missing CAV is logged and nothing is added.
     */
    static class FixRestrictionsOfCavTcpaConcentDateUpdater extends LocalDomainUpdater {

        public FixRestrictionsOfCavTcpaConcentDateUpdater() {
            super(false, true);
            setRunForNewDomain(false);
        }

        private boolean restrictionsExist() throws SQLException {
            String cavName = SystemCAVGroup.CALL_TCPA_CONSENT_DATE.getName();
            log.info("Going to check restrictions for " + cavName);

            try(ResultSet rs = customerStmt.executeQuery("select id from cav_restrictions inner join cav on cav_fk=id where name='" + cavName + "'")) {

                if (rs.next()) {
                    return true;
                }
            }
            return false;
        }

        private void addRestrictions() throws SQLException{
            log.info("Going to add restrictions");

            Long cavId = getCavId();

            if (null == cavId) {
                log.info("Failed to get id for cav");
                return;
            }

            long dateFormatId = customerIdFactory.getIdFor("CRMFieldRestriction");
            // The insert lists no columns, so it relies on crm_field_restriction's column order
            // being id, restriction type, value.
            int count = customerStmt.executeUpdate("insert into crm_field_restriction values"
                            + " (" + dateFormatId + "," +
                            CRMFieldRestrictionType.DATE_FORMAT.getRestrictionTypeInternal() +
                            ", '" + "yyyy-MM-dd" + "')");
            log.info("Date fromat has been added, row count = " + count);

            long timeFormatId = customerIdFactory.getIdFor("CRMFieldRestriction");
            count = customerStmt.executeUpdate("insert into crm_field_restriction values"
                    + " (" + timeFormatId + "," +
                    CRMFieldRestrictionType.TIME_FORMAT.getRestrictionTypeInternal() +
                            ", '" + "HH:mm:ss.SSS" + "')");
            log.info("Time fromat has been added, row count = " + count);

            count = customerStmt.executeUpdate("insert into cav_restrictions values (" + cavId + "," + dateFormatId + ")");
            log.info("Date restriction has been added, row count = " + count);

            count = customerStmt.executeUpdate("insert into cav_restrictions values (" + cavId + "," + timeFormatId + ")");
            log.info("Time restriction has been added, row count = " + count);

        }

        private Long getCavId() throws SQLException
        {
            log.info("Going to get cav id");
            String cavName = SystemCAVGroup.CALL_TCPA_CONSENT_DATE.getName();

            try(ResultSet rs = customerStmt.executeQuery("select id from cav where name='" + cavName + "'")) {

                if (!rs.next()) {
                    return null;
                }

                return rs.getLong(1);
            }
        }

        @Override
        public void run() throws Exception {

            if (!restrictionsExist()) {
                addRestrictions();
            }
        }
    }

    /**
     * Turns web session expiration off in the domain's customer-database settings when the
     * settings are NULL or lack that element; settings that already have it are left as they are.
     * Errors are logged, not thrown.
     */
    private static class WebSessionExpirationDomainConfigUpdater extends LocalDomainUpdater{
        
        public WebSessionExpirationDomainConfigUpdater() {
            super(false, true);
        }
        
        @Override
        public void run() throws Throwable {
            try {
                String sqlQuery = "SELECT settings FROM domain_settings WHERE id=" + domain.domainId;
                ResultSet rs = customerStmt.executeQuery(sqlQuery);
                try {
                    if(rs.next()) {
                        String domainSettings = rs.getString(1);
                        DomainConfig domainConfig = new DomainConfig(domainSettings);
                        if(domainSettings == null || StrUtils.isBlank(domainConfig.getElemValue(DomainConfig.STR_WEB_SESSION_EXPIRATION_ENABLED_PATH))) {
                            domainConfig.setWebSessionExpirationEnabled(false);
                            domainSettings = domainConfig.getXML();
                            String sqlUpdate = "UPDATE domain_settings SET settings = "
                                + SqlUtil.quoteSQLString(domainSettings) + " WHERE id=" + domain.domainId;
                            log.debug("Going to execute SQL: " + sqlUpdate);
                            customerStmt.executeUpdate(sqlUpdate);
                        }
                    } else {
                        log.error("Query '"+sqlQuery+"' does not found domain!");
                    }
                } finally {
                    SqlUtil.close(rs);
                }
            } catch (Exception ex) {
                log.error("Unexpected error!", ex);
            }
        }
                
    }
    
    /**
     * Copies report folders, reports, users' canned reports and id counters from the main database
     * into the domain's customer database. With onlyRelease7Reports it first removes the release 7
     * reports, restricts the copy to the shared type 0 folders and stops after the reports.
     */
    static class MoveDataToReportTables extends LocalDomainUpdater {

        boolean onlyRelease7Reports = false;

        public  MoveDataToReportTables(boolean onlyRelease7Reports) {
            super(true, true);
            setRunForNewDomain(false);
            this.onlyRelease7Reports = onlyRelease7Reports;
        }

        @Override
        public void run() throws Exception {
            try {

                List<Long> folderIds = new ArrayList<>();
                // first copy all the folders linked to this domain
                String sqlFolderCondition =
                        "(type=0 and folder_release<5 and provider_fk=(select max(provider_fk) from report_folder where type=0 and folder_release<5 and provider_fk < 1000000000000000000))";

                if (onlyRelease7Reports){
                    ReportDBUtil.removeRelease7Reports(domain.dbInfo);
                }
                else
                {
                    // Without the flag, the domain's own custom folders are copied as well.
                    sqlFolderCondition += " OR domain_fk=" + domain.domainId; // all the current domain custom folders
                }

                Object[] rows = ReportDBUtil.executeQueryReturnRows(DBInfo.MAIN, "SELECT id, name, description, type, user_fk, shared_flag, folder_release FROM report_folder WHERE " + sqlFolderCondition);
                for(Object obj : rows) {
                    Object[] row = (Object[])obj;
                    ReportFolderValue folder = new ReportFolderValue(((Long) row[0]), ((String) row[1]), ((String) row[2]), ((Integer) row[3]), ((Long) row[4]), ((Integer) row[5]), ((Integer) row[6]));
                    folderIds.add(folder.getId());

                    // An item that already exists raises CreateException, which is logged at debug
                    // level, so reruns skip it.
                    try {
                        ReportDBUtil.createFolder(domain.dbInfo, folder);
                    } catch (CreateException e) {
                        log.debug("Folder with id=" + folder.getId() + " already exist");
                    }

                }
        
                // then all the reports linked to those folders
                String mergedFolderIds = StrUtils.join(folderIds,",");
                // With no folder ids the IN list would be empty, so the run stops here.
                if (mergedFolderIds.length() == 0){
                    log.warn("No report folders to migrate to customerDB");
                    return;
                }
                        
                rows = ReportDBUtil.executeQueryReturnRows(DBInfo.MAIN, "SELECT r.id, r.type, r.name, r.description, r.definition, r.folder_fk FROM report r WHERE r.folder_fk in ("+mergedFolderIds.toString()+")");
                for(Object obj : rows) {
                    Object[] row = (Object[])obj;
                    ReportValue report = new ReportValue(((Long) row[0]), ((Integer) row[1]), ((String) row[2]), ((String) row[3]), ((String) row[4]), ((Long) row[5]));
                    try {
                        ReportDBUtil.createReport(domain.dbInfo, report, report.getFolderId(), true);
                    } catch (CreateException e) {
                        log.debug("Report with id=" + report.getId() + " already exist");
                    }
                }

                
                if (onlyRelease7Reports){
                    return;
                }
                // canned reports of the users in this partition

                rows = ReportDBUtil.executeQueryReturnRows(DBInfo.MAIN, "SELECT c.id, c.rank, c.report_fk, c.user_fk FROM user_canned_report c join user_main u on u.id=c.user_fk WHERE u.partition_fk=" + domain.partitionId);
                for(Object obj : rows) {
                    Object[] row = (Object[])obj;
                    UserCannedReportValue cannedReport = new UserCannedReportValue(((Long)row[0]), ((Integer)row[1]), ((Long)row[2]), ((Long)row[3]));
                    ReportDBUtil.createUserCannedReport(domain.dbInfo, cannedReport.getRank(), cannedReport.getReportId(), cannedReport.getUserId());
                }

                // copy the id counters of the report tables
        
                rows = ReportDBUtil.executeQueryReturnRows(DBInfo.MAIN, "SELECT name, id from id WHERE name='ReportFolder' or name like 'ReportFolder\\_%' or name='Report' or name like 'Report\\_%' or name='UserCannedReport' or name like 'UserCannedReport\\_%'");
                for(Object obj : rows) {
                    Object[] row = (Object[])obj;
                    try{
                        // Replacement order matters: ReportFolder is handled before Report, or it
                        // would turn into reportFolder. Example: ReportFolder_12 becomes
                        // report_folder_12, and UserCannedReport becomes report_canned.
                        String name = ((String) row[0]).replace("ReportFolder", "report_folder").replace("UserCannedReport", "report_canned").replace("Report", "report");
                        ReportDBUtil.createIdRecord(domain.dbInfo, name, ((Long) row[1]));
                    } catch (SQLException e) {
                        log.error("Report id record cannot be created", e);
                    }
                }
            } catch(FinderException e) {
                // Only FinderException is caught here; any other exception fails the update.
                log.error("Exception while moving reports and report folders", e);
            }
        }

    }

    /**
     * Adds the missing indexes of the partition's voicemail table in one ALTER statement; a
     * LinkedHashMap keeps the clauses in a fixed order.
     */
    static class PartitionVoicemailUpdater extends LocalDomainUpdater {

        /**
         * %n inserts the platform line separator after the table name.
         */
        final static String ALTER_TABLE_CLAUSE_TEMPLATE = "alter table `%s`%n";
        final static Map<String, String> indexInfo;
        
        static {
            Map<String, String> indexInfoTmp = new LinkedHashMap<>();
            indexInfoTmp.put("state_index", "add key `state_index` (`state`)");
            indexInfoTmp.put("deleted_index", "add key `deleted_index` (`deleted`)");
            indexInfoTmp.put("recording_type_user_index", "add key `recording_type_user_index` (`recording_type`, `user_fk`)");
            indexInfoTmp.put("recording_type_user_group_index", "add key `recording_type_user_group_index` (`recording_type`, `user_group_fk`)");
            indexInfoTmp.put("vm_processing_session_ix", "add key `vm_processing_session_ix` (`processing_session_fk`)");

            indexInfo = Collections.unmodifiableMap(indexInfoTmp);
        }

        public PartitionVoicemailUpdater() {
            super(false, true);
        }

        @Override
        public void run() throws Exception {
           String tableName = VoicemailTableImpl.getTableName(domain.partitionId);
           Set<String> existingIndexes = new HashSet<>();

           // Existing index names come from the key_name column of SHOW INDEX; a failure here is
           // logged and rethrown.
           try(ResultSet rs = customerStmt.executeQuery("Show Index From `" + tableName + "`")) {
               while(rs.next()) {
                   existingIndexes.add(rs.getString("key_name"));
               }
           } catch (SQLException e) {
            log.error("Exception while obtaining information about " + tableName, e);
            throw e;
           }
           
           StringBuilder sqlString = new StringBuilder(String.format(ALTER_TABLE_CLAUSE_TEMPLATE, tableName));

           boolean firstIndex = true;
           for (Map.Entry<String, String> entry : indexInfo.entrySet()) {
               String name = entry.getKey();
               if (existingIndexes.contains(name)) {
                   log.info("\"" + name + "\" index already exists on \"" + tableName + "\" table");
               } else {
                   log.debug("\"" + name + "\" index will be created on \"" + tableName + "\" table");
                   if (firstIndex) {
                       firstIndex = false;
                   } else {
                       sqlString.append(",\n");
                   }
                   sqlString.append("    ").append(entry.getValue());
               }
           }
           // If firstIndex is still true, every index exists and no statement is run. Example:
           // with only state_index present, one ALTER adds the other four, separated by commas and
           // newlines.
           if (!firstIndex) {
               try {
                log.debug("Creating indexes on \"" + tableName + "\" table");
                customerStmt.executeUpdate(sqlString.toString());
               } catch (SQLException e) {
                log.error("Exception while altering " + tableName, e);
                throw e;
               }
           }
        }
    }

}
