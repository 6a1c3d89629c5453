/*
 * Serves report folders, report lists and report runs to administrator sessions in one of two
 * modes set by the context. In report-admin mode it deals with standard folders and hands most
 * work to a per-domain customer repository chosen through setDomain. In provider-admin mode it
 * deals with system-notices folders scoped to the current user and provider, and runs custom
 * reports through an execution-support object built in the constructor. Most methods test the
 * report-admin flag first and then the provider-admin flag, falling back to an empty result or an
 * error when neither branch applies. All schedule operations are refused, and serialization swaps
 * the object for its remote stub.
 */
package com.syratec.inf.report.server;

import com.syratec.db.replication2.ReplicationUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.Release;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportAccessRightsException;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDef;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionException;
import com.syratec.inf.report.interfaces.ReportExecutionMonitor;
import com.syratec.inf.report.interfaces.ReportExecutionState;
import com.syratec.inf.report.interfaces.ReportFolderDef;
import com.syratec.inf.report.interfaces.ReportFolderNotFoundException;
import com.syratec.inf.report.interfaces.ReportFolderType;
import com.syratec.inf.report.interfaces.ReportFolderValue;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.ReportNotFoundException;
import com.syratec.inf.report.interfaces.ReportPriorityType;
import com.syratec.inf.report.interfaces.ReportRemoveException;
import com.syratec.inf.report.interfaces.ReportResultNotFoundException;
import com.syratec.inf.report.interfaces.ReportType;
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.inf.report.interfaces.ReportingTab;
import com.syratec.inf.report.interfaces.RepositoryExecutionSupport;
import com.syratec.inf.report.scheduler.ReportScheduleValue;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

class AdminReportRepository extends ReportRepositoryBase {
    private static final Logger log = Logger.getLogger(AdminReportRepository.class);

    /**
     * Per-domain repository assigned by setDomain and null until then; every report-admin path
     * that delegates to it checks for null first and returns an empty result, zero, null or an
     * error instead.
     */
    ReportRepositoryBase customerRepository;
    /**
     * Assigned only by the constructor in provider-admin mode and null otherwise, so
     * getActiveReportTasks and runReport use it only behind the provider-admin check.
     */
    RepositoryExecutionSupport executionSupport;

    /**
     * Construction has a side effect in provider-admin mode: if listing system-notices folders
     * yields nothing on both calls, a "Maintenance notices" folder is created. Because
     * getSystemNoticesReportFolderList turns a lookup failure into an empty list, a failed lookup
     * also leads to this creation attempt.
     */
    protected AdminReportRepository(ReportContext context) throws RemoteException, ReportException {
        super(context);
        if (context.isReportAdminContext()) {

        }
        if (context.isProviderAdminContext()) {
            // Built before the folder check, so it is in place even if folder creation throws.
            executionSupport = new RepositoryExecutionSupportImpl(context);
            if ((getSystemNoticesReportFolderList(false).size() == 0) && (getSystemNoticesReportFolderList(true).size() == 0)) {
                createFolder("Maintenance notices", "Personal folder", ReportFolderType.SystemNoticesReports, false);
                // Waits for the new folder to replicate from the read-write main database to the
                // read-only copy, so reads made right after construction can find it.
                com.syratec.db.replication2.ReplicationUtils.waitMainDBRWToROReplication();
            }
        }
    }

    /**
     * Report-admin users may use any standard report without further checks. Provider-admin users
     * may use a report only when its folder has shared flag 1 or belongs to them. For example, a
     * folder with shared flag 0 owned by user 7, opened by user 9, is logged and rejected. A
     * folder that cannot be found is also rejected, and any other case, such as a custom report in
     * a report-admin-only context, is denied.
     */
    @Override
    public void checkReportAccessRights(ReportDefinitionValue def) throws ReportAccessRightsException {
        if (context.isReportAdminContext() && def.getDef().getType() == ReportType.StandardReport) {
            return;
        }
        if (context.isProviderAdminContext()) {
            long userFolderId = def.getDef().getFolderId();
            ReportFolderDef folder;
            try {
                folder = getReportFolderById(userFolderId);
            } catch (ReportFolderNotFoundException e) {
                log.error("Cannot find report folder with id=" + userFolderId + "for userId=" + context.getUserId());
                throw (new ReportAccessRightsException(context.getLocalizer().getValue(ReportKeys.ERROR_NO_RIGHTS_USING_REPORT)));
            }
            if (folder != null && folder.getSharedFlag() != 1) {
                if (folder.getUserId() != context.getUserId()) {
                    log.error("User " + context.getUserId() + " tried to access report with Id=" + def.getDef().getId()
                            + " belonging to another user or partition (folderId=" + userFolderId + ")");
                    throw new ReportAccessRightsException(context.getLocalizer().getValue(ReportKeys.ERROR_NO_RIGHTS_USING_REPORT));
                }
            }
            return;
        }

        throw (new ReportAccessRightsException(context.getLocalizer().getValue(ReportKeys.ERROR_NO_RIGHTS_USING_REPORT)));
    }

