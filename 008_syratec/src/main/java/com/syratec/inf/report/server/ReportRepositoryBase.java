/*
 * Keeps per-user and per-domain caches of report repositories and a shared table of open report
 * wizard sessions, and holds the report, folder and column logic common to every repository kind.
 * Callers obtain a repository through createRepositoryForUser or createRepositoryForDomain; each
 * lookup first evicts idle repositories and stale wizard sessions. Each instance works through its
 * ReportContext, which supplies the database handle, the localizer, the user id and the admin and
 * feature flags. Subclasses supply folder lookup, folder counting, edit permissions, access checks
 * and the context used when upgrading or defaulting report criteria. Saving reports and updating
 * folders waits on replication after the write succeeds.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.Release;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.customization.ReportColumnFullValue;
import com.syratec.inf.report.customization.ReportColumnValue;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.ObjectAlreadyExistsException;
import com.syratec.inf.report.interfaces.RepDataSourceDef;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportAccessRightsException;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.ReportDef;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionException;
import com.syratec.inf.report.interfaces.ReportExecutionMonitor;
import com.syratec.inf.report.interfaces.ReportFolderDef;
import com.syratec.inf.report.interfaces.ReportFolderNotFoundException;
import com.syratec.inf.report.interfaces.ReportFolderType;
import com.syratec.inf.report.interfaces.ReportFolderValue;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.ReportNotFoundException;
import com.syratec.inf.report.interfaces.ReportPriorityType;
import com.syratec.inf.report.interfaces.ReportRemoveException;
import com.syratec.inf.report.interfaces.ReportRepository;
import com.syratec.inf.report.interfaces.ReportResultNotFoundException;
import com.syratec.inf.report.interfaces.ReportSessionNotFoundException;
import com.syratec.inf.report.interfaces.ReportType;
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.inf.report.interfaces.ReportWizardSession;
import com.syratec.inf.report.interfaces.TimeCriteria;
import com.syratec.inf.report.interfaces.TimeCriteriaType;
import com.syratec.inf.report.scheduler.ReportScheduleValue;
import com.syratec.inf.report.util.XMLSerializer;
import com.syratec.net.Five9RemoteObject;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.xml.bind.JAXBException;

import org.jboss.logging.Logger;

/**
 * Abstract base of the repositories built by the factory methods below; admin contexts get
 * AdminReportRepository and all other contexts get ReportRepositoryImpl.
 */
public abstract class ReportRepositoryBase extends Five9RemoteObject implements ReportRepository {

    private static final Logger log = Logger.getLogger(ReportRepositoryBase.class);

    /**
     * Per-repository state shared by every method: DB access, localizer, user id and flags; the
     * factory may reset its locale on a cache hit.
     */
    protected final ReportContext context;
    /**
     * Idle timestamp compared against MAX_REPOSITORY_CACHE_LIFETIME by cleanupOldObjects; public
     * entry points call updateLastUsage to keep a cached repository alive.
     */
    private long lastUsageTime = System.currentTimeMillis();

    protected ReportRepositoryBase(ReportContext context) throws RemoteException {
        this.context = context;
    }

    protected void updateLastUsage() {
        lastUsageTime = System.currentTimeMillis();
    }

    /**
     * Static caches shared by all instances: user repositories keyed by user id, domain
     * repositories keyed by "domain_userId", wizard sessions keyed by session id. Each map is
     * guarded by synchronizing on the map itself, so any new access must do the same.
     */
    private static Map<Long, ReportRepositoryBase> userReportRepositoryMap = new HashMap<Long, ReportRepositoryBase>();
    private static Map<String, ReportRepositoryBase> domainRepositoryMap = new HashMap<String, ReportRepositoryBase>();
    private static Map<String, ReportWizardImpl> reportWizardMap = new HashMap<String, ReportWizardImpl>();

    /**
     * 35 * 60 * 1000 = 2,100,000 ms of inactivity before a cached repository is dropped from its
     * map.
     */
    private static final long MAX_REPOSITORY_CACHE_LIFETIME = 35 * 60 * 1000; // 35 minutes
    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, so wizard sessions survive three days of
     * inactivity, far longer than repositories.
     */
    private static final long MAX_WIZARD_SESSION_CACHE_LIFETIME = 3 * 24 * 60 * 60 * 1000;

    /**
     * Filled per instance when the object is built; setProvider overwrites it and
     * getCurrentProvider returns it.
     */
    Long providerId = EJBUtils.getThisProviderId();

    /**
     * Returns the cached repository for the user if one exists, refreshing its last-use time and
     * locale; otherwise builds a context from the user id and chooses the admin or regular
     * implementation. Any failure, including context creation, is wrapped in a ReportException
     * naming the user.
     */
    public static ReportRepository createRepositoryForUser(long userId, Locale locale) throws ReportException {
        try {
            // Eviction runs before the lookup, so a repository idle for more than 35 minutes is
            // rebuilt rather than returned.
            cleanupOldObjects();
            ReportRepositoryBase rep = null;

            synchronized (userReportRepositoryMap) {
                rep = userReportRepositoryMap.get(userId);
                if (rep != null) {
                    rep.updateLastUsage();
                    // The cached repository is reused across calls, so the locale of the latest
                    // caller replaces the one it was built with.
                    if (rep.context != null) {
                        rep.context.setLocale(locale);
                    }
                    // so we actually can know when it last been used
                    return rep;
                }
            }

            // Construct outside synchronized do not need concurrency here
            ReportContext context = ReportContext.createByUserIdOnly(userId, locale);
            // Either admin flag selects AdminReportRepository; a context with neither gets
            // ReportRepositoryImpl.
            if (context.isReportAdminContext() || context.isProviderAdminContext()) {
                rep = new AdminReportRepository(context);
            } else {
                rep = new ReportRepositoryImpl(context);
            }

            // The lock is held only for the lookup and for this put, so building the context does
            // not block other users' lookups.
            synchronized (userReportRepositoryMap) {
                if (log.isDebugEnabled()) {
                    log.debug("Add reportRepository for userId=" + userId);
                }
                userReportRepositoryMap.put(userId, rep);
            }
            return rep;
        } catch (Exception e) {
            throw new ReportException("Cannot create report repository for user " + userId, e);
        }
    }

