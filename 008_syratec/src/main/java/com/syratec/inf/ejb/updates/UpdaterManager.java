/*
 * Runs a list of registered database updaters against one connection as a single transaction. That
 * connection is a customer database when a domain filter is set, otherwise the application
 * database. Callers register updaters with add, call init to open the connection and build the
 * shared ID cache and version manager, call run, then commit or rollback, and finally uninit. run
 * passes each updater through runUpdate, which may skip it, runs it, records success or error, and
 * flushes the version manager. Failures are recorded on the updater rather than thrown, and
 * checkErrorFlags inspects them at the end.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.db.interfaces.WrongDbVersionHandler;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.DBObjectVersionManager;
import com.syratec.inf.ejb.EJBService;
import com.syratec.inf.ejb.LocalIdsCache;
import com.syratec.inf.ejb.Release;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.FieldAppender;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jboss.logging.Logger;

public class UpdaterManager {
    private final static Logger log = Logger.getLogger(EJBService.class);
    private final static String PROP_MAX_CONNECTIONS = "five9.inf.ejb.updates.maxConnections";
    /**
     * Read once when the class loads from a system property, defaulting to 15. It is public and
     * not used elsewhere in this class.
     */
    public final static int MAX_CONNECTIONS = PropUtil.getSystemPropertyInt(PROP_MAX_CONNECTIONS, 15, log);

    private DBObjectVersionManager dbObjVerMan;
    private LocalIdsCache localIdsCache;
    /**
     * One counter is shared by every registered updater through setParams, and each add widens it
     * with that updater's release range.
     */
    private ReleaseVersionCounter versions = new ReleaseVersionCounter();
    /**
     * Registration order is also execution order in run, and getLatestUpdateVersion reads the last
     * element.
     */
    private final ArrayList<Updater> updates = new ArrayList<>();
    /**
     * Zero means no domain: init then uses the application connection, and the domain-only steps
     * are skipped.
     */
    protected long domainIdFilter = 0;
    private boolean useOptimization = false;
    
    private Connection conn = null;


    /**
     * Both getters throw instead of returning null, so use before init or after uninit fails
     * loudly.
     */
    public DBObjectVersionManager getDbObjVerMan() throws Exception {
        if (dbObjVerMan == null) {
            throw new Exception("UpdaterManager.dbObjVerMan is not initialized");
        }
        return dbObjVerMan;
    }

    public LocalIdsCache getLocalIdsCache() throws Exception {
        if (localIdsCache == null) {
            throw new Exception("UpdaterManager.localIdsCache is not initialized");
        }
        return localIdsCache;
    }

    @FieldAppender.Ignore
    protected boolean domainSyncStage = false;

    public boolean isDomainSyncStage() {
        return domainSyncStage;
    }

    /**
     * Takes the last registered updater's version for Release.MAX, which relies on updaters being
     * added in version order. It returns 0 when nothing is registered.
     */
    public int getLatestUpdateVersion() {
        if (updates.isEmpty()) {
            return 0;
        }
        return updates.get(updates.size() - 1).getVersions().getVersion(Release.MAX);
    }

    public UpdaterManager(long domainIdFilter, boolean useOptimization) {
        this.domainIdFilter = domainIdFilter;
        this.useOptimization = useOptimization;
    }
    
    public void init() throws Throwable {
        log.info("Initializing updater manager" + (domainIdFilter != 0 ? " for domain " + domainIdFilter : ""));
        DBInfo dbInfo = null;
        Connection custConn = null;
        // Only a domain-filtered manager asks for a customer connection, and it passes a handler
        // that can accept a database with no recorded version.
        if (domainIdFilter != 0) {
            dbInfo = DBInfo.getByDomainId(domainIdFilter);
            custConn = DBCon.getProtectedCustomerConnection(dbInfo, new AutoDetectWrongDbVersionHandler());
        }
        try {
            // If no customer connection was obtained, including the domain case, the application
            // connection is used.
            conn = (custConn != null ? custConn : DBCon.getAppConnection(true)); 
        } catch (Exception e) {
            log.error("Cannot get connection to mainDB", e);
            throw e;
        }
        // With autocommit off, all updates stay pending until commit or rollback is called on this
        // same connection.
        conn.setAutoCommit(false);

        localIdsCache = new LocalIdsCache();
        dbObjVerMan = new DBObjectVersionManager();
        // Only updaters added before init get the context here, because add does not call
        // setContext.
        for (Updater update : updates) {
            update.setContext(dbObjVerMan, localIdsCache);
        }

        try {
            // If this fails, uninit releases the cache and connection before the error is
            // rethrown, so a failed init leaves nothing open.
            dbObjVerMan.init(conn, localIdsCache, domainIdFilter);
        } catch (Throwable e) {
            log.error("Exception while initialization of dbObjVerMan", e);
            uninit();
            throw e;
        }
        log.info("Successfully got Global DBUpdate lock" + (domainIdFilter == 0 ? "" : " on domain "+domainIdFilter));
    }
    
    /**
     * Each resource is released in its own try, so a failure in one does not stop the others from
     * closing. The fields are then nulled, which makes a second call only log.
     */
    public void uninit() {
        log.info("Uninitializing updater manager" + (domainIdFilter != 0 ? " for domain " + domainIdFilter : ""));
        try {
            if (localIdsCache != null) {
                localIdsCache.uninit();
            }
        } catch (Exception e) {
            log.error("Exception while uninitializing of local IDs cache", e);
        }
        localIdsCache = null;
        try {
            if (dbObjVerMan != null) {
                // An initialized version manager is closed, while a partly initialized one is only
                // uninitialized.
                if (dbObjVerMan.initialized()) {
                    dbObjVerMan.close();
                } else {
                    dbObjVerMan.uninit();
                }
            }
        } catch (Exception e) {
            log.error("Exception while uninitializing of dbObjVerMan", e);
        }
        dbObjVerMan = null;

        if (conn != null) {
            // Undoes the setAutoCommit(false) from init before the connection is closed.
            SqlUtil.setAutoCommitTrue(conn);
            SqlUtil.close(conn);
            conn = null;
        }
    }

    public void commit() throws Throwable {
        // A failed commit is logged and then passed on to the caller.
        try {
            conn.commit();
        } catch (Exception ee) {
            log.error("Exception while committing transaction", ee);
            throw ee;
        }
    }

    /**
     * Rollback errors are logged and swallowed, unlike commit. Both calls need init to have set
     * conn.
     */
    public void rollback() {
        try {
            conn.rollback();        
        } catch (Exception ee) {
            log.error("Exception while rolling back transaction", ee);
        }
    }
    
    /**
     * Needs init first, since it uses localIdsCache. Without a domain filter it does nothing.
     */
    public void initDomainEntities() {
        if (domainIdFilter != 0) {
            log.info("Init domain local entities for domain " + domainIdFilter);
            localIdsCache.initEntities(domainIdFilter);
        }
    }
    
    public Set<DBInfo> getLocalDBInfos() {
        return localIdsCache.getLocalDBInfos();
    }

    /**
     * Hands the updater the shared logger, name, release, version counter and domain filter before
     * queuing it.
     */
    public void add(Release release, String name, Updater updater) {
        updater.setParams(log, name, release, versions, domainIdFilter);
        updates.add(updater);

        versions.updateVersions(updater.getRelease(), updater.getMaxRelease());
    }

    public List<Updater> getUpdates() {
        return updates;
    }

    /**
     * Writes one log line per updater: version range, quoted name and kind.
     */
    public void dumpUpdates() {
        StringBuilder buf = new StringBuilder();
        for (Updater update : updates) {
            buf.append("    ");
            buf.append(update.getVersions().toString(update.getRelease(), update.getMaxRelease()));
            buf.append(" \"");
            buf.append(update.getName());
            buf.append("\"");
            buf.append(" -- ");
            buf.append(update.getKind());
            buf.append("\n");
        }
        log.info("DB Updates:\n\n" + buf + "\n");
    }


    /**
     * Updates run strictly in list order. After the loop, the ID factory for partition 0 is closed
     * and the version manager checks for recorded errors.
     */
    public void run() throws Throwable {
        log.info("UpdaterManager: update list size is " + updates.size());
        HashSet<Release> usedReleases = new HashSet<>();
        for (Updater update : updates) {
            usedReleases.add(update.getRelease());
        }

        for (Updater update : updates) {
            log.info("CHECKING " + update.getVersions().toString(update.release, update.getMaxRelease()) + " \"" + update.name + "\" " + update.getClass().getSimpleName());
            runUpdate(update);
        }
        log.info("UpdateManager has finished new style updates.");
        IdFactory.closeFactoryForPartition(0);

        dbObjVerMan.checkErrorFlags();
    }
    
    /**
     * Skips the update when it is limited to startup during a domain sync, or when its version
     * check fails. Otherwise it runs, is timed, and is marked a success or an error.
     */
    public void runUpdate(Updater updater) throws Throwable {
        // Compound updaters are never skipped at this point, whatever the sync stage.
        if (!updater.isCompound() && isDomainSyncStage() && !updater.runOnDomainSync) {
            if (log.isTraceEnabled()) {
                log.trace("Skipping update, since it's enabled only for startup: " + updater);
            }
            return;
        }
        if (!updater.checkVersion()) {
            if (log.isTraceEnabled()) {
                log.trace("Will not attempt to run update due to version check: " + updater);
            }
            return;
        }
        if (!updater.isCompound()) {
            log.info("Running update \"" + updater.name + "\" " + updater.versions.toString(updater.release, updater.maxRelease));
        }
        try {
            long startTime = System.currentTimeMillis();
            updater.runInternal();
            long duration = System.currentTimeMillis() - startTime;
            // Only runs longer than 100 ms are logged at debug level, so a 250 ms update is
            // reported and a 40 ms one is not.
            if (log.isDebugEnabled() && (duration > 100)) {
                log.debug("Update '" + updater.getName() + "' for release " + updater.getRelease() + " took " + duration + " ms");
            }
            updater.setUpdateSuccess();
        } catch (Throwable e) {
            String versionString = versions.toString();
            log.error("Exception while processing update '" + updater.getName() + "' for release " + updater.getRelease() +"( versions: " + versionString + " ) ", e);
            updater.setUpdateError();
        }
        // Runs after both success and failure, so whatever the version manager has pending is
        // flushed for every update that got past the checks.
        dbObjVerMan.flushUpdates();
    }

    /**
     * Accepts a customer database that has no recorded version but already holds a real db_updates
     * table, stamps it as allowed, and returns true.
     */
    private static class AutoDetectWrongDbVersionHandler implements WrongDbVersionHandler {
        @Override
        public boolean wrongDbVersion(Connection conn, DBInfo dbInfo, String expectedVersion, String actualVersion) {
            if (actualVersion == null) {
                Statement stmt = null;
                try {
                    stmt = conn.createStatement();
                    ResultSet rs = stmt.executeQuery("show full tables like 'db_updates'");
                    // In SHOW FULL TABLES the second column is the table type, so a view named
                    // db_updates does not count.
                    if (rs.next() && rs.getString(2).equals("BASE TABLE")) {
                        rs.close();
                        DBCon.setAllowedDbVersion(conn);
                        log.info("Database " + dbInfo.toLogString() + " is autodetected to be of version " + expectedVersion);
                        return true;
                    }
                } catch (Exception e) {
                    log.error(e);
                } finally {
                    // Closing the statement also closes its result set when the early return is
                    // not taken.
                    SqlUtil.close(stmt);
                }
            }
            return false;
        }

    }

    public boolean isUseOptimization() {
        return useOptimization;
    }
}