    /**
     * Each mode's lookup is tried in turn, and a failure is only logged so that the next mode
     * still gets a chance. The report-admin lookup is global, while the provider-admin lookup is
     * limited to the current user and this provider. ObjectNotFoundException is thrown only when
     * no branch returns a folder.
     */
    @Override
    protected ReportFolderValue findFolderById(Long folderId) throws FinderException {
        if (context.isReportAdminContext()) {
            try {
                return ReportDBUtil.findFolder(context.getDBInfo(), folderId);
            } catch (FinderException e) {
                log.warn("(ReportAdminContext)Failed to get report Folder by id=" + folderId);
            }
        }
        if (context.isProviderAdminContext()) {
            try {
                return ReportDBUtil.findSystemNoticesFolder(context.getDBInfo(), folderId, context.getUserId(), EJBUtils.getThisProviderId());
            } catch (FinderException e) {
                log.warn("(ProviderAdminContext)Failed to get report Folder by id=" + folderId);
            }
        }
        throw new ObjectNotFoundException(MessageFormat.format(context.getLocalizer()
                .getValue(ReportKeys.ERROR_FOLDER_WITH_ID_NOT_FOUND), folderId));
    }

    /**
     * Counts folders with the given name. Report-admin counts standard folders of release R80,
     * while provider-admin counts this user's system-notices folders for this provider, including
     * shared ones when asked. A lookup failure is logged and the result falls through to 0.
     */
    @Override
    protected Long numberOfFoldersByNameAndRelease(String folderName, boolean includeShared, boolean readWrite) {
        if (context.isReportAdminContext()) {
            try {
                return ReportDBUtil.numberOfStandardFolders(context.getDBInfo(), folderName, Release.R80.dbValue);
            } catch (FinderException e) {
                log.error("(ReportAdminContext)Failed to get report Folder by name=" + folderName);
            }
        }
        if (context.isProviderAdminContext()) {
            try {
                return ReportDBUtil.numberOfSystemNoticesFolders(context.getDBInfo(), folderName, context.getUserId(), includeShared, EJBUtils.getThisProviderId());
            } catch (FinderException e) {
                log.error("(ProviderAdminContext)Failed to get report Folder by name=" + folderName);
            }
        }
        return (long) 0;
    }

    /**
     * Same counting rules as the overload above, but the query runs on the connection supplied by
     * the caller instead of one opened from context.getDBInfo().
     */
    @Override
    protected Long numberOfFoldersByNameAndRelease(Connection connection, String folderName, boolean includeShared, boolean readWrite) {
        if (context.isReportAdminContext()) {
            try {
                return ReportDBUtil.numberOfStandardFolders(connection, folderName, Release.R80.dbValue);
            } catch (FinderException e) {
                log.error("(ReportAdminContext)Failed to get report Folder by name=" + folderName);
            }
        }
        if (context.isProviderAdminContext()) {
            try {
                return ReportDBUtil.numberOfSystemNoticesFolders(connection, folderName, context.getUserId(), includeShared, EJBUtils.getThisProviderId());
            } catch (FinderException e) {
                log.error("(ProviderAdminContext)Failed to get report Folder by name=" + folderName);
            }
        }
        return (long) 0;
    }

    /**
     * Report-admin forwards to the selected domain, or returns an empty list when no domain is
     * set. Provider-admin asks the execution-support object.
     */
    @Override
    public Collection<ReportExecutionState> getActiveReportTasks() throws RemoteException, ReportException {
        if (context.isReportAdminContext()) {
            if (customerRepository == null) {
                log.warn("(ReportAdminContext) domain is not specified");
                return new ArrayList<ReportExecutionState>();
            }
            return customerRepository.getActiveReportTasks();
        }
        if (context.isProviderAdminContext()) {
            return executionSupport.getActiveReportTasks();
        }
        return new ArrayList<ReportExecutionState>();
    }