    /**
     * Same caching scheme as createRepositoryForUser, but keyed by domain and user and always
     * building ReportRepositoryImpl; unlike the user path, a cache hit does not touch the locale.
     */
    public static ReportRepositoryBase createRepositoryForDomain(String domainName, Long userId) throws ReportException {
        // The key joins both parts with an underscore, e.g. domain "sales" and user 42 give
        // "sales_42"; a null userId yields "sales_null".
        String cacheKey = domainName + "_" + userId;

        try {
            cleanupOldObjects();
            ReportRepositoryBase rep = null;

            synchronized (domainRepositoryMap) {
                rep = domainRepositoryMap.get(cacheKey);
                if (rep != null) {
                    rep.updateLastUsage();
                    return rep;
                }
            }

            // Construct outside synchronized do not need concurrency here
            ReportContext context = ReportContext.createByDomainName(domainName, userId);
            rep = new ReportRepositoryImpl(context);

            synchronized (domainRepositoryMap) {
                if (log.isDebugEnabled()) {
                    log.debug("Add reportRepository for domain=" + cacheKey);
                }
                domainRepositoryMap.put(cacheKey, rep);
            }
            return rep;
        } catch (Exception e) {
            throw new ReportException("Cannot create report repository for domain " + domainName, e);
        }
    }

    /**
     * Evicts entries from all three static maps whose last use is older than their lifetime.
     * Entries are only removed from the maps, so a caller still holding a repository or session
     * can keep using it.
     */
    private static void cleanupOldObjects() {
        if (log.isDebugEnabled()) {
            log.debug("Clean reportRepository objects");
        }
        // Cutoff is an absolute timestamp: at now = 10,000,000 ms the cutoff is 7,900,000, and any
        // repository last used before that is removed.
        long timeout = System.currentTimeMillis() - MAX_REPOSITORY_CACHE_LIFETIME;

        synchronized (userReportRepositoryMap) {
            // Keys are collected first and removed after the loop, because removing from the map
            // while iterating its entrySet would throw ConcurrentModificationException.
            List<Long> itemsToRemove = new ArrayList<Long>();
            for (Map.Entry<Long, ReportRepositoryBase> entry : userReportRepositoryMap.entrySet()) {
                if (entry.getValue().lastUsageTime < timeout) {
                    itemsToRemove.add(entry.getKey());
                }
            }

            for (Long key : itemsToRemove) {
                if (log.isDebugEnabled()) {
                    log.debug("Clearing reportRepository: remove userReportRepositoryMap "
                              + "exceeds MAX_REPOSITORY_CACHE_LIFETIME userId=" + key);
                }
                userReportRepositoryMap.remove(key);
            }
        }

        // The cutoff is recomputed because time has passed while the user map was locked.
        timeout = System.currentTimeMillis() - MAX_REPOSITORY_CACHE_LIFETIME;

        synchronized (domainRepositoryMap) {
            List<String> itemsToRemove = new ArrayList<String>();
            for (Map.Entry<String, ReportRepositoryBase> entry : domainRepositoryMap.entrySet()) {
                if (entry.getValue().lastUsageTime < timeout) {
                    itemsToRemove.add(entry.getKey());
                }
            }

            for (String key : itemsToRemove) {
                if (log.isDebugEnabled()) {
                    log.debug("Clearing reportRepository: remove domainRepositoryMap "
                              + "exceeds MAX_REPOSITORY_CACHE_LIFETIME domain=" + key);
                }
                domainRepositoryMap.remove(key);
            }
        }

        // Wizard sessions use the three-day lifetime and read their timestamp through
        // getLastUsageTime.
        timeout = System.currentTimeMillis() - MAX_WIZARD_SESSION_CACHE_LIFETIME;
        synchronized (reportWizardMap) {
            ArrayList<String> itemsToRemove = new ArrayList<String>();
            for (Map.Entry<String, ReportWizardImpl> entry : reportWizardMap.entrySet()) {
                if (entry.getValue().getLastUsageTime() < timeout) {
                    itemsToRemove.add(entry.getKey());
                }
            }

            for (String key : itemsToRemove) {
                if (log.isDebugEnabled()) {
                    log.debug("Clearing reportRepository: remove reportWizardMap "
                              + "exceeds MAX_WIZARD_SESSION_CACHE_LIFETIME id=" + key);
                }
                reportWizardMap.remove(key);
            }
        }
    }