    /**
     * Provider-admin gets criteria values only for field types the context allows admins to see;
     * any other case gets an empty map, never null.
     */
    @Override
    public Map<Long, String> getListCriteriaMap(RepFieldType type) throws RemoteException, ReportException {

        if (context.isReportAdminContext()) {
            if (customerRepository == null) {
                log.warn("(ReportAdminContext) domain is not specified");
                return new HashMap<Long, String>();
            }
            return customerRepository.getListCriteriaMap(type);
        }
        if (context.isProviderAdminContext() && context.isEntityAbleForAdmin(type)) {
            return super.getListCriteriaMap(type);
        }
        return new HashMap<Long, String>();

    }

    /**
     * Report-admin reports the domain's limit, or 0 without a domain; provider-admin uses the
     * limit held by the context.
     */
    @Override
    public int getRecentReportsLimit() throws RemoteException, ReportException {
        if (context.isReportAdminContext()) {
            return (customerRepository == null) ? 0 : customerRepository.getRecentReportsLimit();
        }
        if (context.isProviderAdminContext()) {
            return context.getRecentReportsLimit();
        }
        return 0;
    }

    /**
     * Schedules are not available to admin sessions: this method and each other schedule operation
     * below throws UnsupportedOperationException with the same localized message.
     */
    @Override
    public void updateScheduledReport(ReportScheduleValue newScheduleValue) throws RemoteException, ReportException {
        throw new UnsupportedOperationException(context.getLocalizer().getValue(ReportKeys.ERROR_SCHEDULES_ACCESS));
    }

    @Override
    public ReportScheduleValue createSchedule(long reportId, Collection<ReportCriteria> criteria) throws RemoteException,
            ReportException {
        throw new UnsupportedOperationException(context.getLocalizer().getValue(ReportKeys.ERROR_SCHEDULES_ACCESS));
    }

    @Override
    public void addScheduledReport(ReportScheduleValue newScheduleValue) throws RemoteException, ReportException {
        throw new UnsupportedOperationException(context.getLocalizer().getValue(ReportKeys.ERROR_SCHEDULES_ACCESS));
    }

    /**
     * ObjectNotFoundException is a subclass of FinderException, so it must be caught first. It
     * becomes the checked ReportFolderNotFoundException, and any other finder failure is rethrown
     * unchecked as EJBException.
     */
    @Override
    public ReportFolderDef getReportFolderById(long folderId) throws ReportFolderNotFoundException {
        try {
            return new ReportFolderDefImpl(findFolderById(folderId));
        } catch (ObjectNotFoundException e) {
            throw new ReportFolderNotFoundException(context.getLocalizer().getValue(ReportKeys.ERROR_FOLDER_IS_NOT_ACCESSIBLE));
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Records usage and then merges the lists of both modes, since a context can carry both flags
     * at once.
     */
    @Override
    public Collection<ReportFolderDef> getReportFolderList() throws RemoteException, ReportException {
        updateLastUsage();

        Collection<ReportFolderDef> result = new ArrayList<ReportFolderDef>();
        if (context.isReportAdminContext()) {
            result.addAll(getSystemReportFolderList(false));
        }
        if (context.isProviderAdminContext()) {
            result.addAll(getSystemNoticesReportFolderList(false));
        }
        return result;
    }

    /**
     * Returns the system-notices folders of the current user and provider, or an empty list if the
     * lookup fails. The constructor relies on that empty result to decide whether to create the
     * default folder.
     */
    public Collection<ReportFolderDef> getSystemNoticesReportFolderList(boolean readWrite) {
        Collection<ReportFolderDef> result = new ArrayList<ReportFolderDef>();
        try {
            result.addAll(ReportDBUtil.getSystemNoticesFolders(getDBInfo(), context.getUserId(), providerId));
        } catch (FinderException e) {
            log.warn("Failed to get SystemNotices report Folder for user:"+context.getUserId());
        }
        return result;
    }

    /**
     * With no domain selected, report-admin reports the task as not found rather than checking the
     * local repository.
     */
    @Override
    public ReportExecutionMonitor getReportTask(String reportExecutionTaskId) throws RemoteException,
            ReportResultNotFoundException, ReportAccessRightsException {
        if (context.isReportAdminContext()) {
            if (customerRepository == null) {
                throw new ReportResultNotFoundException(MessageFormat.format(context.getLocalizer().getValue(
                        ReportKeys.ERROR_RESULT_NOT_FOUND), reportExecutionTaskId));
            }
            return customerRepository.getReportTask(reportExecutionTaskId);
        }
        if (context.isProviderAdminContext()) {
            return super.getReportTask(reportExecutionTaskId);
        }
        throw new ReportResultNotFoundException(MessageFormat.format(context.getLocalizer().getValue(
                ReportKeys.ERROR_RESULT_NOT_FOUND), reportExecutionTaskId));
    }

    /**
     * An unknown or inaccessible folder is logged and yields an empty list instead of
     * ReportFolderNotFoundException; other finder failures become EJBException.
     */
    @Override
    public Collection<ReportDef> getReportsFromFolder(long folderId) throws RemoteException,
            ReportFolderNotFoundException {
        updateLastUsage();
        try {
            return getReportsFromFolder(findFolderById(folderId));
        } catch (ObjectNotFoundException e) {
            log.warn("Failed to get reports from folder with id=" + folderId);
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        return new ArrayList<ReportDef>();
    }

    @Override
    public ReportScheduleValue getScheduledReport(long scheduleId) throws RemoteException, ReportException {
        throw new UnsupportedOperationException(context.getLocalizer().getValue(ReportKeys.ERROR_SCHEDULES_ACCESS));
    }

    @Override
    public Collection<ReportScheduleValue> getScheduledReports() throws RemoteException, ReportException {
        throw new UnsupportedOperationException(context.getLocalizer().getValue(ReportKeys.ERROR_SCHEDULES_ACCESS));
    }

    @Override
    public void removeScheduledReport(long scheduleId) throws RemoteException, ReportException {
        throw new UnsupportedOperationException(context.getLocalizer().getValue(ReportKeys.ERROR_SCHEDULES_ACCESS));
    }

    /**
     * Shorthand for the full overload with ReportPriorityType.LOW.
     */
    @Override
    public ReportExecutionMonitor runReport(ReportDefinitionValue def, Collection<ReportCriteria> criteria,
                                            String timezone, ReportFormats format, boolean isExportRequired, ListUpdateParameters listUpdateParams,
                                            int rowsLimit) throws RemoteException, ReportExecutionException, ReportAccessRightsException {
        return runReport(def, criteria, timezone, format, isExportRequired, listUpdateParams, rowsLimit,
                ReportPriorityType.LOW);
    }

    /**
     * Rights are checked before any dispatch, so a rejected report never reaches an executor. Only
     * two routes exist: standard reports in report-admin mode run in the selected domain and fail
     * if none is set, and custom reports in provider-admin mode run through executionSupport. Any
     * other combination ends in ERROR_FAILED_TO_RUN_REPORT.
     */
    @Override
    public ReportExecutionMonitor runReport(ReportDefinitionValue def, Collection<ReportCriteria> criteria,
                                            String timezone, ReportFormats format, boolean isExportRequired, ListUpdateParameters listUpdateParams,
                                            int rowsLimit, ReportPriorityType priority) throws RemoteException, ReportExecutionException,
            ReportAccessRightsException {
        updateLastUsage();

        checkReportAccessRights(def);
        context.getLocalizer().getLocalizedReportDef(def.getDef());

        if (context.isReportAdminContext() && def.getDef().getType() == ReportType.StandardReport) {
            if (customerRepository == null) {
                throw new ReportExecutionException(context.getLocalizer().getValue(
                        ReportKeys.ERROR_DOMAIN_IS_NOT_SELECTED));
            }
            return customerRepository.runReport(def, criteria, timezone, format, isExportRequired,
                    listUpdateParams, rowsLimit, priority);
        }

        if (context.isProviderAdminContext() && (def.getDef().getType() == ReportType.CustomReport)) {
            return executionSupport.runReport(def, criteria, timezone, format, isExportRequired, listUpdateParams,
                    rowsLimit, priority);

        }

        throw new ReportExecutionException(context.getLocalizer().getValue(
                ReportKeys.ERROR_FAILED_TO_RUN_REPORT));

    }

    /**
     * Access rights are judged on the report as loaded from the database, not on data from the
     * caller. Failures are translated as follows: a missing report gives ReportNotFoundException,
     * an SQL error gives "cannot be removed", and other finder or runtime errors are logged and
     * reported as the feature being unavailable. The ObjectNotFoundException handler must come
     * before the FinderException handler.
     */
    @Override
    public void removeReport(long reportId) throws RemoteException, ReportException {
        updateLastUsage();

        try {
            ReportValue report = ReportDBUtil.findReportById(context.getDBInfo(), reportId);
            checkReportAccessRights(ReportUtil.getReportDefinitionValue(report));
            ReportDBUtil.removeReport(context.getDBInfo(), report.getId());
            log.info("Report has been removed: id=" + reportId);
            // Waits for the deletion to reach the read-only copy before returning, so later reads
            // do not still show the report.
            com.syratec.db.replication2.ReplicationUtils.waitMainDBRWToROReplication();

        } catch (ObjectNotFoundException e) {
            throw new ReportNotFoundException(context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_NOT_FOUND), e);
        } catch (SQLException e) {
            throw new ReportRemoveException(context.getLocalizer().getValue(
                    ReportKeys.ERROR_REPORT_CANNOT_BE_REMOVED), e);
        } catch (FinderException e) {
            log.error("Exception when removing report with ID " + reportId, e);
            throw new ReportRemoveException(context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
        } catch (RuntimeException e) {
            log.error("Exception when removing report with ID " + reportId, e);
            throw new ReportRemoveException(context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
        }
    }

    /**
     * Replaces any earlier domain repository, so later report-admin calls delegate to the new
     * domain.
     */
    @Override
    public void setDomain(String domainName) throws ReportException {
        customerRepository = createRepositoryForDomain(domainName, context.getUserId());
    }

    /**
     * A report is editable only when it has no chart properties, is not compound, and its type
     * fits the mode's folder type. For example, in provider-admin mode a plain custom report in a
     * system-notices folder becomes editable, while the same report with chart properties does
     * not. If the folder cannot be found or fits neither mode, the flag is left unchanged.
     */
    @Override
    public void setCanEdit(ReportDefinitionValue reportDefinition) {
        ReportFolderDef folder = null;
        try {
            folder = getReportFolderById(reportDefinition.getDef().getFolderId());
        } catch (ReportFolderNotFoundException e) {
            log.warn("Failed to get containing folder");
            return;
        }
        if (context.isReportAdminContext() && ReportFolderType.StandardReports.equals(folder.getType())) {
            reportDefinition.getDef().setCanEdit(
                    reportDefinition.getChartProps() == null
                            && ReportType.StandardReport.equals(reportDefinition.getDef().getType())
                            && !reportDefinition.isCompound());
        }
        if (context.isProviderAdminContext() && ReportFolderType.SystemNoticesReports.equals(folder.getType())) {
            reportDefinition.getDef().setCanEdit(
                    reportDefinition.getChartProps() == null
                            && ReportType.CustomReport.equals(reportDefinition.getDef().getType())
                            && !reportDefinition.isCompound());
        }

    }

    /**
     * Updates go through the selected domain's context; null is returned in provider-admin mode or
     * when no domain is set.
     */
    @Override
    protected ReportContext getContextForReportUpdate() {
        if (context.isReportAdminContext()) {
            if (customerRepository != null) {
                return customerRepository.context;
            }
        }
        return null;
    }

    @Override
    public boolean isReportTabAvailable(ReportingTab tab) throws RemoteException {
        switch (tab) {
            case STANDARD_REPORTS:
            case RELEASE7_REPORTS:
                return context.isReportAdminContext();
            case CUSTOM_REPORTS:
            case CANNED_REPORTS:
                return false;
            case SCHEDULED_REPORTS:
                return context.isReportAdminContext();
            case RECENT_REPORTS:
                // Recent reports become available once a domain is selected, or at any time in
                // provider-admin mode.
                return (customerRepository != null) || context.isProviderAdminContext();
            case SYSTEM_NOTICES_REPORTS:
                return context.isProviderAdminContext();
            default:
                return false;
        }
    }

    /**
     * Any failure, including runtime ones, is logged and wrapped in a ReportException with a
     * localized message.
     */
    @Override
    public Collection<ReportValue> getCannedReports() throws RemoteException, ReportException {
        updateLastUsage();

        try {
            return ReportDBUtil.getCannedReportsByUserId(context.getDBInfo(), context.getUserId());
        } catch (Exception e) {
            log.error("Exception while getting canned reports for user " + context.getUserId(), e);
            throw new ReportException(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_LOAD_CANNED_REPORTS), e);
        }
    }

    /**
     * Java serialization calls this hook, so what gets written is the remote stub and not this
     * object.
     */
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }

    /**
     * Builds a new DBInfo from two nulls on each call. getSystemNoticesReportFolderList passes
     * this value to ReportDBUtil, while most other lookups here use context.getDBInfo().
     */
    @Override
    public DBInfo getDBInfo() {
        return new DBInfo(null,null);
    }
}