    /**
     * Loads the stored report by id, turns it into a fresh ReportDefinitionValue, upgrades it with
     * the subclass's update context and sets its edit flag. A FinderException becomes a
     * ReportNotFoundException with a localized message containing the id.
     */
    public ReportDefinitionValue getReportDefinition(long reportId) throws ReportNotFoundException {
        updateLastUsage();
        ReportDefinitionValue def = null;
        try {
            def = new ReportDefinitionValue(
                ReportUtil.getReportDefinitionValue(
                    ReportDBUtil.findReportById(getDBInfo(), Long.valueOf(reportId))));
            ReportUtil.upgradeReportDefinition(getContextForReportUpdate(), def);
            setCanEdit(def);
        } catch (javax.ejb.FinderException e) {
            throw new ReportNotFoundException(java.text.MessageFormat.format(
                context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_WITH_ID_NOT_FOUND), reportId),
                    e);
        } catch (ReportExecutionException e) {
            log.warn(e.getMessage());
        }
        return def;
    }

    /**
     * Returns the localized form of the definition; the catch only logs, and Java's precise
     * rethrow lets the method keep its narrow throws clause.
     */
    @Override
    public ReportDef getReportById(long reportId) throws RemoteException, ReportNotFoundException {
        updateLastUsage();
        try {
            return context.getLocalizer().getLocalizedReportDef(getReportDefinition(reportId).getDef());
        } catch (Exception e) {
            log.error("Exception while trying to find report definition", e);
            throw e;
        }
    }

    public ReportContext getReportContext() {
        return context;
    }

    /**
     * Drops a wizard session from the shared table; a missing id is ignored.
     */
    static void reportWizardSessionClosed(String sessionId) {
        synchronized (reportWizardMap) {
            reportWizardMap.remove(sessionId);
        }
    }

    /**
     * Registers a wizard session under its id; a second call with the same id replaces the earlier
     * session.
     */
    static void reportWizardSessionCreated(String sessionId, ReportWizardImpl wizard) {
        synchronized (reportWizardMap) {
            reportWizardMap.put(sessionId, wizard);
        }
    }

    /**
     * Static lookup with no ownership check; getReportWizardSession adds the user check. Touching
     * the session under the map lock keeps cleanupOldObjects from evicting it between lookup and
     * use.
     */
    public static ReportWizardSession getReportWizardSessionInternal(String sessionId) throws ReportSessionNotFoundException, RemoteException {
        ReportWizardSession session;
        synchronized (reportWizardMap) {
            session = reportWizardMap.get(sessionId);
            // A session evicted by cleanupOldObjects after three idle days is reported the same
            // way as one that never existed.
            if (session == null) {
                throw new ReportSessionNotFoundException("Cannot find report wizard session with id=" + sessionId + " Possible, it's removed by timeout.");
            }
            session.updateLastUsage();
        }
        return session;
    }

    /**
     * Starts a wizard bound to this repository for a new report to be placed in the given folder.
     */
    @Override
    public ReportWizardSession createNewReport(long folderId) throws ReportException, RemoteException {
        updateLastUsage();
        ReportWizardSession wiz = new ReportWizardImpl(this);
        wiz.setReportFolderId(folderId);
        return wiz;
    }

    /**
     * Starts a wizard bound to this repository, seeded from the stored report with the given id.
     */
    @Override
    public ReportWizardSession editReport(long reportId) throws RemoteException, ReportException {
        updateLastUsage();
        return new ReportWizardImpl(this, reportId);
    }

    /**
     * The three overloads derive the compound flag from a stored report, a schedule or an open
     * wizard session; the first one can throw ReportNotFoundException while loading the
     * definition.
     */
    @Override
    public List<ReportFormats> getAvailableOutputFormats(long reportId) throws RemoteException, ReportException {
        return getAvailableOutputFormats(getReportDefinition(reportId).isCompound());
    }

    @Override
    public List<ReportFormats> getAvailableOutputFormats(ReportScheduleValue rsv) throws RemoteException, ReportException {
        return getAvailableOutputFormats(rsv.getReportDefinition().isCompound());
    }

    @Override
    public List<ReportFormats> getAvailableOutputFormats(ReportWizardSession session) throws RemoteException, ReportException {
        return getAvailableOutputFormats(session.isCompound());
    }

    /**
     * Starts from every ReportFormats constant in declaration order; a compound report drops each
     * format whose isCSV is true, so with formats PDF, CSV and XLS only PDF and XLS remain.
     */
    protected static List<ReportFormats> getAvailableOutputFormats(boolean isCompound) {
        List<ReportFormats> result = new ArrayList<ReportFormats>(Arrays.asList(ReportFormats.values()));
        if (isCompound) {
            return result.stream().filter(f -> !f.isCSV()).collect(Collectors.toList());
        }
        return result;
    }

    /**
     * Subclass lookup of a folder; ObjectNotFoundException (a FinderException subtype) signals a
     * missing folder to the callers below.
     */
    protected abstract ReportFolderValue findFolderById(Long query) throws FinderException;

    protected abstract Long numberOfFoldersByNameAndRelease(String folder_name, boolean is_shared, boolean withRelease);

    /**
     * Variant that counts on the caller's connection; createFolder uses it so the count runs on
     * the connection holding the table lock.
     */
    protected abstract Long numberOfFoldersByNameAndRelease(Connection conn, String folder_name, boolean is_shared, boolean withRelease);

    @Override
    public abstract ReportScheduleValue createSchedule(long reportId, Collection<ReportCriteria> criteria) throws RemoteException, ReportException;

    /**
     * When no value is set, returns a copy of the item carrying the update context's SL time frame
     * as a string; the caller's item stays unchanged. An item that already has a value is returned
     * as is.
     */
    protected ReportCriteria refreshServiceLevelCriteria(ReportDefinitionValue def, ReportCriteria item) {
        ReportCriteria result = item;
        if (item.getCurrentValue() == null) {
            result = new ReportCriteria(item);
            result.setCurrentValue(String.valueOf(getContextForReportUpdate().getSLTimeFrame()));
        }
        return result;
    }

    /**
     * Same pattern as refreshServiceLevelCriteria, defaulting to the update context's minimum time
     * instead.
     */
    protected ReportCriteria refreshMinimumTimeCriteria(ReportDefinitionValue def, ReportCriteria item) {
        ReportCriteria result = item;
        if (item.getCurrentValue() == null) {
            result = new ReportCriteria(item);
            result.setCurrentValue(String.valueOf(getContextForReportUpdate().getMinimumTime()));
        }
        return result;
    }

    /**
     * Recalculates a relative time period in place, mutating the TimeCriteria held by the item.
     * Skipped for a null or report-admin context, for non-time-period items and for SPECIFIED
     * periods.
     */
    public static void refreshTimePeriodCriteria(ReportContext context, ReportCriteria item) {
        // Short-circuit order matters: the cast to TimeCriteria happens only after the type is
        // known to be TIME_PERIOD, and the current value must then be non-null or getType throws.
        if (context != null && !context.isReportAdminContext() &&
            item.getType() == CriteriaType.TIME_PERIOD &&
            ((TimeCriteria) item.getCurrentValue()).getType() != TimeCriteriaType.SPECIFIED) {

            TimeCriteria currentValue = (TimeCriteria) item.getCurrentValue();

            // Missing bounds default to epoch 0 and the current time, so an open range covers
            // everything up to now.
            if (currentValue.getStart() == null) {
                currentValue.setStart(0L);
            }
            if (currentValue.getEnd() == null) {
                currentValue.setEnd(System.currentTimeMillis());
            }
            // move the end of the range back by one minute
            currentValue.setEnd(currentValue.getEnd() - 60 * 1000);

            // The calendar comes from the context, so the context's time zone decides where the
            // period boundaries fall.
            currentValue.updateRange(context.createCalendar());
        }
    }

    public abstract void checkReportAccessRights(ReportDefinitionValue def) throws ReportAccessRightsException;

    /**
     * Returns the run time criteria of the report definition, with default values
     * filled in and time periods recalculated for the given time zone.
     */
    @Override
    public java.util.Collection<ReportCriteria> getReportCriteriaList(long reportId, String timeZone)
            throws ReportNotFoundException, com.syratec.inf.report.interfaces.ReportAccessRightsException {
        // The definition is freshly loaded on each call, so replacing and adding items below
        // changes only the returned list, not stored state.
        updateLastUsage();
        ReportDefinitionValue def = getReportDefinition(reportId);
        checkReportAccessRights(def);

        ArrayList<ReportCriteria> res = def.getRunTimeCriteria();
        for (int i = 0; i < res.size(); i++) {
            ReportCriteria item = res.get(i);

            // Both field names default to the minimum time value, and "service_level" defaults to
            // the SL time frame; each replacement is a copy, and items with values already set are
            // kept.
            if (item.getFieldName().equals("calls_service_level_timeframe_criteria") || item.getFieldName().equals("sa_minumum_time")) {
                res.set(i, refreshMinimumTimeCriteria(def, res.get(i)));
            }
            if (item.getFieldName().equals("service_level")) {
                res.set(i, refreshServiceLevelCriteria(def, res.get(i)));
            }
            // Time periods are recalculated only when the caller passes a time zone; with a null
            // timeZone, stored values are returned unchanged. The item must have a value because
            // refreshTimePeriodCriteria reads it.
            if (item.getType() == CriteriaType.TIME_PERIOD && item.getCurrentValue() != null) {
                ReportContext ctx = getContextForReportUpdate();
                if (ctx != null && timeZone != null) {
                    // A copy of the context takes the requested zone, so the zone does not leak
                    // into the shared context used by later calls.
                    ctx = new ReportContext(getContextForReportUpdate());
                    ctx.setTimeZone(TimeZone.getTimeZone(timeZone));
                    refreshTimePeriodCriteria(ctx, item);
                }
            }
        }

        // Charted reports get an extra "Show Legend" boolean criterion reflecting the stored
        // legend flag; handleChartOptions strips it back out on save.
        if (def.getChartProps() != null) {
            res.add(new ReportCriteria(ReportCriteriaGroup.CHART_OPTIONS, "Show Legend",
                    CriteriaType.BOOLEAN, RepFieldType.FLAG, "showLegend", "Show chart legend",
                    def.getChartProps().isLegendShown(), null, false, false));
        }

        if (log.isTraceEnabled()) {
            log.trace("getReportCriteriaList(" + reportId + ") : returning " + res.size() + " records.");
        }

        return res;
    }

    /**
     * Adds an ownership check to the static lookup: a session belonging to another user id raises
     * a localized access-rights error.
     */
    @Override
    public ReportWizardSession getReportWizardSession(String sessionId) throws ReportSessionNotFoundException, ReportAccessRightsException, RemoteException {
        updateLastUsage();
        ReportWizardSession session = getReportWizardSessionInternal(sessionId);
        if (session.getUserId() != context.getUserId()) {
            throw new ReportAccessRightsException(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_ACCESS_REPORT));
        }
        return session;
    }

    /**
     * Inserts the folder on the caller's connection and returns its generated id; a
     * CreateException is logged with the folder and replaced by a localized error without the
     * cause.
     */
    private long createFolderInternal(DBInfo dbInfo, Connection conn, ReportFolderValue folder) throws ReportException {
        try {
            ReportFolderValue res = ReportDBUtil.createFolder(dbInfo, conn, folder);
            return res.getId();
        } catch (javax.ejb.CreateException e) {
            log.error("Not possible to create folder: " + folder.toString(), e);
            throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_CREATING_FOLDER));
        }
    }

    /**
     * Creates a folder after checking for a duplicate name while the report_folder table is
     * write-locked, so two concurrent creators cannot both pass the check. Returns the new id.
     */
    @Override
    public long createFolder(String name, String description, ReportFolderType type, boolean shared) throws RemoteException, ReportException {
        updateLastUsage();
        DBInfo dbInfo = getDBInfo();
        Connection conn = null;
        Statement stmt = null;
        long res = 0;
        try {
            conn = DBCon.getCustomerConnection(dbInfo);
            stmt = conn.createStatement();
            try {
                log.debug("Lock table report_folder for WRITE");
                // A failed lock is only logged; creation then continues without the lock.
                stmt.executeUpdate("LOCK TABLES report_folder WRITE");
            } catch (SQLException e) {
                log.error("Cannot lock table report_folder for WRITE", e);
            }

            // The count is run on the locked connection, with the release flag set, for the same
            // name and shared flag.
            if (numberOfFoldersByNameAndRelease(conn, name, shared, true) != 0) {
                throw new ObjectAlreadyExistsException(java.text.MessageFormat.format(
                    context.getLocalizer().getValue(ReportKeys.ERROR_FOLDER_ALREADY_EXISTS), name));
            }

            // Id 0 is a placeholder for the generated id; the owner is the current user and the
            // release is Release.MAX.
            ReportFolderValue folder = new ReportFolderValue(0L, name, description, type.getValueForDB(), context.getUserId(),
                    shared ? 1 : 0, Release.MAX.dbValue);

            res = createFolderInternal(dbInfo, conn, folder);
        } catch (ObjectAlreadyExistsException e) {
            throw e;
        } catch (Exception e) {
            ReportException se = new ReportException("Exception while creating folder");
            se.initCause(e);
            throw se;
        } finally {
            // Unlocking runs whether or not creation succeeded, and before the statement and
            // connection are closed.
            if (stmt != null) {
                try {
                    log.debug("Unlock table report_folder");
                    stmt.executeUpdate("UNLOCK TABLES");
                } catch (SQLException e) {
                    log.error("Cannot unlock table report_folder", e);
                }
            }
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        return res;
    }

    /**
     * Removes a folder only when it holds no reports. This method does not refresh the last-use
     * time.
     */
    @Override
    public void removeFolder(long folderId) throws RemoteException, ReportException {
        try {
            if (ReportDBUtil.getFolderSize(getDBInfo(), folderId) > 0) {
                throw new ReportRemoveException(context.getLocalizer().getValue(ReportKeys.ERROR_FOLDER_NOT_EMPTY));
            }
        } catch (javax.ejb.ObjectNotFoundException e) {
            log.warn("Report folder " + folderId + " couldn't be found", e);
            throw new ReportFolderNotFoundException(context.getLocalizer().getValue(ReportKeys.ERROR_FOLDER_NOT_ACCESSIBLE), e);
        } catch (FinderException e) {
            log.error("FinderException when finding report folder with ID " + folderId, e);
            throw new ReportRemoveException(context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
        }
        // Reached only after the emptiness check; SQL and runtime failures both become
        // ReportRemoveException.
        try {
            ReportDBUtil.removeFolder(getDBInfo(), folderId);
        } catch (SQLException e) {
            log.error("RemoveException occured during removeFolder");
            throw new ReportRemoveException(context.getLocalizer().getValue(ReportKeys.ERROR_NOT_POSSIBLE_TO_REMOVE_FOLDER), e);
        } catch (RuntimeException e) {
            log.error("Exception when removing report folder with ID " + folderId, e);
            throw new ReportRemoveException(context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
        }
    }

    /**
     * Renames a folder, changes its description or shared flag; the type, owner and release are
     * carried over from the stored folder.
     */
    @Override
    public void updateFolder(Long id, String name, String description, boolean shared) throws RemoteException, ReportException {
        updateLastUsage();
        ReportFolderValue folder = null, updatedFolder = null;
        try {
            folder = findFolderById(id);

            // Id 0 again serves as a placeholder; the real id is passed separately to
            // ReportDBUtil.updateFolder.
            updatedFolder = new ReportFolderValue(0L, name, description, folder.getType(), folder.getUserId(),
                    shared ? 1 : 0, folder.getRelease());

            // The duplicate check runs only when the name or shared flag changes: saving "Q1" as
            // "Q1" with the same flag skips it, while switching shared from 0 to 1 triggers it. It
            // uses the connectionless count and takes no lock.
            if ((!name.equals(folder.getName()) || (shared ? 1 : 0) != folder.getSharedFlag()) &&
                    numberOfFoldersByNameAndRelease(name, shared, true) != 0) {
                throw new ObjectAlreadyExistsException(java.text.MessageFormat.format(
                    context.getLocalizer().getValue(ReportKeys.ERROR_FOLDER_ALREADY_EXISTS), name));
            }

            // delete canned reports
            if (!shared) {
                // Making the folder private removes the canned reports of each report in it, and
                // this runs before the folder row is updated, so a failed update leaves them
                // removed.
                Collection<ReportDef> reports = getReportsFromFolder(folder.getId());
                for (ReportDef def : reports) {
                    ReportDBUtil.removeCannedReportsByReportId(getDBInfo(), def.getId());
                }
            }

            try {
                ReportDBUtil.updateFolder(getDBInfo(), folder.getId(), updatedFolder);
            } catch (SQLException e) {
                log.error("Cannot update folder - old value = " + folder.toString() + ", new value = "
                          + updatedFolder.toString(), e);
                ReportException ex = new ReportException("Cannot save report folder");
                ex.initCause(e);
                throw ex;
            }

            // Called only after the update succeeds; any exception above skips it.
            com.syratec.db.replication2.ReplicationUtils.waitMainDBRWToROReplication();

        } catch (javax.ejb.ObjectNotFoundException e) {
            log.debug("ReportFolder ObjectNotFoundException: " + e.getMessage());
            throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_FOLDER_NOT_FOUND));
        } catch (javax.ejb.FinderException e) {
            log.error("ReportFolder FinderException:", e);
            throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
        } catch (SQLException e) {
            log.error("Specified canned report cannot be removed!", e);
            throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
        } catch (RuntimeException e) {
            log.error("Exception when updating report folder with id " + id, e);
            throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
        }
    }

    /**
     * Creates and starts a new report asynchronous data loading process.
     *
     * @param id - ID of the report to be executed
     * @param criteria - a set of criteria - filter values for a new report
     * @param timezone - time zone used in time criteria calculations
     * @param format - ReportFormat in which the report should be presented.
     * @throws RemoteException in case of JavaRemoting exceution.
     */
    @Override
    public ReportExecutionMonitor runReport(long id, Collection<ReportCriteria> criteria, String timezone, ReportFormats format, boolean isExportRequired, ListUpdateParameters listUpdateParams, int rowsLimit)
            throws RemoteException, ReportNotFoundException, ReportExecutionException, ReportAccessRightsException {
        // Same as the overload below with LOW priority.
        return runReport(id, criteria, timezone, format, isExportRequired, listUpdateParams, rowsLimit, ReportPriorityType.LOW);
    }

    /**
     * Creates and starts a new report asynchronous data loading process.
     *
     * @param id - ID of the report to be executed
     * @param criteria - a set of criteria - filter values for a new report
     * @param timezone - time zone used in time criteria calculations
     * @param format - ReportFormat in which the report should be presented.
     * @throws RemoteException in case of JavaRemoting exceution.
     */
    @Override
    public ReportExecutionMonitor runReport(long id, Collection<ReportCriteria> criteria, String timezone, ReportFormats format, boolean isExportRequired, ListUpdateParameters listUpdateParams, int rowsLimit,
                                            ReportPriorityType priority)
            throws RemoteException, ReportNotFoundException, ReportExecutionException, ReportAccessRightsException {
        // Loads the definition through getReportDefinition, so a missing id becomes
        // ReportNotFoundException before anything runs.
        updateLastUsage();
        if (log.isDebugEnabled()) {
            log.debug("runReport( " + id + ", " + timezone + ", " + format + " )");
        }
        ReportDefinitionValue def = getReportDefinition(id);
        context.getLocalizer().getLocalizedReportDef(def.getDef());

        // Hands the loaded definition to the definition-based runReport overload, which starts the
        // execution.
        return runReport(def, criteria, timezone, format, isExportRequired, listUpdateParams, rowsLimit, priority);
    }

    /**
     * Looks up a running or finished execution by task id and returns it only to the user who owns
     * it.
     */
    @Override
    public ReportExecutionMonitor getReportTask(String reportExecutionTaskId)
            throws RemoteException, ReportResultNotFoundException, ReportAccessRightsException {
        updateLastUsage();
        ReportExecutor task = (ReportExecutor) RepositoryExecutionSupportImpl.getReportTask(reportExecutionTaskId);
        // Task ids are looked up globally, so this user-id comparison is what keeps one user from
        // reading another user's task.
        if (task.getUserId() != context.getUserId()) {
            throw new ReportAccessRightsException(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_ACCESS_REPORT));
        }
        return task;
    }

    /**
     * Returns a list of standard report folders.
     *
     * @return the list of standard report folders.
     */

    protected Collection<ReportFolderDef> getSystemReportFolderList(boolean readWrite) {
        // Standard folders come from the database with the admin flag; a lookup failure is logged
        // and yields an empty list instead of an error.
        Collection<ReportFolderDef> standardFolders = new ArrayList<>();
        try {
            Collection<ReportFolderDef> folders = ReportDBUtil.getStandardFolders(getDBInfo(), context.isReportAdminContext());
            for (ReportFolderDef folder : folders) {
                // The two digital channel folders are hidden unless social features are enabled or
                // the context is report-admin.
                if (!context.isSocialEnabled() && !context.isReportAdminContext() &&
                        ("Digital Channel Reports".equals(folder.getName()) || "Legacy Digital Channel Reports".equals(folder.getName()))) {
                    continue;
                }
                standardFolders.add(folder);
            }
        } catch (javax.ejb.FinderException e) {
            log.error("Failed to obtain standard report folders!", e);
        }

        if (log.isTraceEnabled()) {
            log.trace("getSystemReportFolderList() : returning " + standardFolders.size() + " records.");
        }

        return standardFolders;
    }

    /**
     * Builds the localized report list for a folder, skipping reports with no definition or whose
     * data source this context cannot use.
     */
    protected Collection<ReportDef> getReportsFromFolder(ReportFolderValue folder) throws ReportFolderNotFoundException {
        Collection<ReportValue> reportsFromFolder = new ArrayList<ReportValue>();
        try {
            reportsFromFolder.addAll(ReportDBUtil.getReportValues(getDBInfo(), folder.getId()));
        } catch (javax.ejb.FinderException e) {
            log.warn("Failed to obtain report from report folder with id=" + folder.getId());
        }
        Collection<ReportDef> result = new java.util.ArrayList<ReportDef>();
        for (ReportValue reportValue : reportsFromFolder) {
            ReportDefinitionValue rdv = ReportUtil.getReportDefinitionValue(reportValue);
            if (rdv == null || !ReportUtil.isDatasourceAvailable(context, rdv.getDataSourceName())) {
                continue;
            }
            // Upgrade failure keeps the report in the list in its stored form, after logging.
            try {
                ReportUtil.upgradeReportDefinition(context, rdv);
            } catch (ReportExecutionException e) {
                log.error("Exception while upgrading report definition " + rdv, e);
            }
            setCanEdit(rdv);
            result.add(context.getLocalizer().getLocalizedReportDef(rdv.getDef()));
        }
        return result;
    }

    /**
     * Subclass sets the edit flag on the definition, e.g. by ownership or admin rights.
     */
    protected abstract void setCanEdit(ReportDefinitionValue rdv);

    /**
     * Context used for upgrading definitions and for criteria defaults; may differ from the
     * repository's own context and may be null.
     */
    protected abstract ReportContext getContextForReportUpdate();

    /**
     * No-op hook; saveReport calls it only when a copy is being created, so a subclass can refuse
     * new reports here.
     */
    protected void checkReportLimitReached() throws com.syratec.inf.report.interfaces.ReportException {
    }

    /**
     * Inverse of the chart criterion added in getReportCriteriaList: moves the legend choice out
     * of the criteria into the chart properties. Reports without chart properties are left
     * untouched.
     */
    protected void handleChartOptions(ReportDefinitionValue rdv) {
        if (rdv.getChartProps() == null) {
            return;     // do nothing
        }

        ReportCriteria chartOptionsCriteria = new ReportCriteria(ReportCriteriaGroup.CHART_OPTIONS, "Show Legend",
                CriteriaType.BOOLEAN, RepFieldType.FLAG, "showLegend",
                "Show chart legend", rdv.getChartProps().isLegendShown(), null, false, false);
        // extract chart options criteria and copy it into chart properties
        int idx = rdv.getCriteria().indexOf(chartOptionsCriteria);
        if (idx != -1) {
            ReportCriteria deleted = rdv.getCriteria().remove(idx);
            // The value the user picked becomes the chart's legend flag, and the criterion is not
            // saved as a filter.
            rdv.getChartProps().showLegend((Boolean) deleted.getCurrentValue());
        }
    }

    /**
     * Saves a definition as an update or a new report and returns its id. Standard reports,
     * removed originals and copies are always created anew; moving between folders and name
     * clashes are resolved against the target folder.
     */
    public long saveReport(ReportDefinitionValue newRDV, boolean createCopy) throws ReportException {
        updateLastUsage();
        try {
            // The limit check applies only to explicit copies; a standard report forced into a
            // copy further down skips it.
            if (createCopy) {
                checkReportLimitReached();
            }

            if (log.isTraceEnabled()) {
                try {
                    log.trace("ON SAVE");
                    log.trace(XMLSerializer.toXML(newRDV, new Class[] { ReportDefinitionValue.class, TimeCriteria.class, ArrayList.class }, true));
                } catch (JAXBException ex) {
                    log.error("Exception during def->XML serealization" + ReportUtil.getFullStackTrace(ex));
                }
            }

            // Runs before anything else uses the criteria, so the chart criterion is never stored.
            handleChartOptions(newRDV);

            ReportDefinitionValue oldRDV = null;
            // With an id present the stored version is loaded, for change detection and for the
            // folder-move check.
            if (newRDV.getDef().getId() != null) {
                try {
                    oldRDV = ReportUtil.getReportDefinitionValue(ReportDBUtil.findReportById(getDBInfo(), newRDV.getDef().getId()));
                    // Standard reports are never overwritten: clearing the id and forcing a copy
                    // sends the save down the create path.
                    if (oldRDV.getDef().getType() == ReportType.StandardReport) {
                        log.debug("Saving standard report: force creation of copy");
                        createCopy = true;
                        newRDV.getDef().setId(null);
                    }
                } catch (javax.ejb.ObjectNotFoundException e) {
                    newRDV.getDef().setId(null);
                    log.debug("Original report has been removed, saving copy from memory as a new report.");
                }
            }

            // Throws ReportFolderNotFoundException if the target folder is gone, before any write.
            ReportFolderValue newReportFolderValue = getReportFolderValue(newRDV);
            boolean moved = false;
            // Move case: an in-place save whose folder id differs from the stored one, e.g. report
            // 5 moving from folder 3 to folder 7.
            if (!createCopy && oldRDV != null && !oldRDV.getDef().getFolderId().equals(newRDV.getDef().getFolderId())) {
                try {
                    ReportValue oldReport = ReportUtil.getReportValue(oldRDV);
                    // A report with the same name already in the target folder blocks the move,
                    // with a localized message naming both report and folder.
                    if (isReportInFolder(newRDV.getDef().getName(), newReportFolderValue.getId())) {
                        throw new ObjectAlreadyExistsException(java.text.MessageFormat.format(
                            context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_ALREADY_EXISTS),
                            newRDV.getDef().getName(),
                            context.getLocalizer().getLocalizedReportFolderDef(new ReportFolderDefImpl(newReportFolderValue)).getName()));
                    }
                    ReportValue reportValue = getReportValue(oldRDV);
                    reportValue.setFolderId(newReportFolderValue.getId());

                    // moved forces the update path below even though the report is not yet stored
                    // in the target folder.
                    moved = true;

                    if (log.isDebugEnabled()) {
                        log.debug("report " + oldReport.getName() + " (" + oldReport.getId()
                                  + ", " + oldRDV.getDef().getFolderId() + ")"
                                  + " has been moved to folder " + newRDV.getDef().getFolderId());
                    }
                } catch (ReportNotFoundException e) {
                    throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_MOVE_REPORT),
                        e);
                }
            }
            try {
                // Name clash rule: a same-named report in the target folder is an error unless
                // this save is the very same report in place. Saving report 5 in folder 3 over
                // itself passes; a copy, a new report or a different id fails.
                if (!moved && isReportInFolder(newRDV.getDef().getName(), newReportFolderValue.getId()) &&
                        (oldRDV == null || createCopy ||
                            !newRDV.getDef().getId().equals(oldRDV.getDef().getId()) ||
                            !newRDV.getDef().getFolderId().equals(oldRDV.getDef().getFolderId()))) {
                    throw new ObjectAlreadyExistsException(java.text.MessageFormat.format(
                        context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_ALREADY_EXISTS),
                        newRDV.getDef().getName(),
                        context.getLocalizer().getLocalizedReportFolderDef(new ReportFolderDefImpl(newReportFolderValue)).getName()));
                }

                ReportValue newReportValue = ReportUtil.getReportValue(newRDV);
                ReportValue newReport = null;
                // Update when saving in place and the id already lives in the target folder, or is
                // being moved there; everything else creates a new row.
                if (!createCopy && newRDV.getDef().getId() != null && (isReporInFolder(newRDV.getDef().getId(), newReportFolderValue.getId()) || moved)) {
                    newReport = getReportValue(newRDV);       // UpdateCase

                    newRDV.getDef().setId(newReport.getId());

                    ReportDBUtil.updateReport(getDBInfo(), newReportValue.getId(), newReportFolderValue.getId(), ReportUtil.getReportValue(newRDV));

                    if (log.isDebugEnabled()) {
                        log.debug("report " + newReport.getName() + " (" + newRDV.getDef().getId()
                                  + ", " + newRDV.getDef().getFolderId() + ")"
                                  + " has been updated with the following values from: "
                                  + ReportUtil.getReportFields(oldRDV)
                                  + " to: " + ReportUtil.getReportFields(newRDV));
                    }
                } else {
                    // The generated id is written back into the definition so the caller's object
                    // now points at the stored report.
                    newReport = ReportDBUtil.createReport(getDBInfo(), newReportValue, newReportFolderValue.getId());    // Create Case
                    newRDV.getDef().setId(newReport.getId());

                    if (log.isDebugEnabled()) {
                        log.debug("new report " + newReport.getName()
                                  + " (" + newReport.getId() + ", " + newReport.getFolderId() + ")"
                                  + " has been created with the following values: " + ReportUtil.getReportFields(newRDV));
                    }
                }
                // Runs only after a successful write; any exception above skips it.
                com.syratec.db.replication2.ReplicationUtils.waitMainDBRWToROReplication();
                return newReport.getId();
            } catch (javax.ejb.CreateException ce) {
                throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_SAVE_REPORT));
            } catch (SQLException e) {
                throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_SAVE_REPORT));
            }
        } catch (javax.ejb.FinderException e) {
            log.error("Exception when saving report", e);
            throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
        } catch (RuntimeException e) {
            log.error("Exception when saving report", e);
            throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
        }
    }

    /**
     * Existence test by name within a folder; any FinderException counts as not found.
     */
    protected boolean isReportInFolder(String name, Long folderId) throws ReportException {
        try {
            ReportDBUtil.findReportByNameAndFolderId(getDBInfo(), name, folderId);
            return true;
        } catch (javax.ejb.FinderException e) {
            return false;
        }
    }

    /**
     * Existence test by id within a folder; any FinderException counts as not found.
     */
    protected boolean isReporInFolder(long id, Long folderId) throws ReportException {
        try {
            ReportDBUtil.findReportByIdAndFolderId(getDBInfo(), id, folderId);
            return true;
        } catch (javax.ejb.FinderException e) {
            if (log.isDebugEnabled()) {
                log.debug("Report with id=" + id + " not found");
            }
            return false;
        }
    }

    /**
     * A missing folder becomes a checked ReportFolderNotFoundException with the folder id; any
     * other finder failure is rethrown as an unchecked EJBException.
     */
    protected ReportFolderValue getReportFolderValue(ReportDefinitionValue report) throws ReportFolderNotFoundException {
        ReportFolderValue result = null;
        try {
            result = findFolderById(report.getDef().getFolderId());
        } catch (javax.ejb.ObjectNotFoundException e) {
            if (log.isDebugEnabled()) {
                log.debug("ReportFolder with id=" + report.getDef().getId() + " not found");
            }
            throw new ReportFolderNotFoundException(java.text.MessageFormat.format(
                context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_FIND_FOLDER),
                report.getDef().getFolderId()));
        } catch (javax.ejb.FinderException e) {
            throw new javax.ejb.EJBException(e);
        }

        return result;
    }

    /**
     * Loads the stored report row by the definition's id; any FinderException becomes
     * ReportNotFoundException carrying that id.
     */
    protected ReportValue getReportValue(ReportDefinitionValue report) throws ReportNotFoundException {
        ReportValue result = null;
        try {
            result = ReportDBUtil.findReportById(getDBInfo(), report.getDef().getId());
        } catch (javax.ejb.FinderException e) {
            if (log.isDebugEnabled()) {
                log.debug("ReportFolder with id=" + report.getDef().getId() + " not found");
            }
            throw new ReportNotFoundException(java.text.MessageFormat.format(
                context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_FIND_REPORT),
                report.getDef().getId()));
        }

        return result;
    }

    /**
     * This method is used by GUI to get the list of possible values for any criteria item that is a list (of values).
     */
    @Override
    public Map<Long, String> getListCriteriaMap(RepFieldType type) throws ReportException, RemoteException {
        if (log.isTraceEnabled()) {
            log.trace("getListCriteriaMap(" + type + ")");
        }
        return context.getEntityIdToNameMap(type);
    }

    /**
     * Every database call in this class goes through this context-supplied handle.
     */
    @Override
    public DBInfo getDBInfo() {
        return context.getDBInfo();
    }

    /**
     * This is a utility method to return a localized "None" string to FilterItems to create the empty filter item
     */
    @Override
    public String getNoneValue() {
        return context.getLocalizer().getValue(ReportKeys.NONE);
    }

    /**
     * Returns the providers running the same software version as this provider.
     *
     * @return - providers as id/name pairs.
     */
    @Override
    public Collection<NamedIdObject<Long>> getCompatibleProviders() throws RemoteException {
        // Looks up this provider's software version, then every provider the finder returns for
        // that version; a lookup failure is logged and yields an empty or partial list.
        Collection<NamedIdObject<Long>> result = new ArrayList<NamedIdObject<Long>>();
        try {
            String currentSoftwareVersion = com.syratec.inf.ejb.LocalHomes.getProviderHome(false).
                findByPrimaryKey(EJBUtils.getThisProviderId()).getSoftwareVersion();
            Collection<ProviderLocal> providers = com.syratec.inf.ejb.LocalHomes.getProviderHome(false).
                findBySoftwareVersion(currentSoftwareVersion);

            for (ProviderLocal pl : providers) {
                result.add(NamedIdObject.Factory.create(pl.getId(), pl.getName()));
            }
        } catch (javax.ejb.FinderException e) {
            log.error("Error looking providers");
        }

        return result;
    }

    /**
     * Only changes this instance's field; other repositories and the static caches are unaffected.
     */
    @Override
    public void setProvider(Long id) throws RemoteException {
        providerId = id;
    }

    @Override
    public Long getCurrentProvider() throws RemoteException {
        return providerId;
    }

    /**
     * A missing report reads as false; other errors from the definition load still propagate.
     */
    @Override
    public boolean showCriteriaInline(long reportId) throws RemoteException {
        try {
            ReportDefinitionValue def = getReportDefinition(reportId);
            return def.getShowCriteriaInline();
        } catch (ReportNotFoundException e) {
            return false;
        }
    }

    @Override
    public List<ReportColumnFullValue> getReportColumns(String dsName) throws RemoteException, ReportException {
        // Lists data source fields usable in normal or summary reports, excluding fields for which
        // ReportUtil.isCRMField or isCCFField is true, then overlays saved customizations.
        List<ReportColumnFullValue> result = new ArrayList<>();
        try {
            RepDataSourceDefImpl ds = ReportDataSourceFactory.getDataSourceDef(context, dsName);
            for (RepFieldDef field : ds.getAllFields()) {
                if (ReportUtil.isCRMField(field) || ReportUtil.isCCFField(field)) {
                    continue;
                }
                if (field.isApplicableTo(ReportKinds.NORMAL) || field.isApplicableTo(ReportKinds.SUMMARY)) {
                    result.add(new ReportColumnFullValue(dsName, field, context.getLocalizer()));
                }
            }
        } catch (SQLException e) {
            log.error("Error while getReportColumns() for ds=" + dsName, e);
            throw new ReportException(e.getMessage());
        }

        // Customizations are matched by field name to the first listed field; one with no matching
        // field is logged and skipped, not returned.
        List<ReportColumnValue> customizedColumns = context.getCustomizedColumns(dsName);
        customizedColumns.forEach(column -> {
            ReportColumnFullValue fv = result.stream()
                    .filter(f -> f.getFieldName().equals(column.getFieldName())).findFirst().orElse(null);
            if (fv != null) {
                fv.merge(column);
            } else {
                log.error("The customized report column does not belong to any real field, " + column);
            }
        });

        return result;
    }

    @Override
    public long saveReportColumn(ReportColumnFullValue column) throws RemoteException, ReportException {
        // The customization is saved through the context, which returns its id.
        return context.saveCustomizedColumn(new ReportColumnValue(column));
    }

    @Override
    public void removeReportColumn(long id) throws RemoteException, ReportException {
        context.removeCustomizedColumn(id);
    }

    /**
     * Any failure becomes a ReportException carrying both the raw message and the localized text.
     */
    @Override
    public List<RepDataSourceDef> getAvailableDataSources(ReportFolderType type) throws ReportException {
        try {
            return ReportDataSourceFactory.getDataSources(context, type);
        } catch (Exception ex) {
            throw new ReportException("Cannot retrieve data source list. " + ex.getMessage(),
                context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_RETRIEVE_DATA_SOURCE_LIST));
        }
    }
}
