/*
 * Serves one user's reports and schedules on top of ReportRepositoryBase. It lists, looks up and
 * removes folders and reports, checks access before a report is run or edited, and enforces the
 * custom report and schedule limits. Most public methods call updateLastUsage first. They then
 * check folder or schedule ownership against the ReportContext's user, partition and admin flag,
 * and hand the work to ReportDBUtil, SchedulerUtils, the execution support object or the base
 * class. The first folder listing on an instance makes sure a shared default folder and a personal
 * default folder exist. Report removal and default folder creation wait for main DB read-write to
 * read-only replication before returning.
 */
package com.syratec.inf.report.server;

import com.syratec.db.replication2.ReplicationUtils;
import com.syratec.inf.ejb.Release;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppScheduleLocalHome;
import com.syratec.inf.interfaces.AppScheduleUtil;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.ObjectAlreadyExistsException;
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
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.inf.report.interfaces.ReportWizardSession;
import com.syratec.inf.report.interfaces.ReportingTab;
import com.syratec.inf.report.interfaces.RepositoryExecutionSupport;
import com.syratec.inf.report.scheduler.ReportScheduleValue;
import com.syratec.inf.report.scheduler.SchedulerUtils;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

/**
 * Per-context repository: every lookup and check below uses this instance's context for user,
 * partition and domain, so an instance must not be shared across users.
 */
public class ReportRepositoryImpl extends ReportRepositoryBase {

	private static final Logger log = Logger.getLogger(ReportRepositoryImpl.class);

	/**
	 * Set to true after the first private folder listing, even when checkDefaultFolders swallowed
	 * an error, so the default folder check runs at most once per instance.
	 */
	private boolean isDefaultFoldersChecked = false;
	/**
	 * Built from the same context in the constructor; runReport and getActiveReportTasks delegate
	 * to it after this class's own checks.
	 */
	RepositoryExecutionSupport executionSupport;
	/**
	 * Local home resolved for the context's partition; add and update of schedules use it for
	 * schedule name lookups.
	 */
	AppScheduleLocalHome schedulerLH;

	/**
	 * Both helpers are created eagerly, so any failure raised while building them surfaces here as
	 * a constructor exception.
	 */
	protected ReportRepositoryImpl(ReportContext context) throws RemoteException, ReportException {
		super(context);
		executionSupport = new RepositoryExecutionSupportImpl(context);
		schedulerLH = AppScheduleUtil.getLocalHome(context.getPartitionId());
	}

	/**
	 * A folder counts as a default only if its release is newer than R80. A shared one (sharedFlag
	 * 1) satisfies the domain default, and an unshared one owned by the context user satisfies the
	 * personal default. Missing defaults are created, and ObjectAlreadyExistsException is treated
	 * as already done. Every other exception is only debug-logged, so listing goes on without
	 * defaults. The method is synchronized so two calls on one instance cannot both create
	 * folders.
	 */
	private synchronized void checkDefaultFolders() {
		try {
			boolean domainDefFolderFound = false;
			boolean userDefFolderFound = false;
			for (ReportFolderDef item : getDomainReportFolderList(false)) {
				log.debug("Scanning report folders (ro): id=" + item.getId() + ", userId="
						+ item.getUserId()
						+ ", release=" + item.getRelease()
						+ ", sharedFlag=" + item.getSharedFlag());
				// Example: a domain whose only shared folder has release R80 still gets a new
				// "Shared Reports" folder, because only releases strictly above R80 are counted.
				if (item.getRelease().dbValue > Release.R80.dbValue) {
					if (item.getSharedFlag() == 1) {
						domainDefFolderFound = true;
					} else if (item.getUserId() == context.getUserId()) {
						userDefFolderFound = true;
					}
				}
			}

			// If a default folder is missing, scan the read-write list as well before creating it
			if (!domainDefFolderFound || !userDefFolderFound) {
				for (ReportFolderDef item : getDomainReportFolderList(true)) {
					log.debug("Scanning report folders (rw): id=" + item.getId() + ", userId="
							+ item.getUserId()
							+ ", release=" + item.getRelease()
							+ ", sharedFlag=" + item.getSharedFlag());
					if (item.getRelease().dbValue > Release.R80.dbValue) {
						if (item.getSharedFlag() == 1) {
							domainDefFolderFound = true;
						} else if (item.getUserId() == context.getUserId()) {
							userDefFolderFound = true;
						}
					}
				}
			}

			// The trailing boolean passed to createFolder is true for the shared folder and false
			// for the personal one.
			if (!domainDefFolderFound) {
				log.debug("Create Shared Reports folder for userId=" + context.getUserId());
				try {
					createFolder("Shared Reports", "Domain Shared Reports", ReportFolderType.CustomReports, true);
				} catch (ObjectAlreadyExistsException e) {
					log.info("Shared reports folder is already created", e);
				}
			}
			if (!userDefFolderFound) {
				log.debug("Create My Reports folder for userId=" + context.getUserId());
				try {
					createFolder("My Reports", "My Own Reports", ReportFolderType.CustomReports, false);
				} catch (ObjectAlreadyExistsException e) {
					log.info("My reports folder is already created", e);
				}
			}

			// Waits only when something was missing; after the wait, later read-only listings
			// include the folders created above.
			if (!domainDefFolderFound || !userDefFolderFound) {
				ReplicationUtils.waitMainDBRWToROReplication();
			}

		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("Exception during checkDefaultFolders", e);
			}
		}
	}



	/**
	 * Read-only folder list from the private overload; each folder is passed through the context
	 * localizer before the collection built by the overload is returned.
	 */
	@Override
	public Collection<ReportFolderDef> getReportFolderList() throws RemoteException, ReportException {
		Collection<ReportFolderDef> folderList = getReportFolderList(false);
		for (ReportFolderDef folder : folderList) {
			folder = context.getLocalizer().getLocalizedReportFolderDef(folder);
		}
		return folderList;
	}

	/**
	 * The first call on this instance triggers the default folder check before anything is read.
	 * System folders come first and domain folders are appended with addAll, so
	 * getSystemReportFolderList must return a mutable collection.
	 */
	private Collection<ReportFolderDef> getReportFolderList(boolean readWrite) throws ReportException {
		updateLastUsage();

		if (!isDefaultFoldersChecked) {
			checkDefaultFolders();
			isDefaultFoldersChecked = true;
		}

		Collection<ReportFolderDef> folderList = getSystemReportFolderList(readWrite);
		folderList.addAll(getDomainReportFolderList(readWrite));
		return folderList;
	}

	/**
	 * Gets the context user's folders through ReportDBUtil.getFolderForUser into a fresh list. A
	 * FinderException becomes a ReportException whose localized message carries the domain id.
	 */
	public Collection<ReportFolderDef> getDomainReportFolderList(boolean readWrite) throws ReportException {

		Collection<ReportFolderDef> folderList = new ArrayList<ReportFolderDef>();
		try {
			folderList.addAll(ReportDBUtil.getFolderForUser(getDBInfo(), context.getUserId()));
			if (log.isTraceEnabled()) {
				log.trace("getDomainReportFolderList() : returning " + folderList.size() + " records.");
			}
		} catch (FinderException e) {
			log.error("Failed to get ReportFolders for domain:" + context.getDomainId());
			throw new ReportException("Failed to get ReportFolders for domain:" + context.getDomainId(),
					MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_FAILED_TO_GET_REPORT_FOLDERS),
							Long.valueOf(context.getDomainId())), e);
		}
		return folderList;
	}

	/**
	 * Two-stage lookup: first by id alone, then through findFolderById, which also filters by the
	 * context user. Not finding the folder in either step gives ReportFolderNotFoundException; any
	 * other finder failure is rethrown unchecked as EJBException.
	 */
	@Override
	public ReportFolderDef getReportFolderById(long folderId) throws ReportFolderNotFoundException {
		updateLastUsage();
		ReportFolderValue folderValue;
		try {
			folderValue = ReportDBUtil.findFolder(getDBInfo(), Long.valueOf(folderId));
		} catch (ObjectNotFoundException e) {
			if (log.isDebugEnabled()) {
				log.debug("There is no standard folder with id=" + folderId + ". Will look at custom folders...");
			}
			try {
				folderValue = findFolderById(folderId);
			} catch (ObjectNotFoundException e2) {
				if (log.isDebugEnabled()) {
					log.debug("Folder with id=" + folderId + " not found");
				}
				throw new ReportFolderNotFoundException("Folder is not accessible. May have been deleted by another user.");
			} catch (FinderException e2) {
				throw new EJBException(e2);
			}
		} catch (FinderException e) {
			throw new EJBException(e);
		}
		return new ReportFolderDefImpl(folderValue);
	}

	/**
	 * Same two-stage folder resolution as getReportFolderById; the resolved value is passed to the
	 * base class overload that reads the reports.
	 */
	@Override
	public Collection<ReportDef> getReportsFromFolder(long folderId) throws ReportFolderNotFoundException {
		updateLastUsage();
		ReportFolderValue folder;
		try {
			folder = ReportDBUtil.findFolder(getDBInfo(), Long.valueOf(folderId));
		} catch (ObjectNotFoundException e) {
			log.debug("Standard report folder with id=" + folderId + " is not found, going to look in custom folders...");
			try {
				folder = findFolderById(folderId);
			} catch (ObjectNotFoundException e2) {
				throw new ReportFolderNotFoundException("Report folder with id=" + folderId + " not found");
			} catch (FinderException e2) {
				throw new EJBException(e2);
			}
		} catch (FinderException e) {
			throw new EJBException(e);
		}
		return getReportsFromFolder(folder);
	}

	@Override
	public Collection<ReportExecutionState> getActiveReportTasks() throws RemoteException, ReportException {
		updateLastUsage();
		return executionSupport.getActiveReportTasks();
	}

	/**
	 * A null or zero folder id skips the check entirely. Otherwise access is denied when the
	 * folder is not shared, belongs to another user, and the context is not a report admin
	 * context. Example: folder of user 7 with sharedFlag 0, non-admin user 9, gives an exception.
	 * A folder that cannot be found is also denied.
	 */
	@Override
	public void checkReportAccessRights(ReportDefinitionValue def) throws ReportAccessRightsException {
		Long folderId = def.getDef().getFolderId();
		if (folderId==null||folderId == 0) return;
		
		ReportFolderDef folder = null;
		try {
			folder = getReportFolderById(folderId);
		} catch (ReportFolderNotFoundException e) {
			log.error("Cannot find report folder with id=" + folderId + " for userId=" + context.getUserId());
			throw new ReportAccessRightsException("You have no rights to use this report");
		}
		if (folder != null
				&& folder.getSharedFlag() != 1
				&& folder.getUserId() != context.getUserId()
				&& !context.isReportAdminContext()) {
			log.warn("User #" + context.getUserId() + " tried to access report with Id=" + def.getDef().getId()
					+ " belonging to another user or partition (folderId=" + folderId + ")");
			throw new ReportAccessRightsException("You have no rights to use this report");
		}
	}

	@Override
	public ReportExecutionMonitor runReport(ReportDefinitionValue def, Collection<ReportCriteria> criteria,
			String timezone, ReportFormats format, boolean isExportRequired, ListUpdateParameters listUpdateParams, int rowsLimit)
			throws RemoteException, ReportExecutionException, ReportAccessRightsException {
		// Convenience overload that runs with ReportPriorityType.LOW.
		return runReport(def, criteria, timezone, format, isExportRequired, listUpdateParams, rowsLimit, ReportPriorityType.LOW);
	}

	@Override
	public ReportExecutionMonitor runReport(ReportDefinitionValue def, Collection<ReportCriteria> criteria,
			String timezone, ReportFormats format, boolean isExportRequired, ListUpdateParameters listUpdateParams, int rowsLimit,
			ReportPriorityType priority) throws RemoteException, ReportExecutionException, ReportAccessRightsException {
		updateLastUsage();
		// Access is checked before anything is submitted. Only RuntimeExceptions from execution
		// are wrapped into ReportExecutionException; checked exceptions pass through unchanged.
		checkReportAccessRights(def);
		try {
			return executionSupport.runReport(def, criteria, timezone, format, isExportRequired, listUpdateParams, rowsLimit, priority);
		} catch (RuntimeException e) {
			log.error("Error while runReport()", e);
			throw new ReportExecutionException(e);
		}
	}

	@Override
	public int getRecentReportsLimit() throws RemoteException, ReportException {
		return context.getRecentReportsLimit();
	}

	@Override
	public ReportWizardSession createNewReport(long folderId) throws ReportException, RemoteException {
		// The limit is checked before the base class opens a wizard, so no session exists when the
		// limit is already reached.
		checkReportLimitReached();
		return super.createNewReport(folderId);
	}

	@Override
	public ReportWizardSession editReport(long reportId) throws ReportException, RemoteException {
		// The result is discarded; any exception thrown by this lookup stops the edit before the
		// base class opens the report.
		getReportById(reportId);

		return super.editReport(reportId);
	}

	/**
	 * Takes an in-memory definition: only the folder access rule is applied before the wizard is
	 * built over this repository.
	 */
	public ReportWizardSession editReport(ReportDefinitionValue reportDef) throws ReportException, RemoteException {
		updateLastUsage();
		checkReportAccessRights(reportDef);

		return new ReportWizardImpl(this, reportDef);
	}

	/**
	 * Scopes the folder lookup by the context user's id as well as the folder id.
	 */
	@Override
	protected ReportFolderValue findFolderById(Long id) throws FinderException {
		return ReportDBUtil.findFolder(getDBInfo(), id, Long.valueOf(context.getUserId()));
	}

	/**
	 * Counts custom folders with this name for the context user, passing the R80 release value as
	 * the release argument. A FinderException is logged and reported as 0.
	 */
	@Override
	protected Long numberOfFoldersByNameAndRelease(String name, boolean includeShared, boolean readWrite) {
		try {
			return ReportDBUtil.numberOfCustomFolders(getDBInfo(), name, Long.valueOf(context.getUserId()), includeShared, Release.R80.dbValue);
		} catch (FinderException e) {
			log.error("Failed to get number of custom folders:", e);
			return 0L;
		}
	}

	/**
	 * Same count as the overload above, but run on the caller's connection instead of one derived
	 * from getDBInfo().
	 */
	@Override
	protected Long numberOfFoldersByNameAndRelease(Connection conn, String name, boolean includeShared, boolean readWrite) {
		try {
			return ReportDBUtil.numberOfCustomFolders(conn, name, Long.valueOf(context.getUserId()), includeShared, Release.R80.dbValue);
		} catch (FinderException e) {
			log.error("Failed to get number of custom folders:", e);
			return 0L;
		}
	}

	/**
	 * Validates and then delegates the actual removal to the base class. The folder must be found
	 * through the user-scoped lookup and must pass checkReportFolderForRemove. Finder and runtime
	 * failures become a generic ReportRemoveException, and a missing folder becomes
	 * ReportFolderNotFoundException.
	 */
	@Override
	public void removeFolder(long folderId) throws RemoteException, ReportException {
		updateLastUsage();
		try {
			ReportFolderValue folder = findFolderById(folderId);
			checkReportFolderForRemove(folder);
			Long user = folder.getUserId();
			// A folder with no owner or a shared folder may only go if the read-write list holds
			// at least two shared folders. Example: sharedCount 1 throws, sharedCount 2 lets
			// removal proceed.
			if (user == null || folder.getSharedFlag() == 1) {
				Collection<ReportFolderDef> folders = getReportFolderList(true);
				int sharedCount = 0;
				for (ReportFolderDef f : folders)
					if (f.getSharedFlag() == 1)
						sharedCount++;
				if (sharedCount <= 1)
					throw new ReportRemoveException("Cannot remove last shared folder");
			}
		} catch (ObjectNotFoundException e) {
			log.error("Report folder " + folderId + " couldn't be found");
			throw new ReportFolderNotFoundException("Folder not accessible. May have been deleted by another user.", e);
		} catch (FinderException e) {
			log.error("Exception when removing report folder with ID " + folderId, e);
			throw new ReportRemoveException("This feature is temporary unavailable");
		} catch (RuntimeException e) {
			log.error("Exception when removing report folder with ID " + folderId, e);
			throw new ReportRemoveException("This feature is temporary unavailable");
		}
		super.removeFolder(folderId);
	}

	/**
	 * Loads the report, then its folder, applies the folder removal rules, deletes, and waits for
	 * replication so later read-only reads no longer show the report. A missing report gives
	 * ReportNotFoundException, an SQL failure gives a specific ReportRemoveException, and other
	 * failures give a generic one.
	 */
	@Override
	public void removeReport(long reportId) throws RemoteException, ReportException {
		updateLastUsage();
		try {
			ReportValue reportValue = ReportDBUtil.findReportById(getDBInfo(), reportId);
			ReportFolderValue reportFolderValue = ReportDBUtil.getFolderById(getDBInfo(), reportValue.getFolderId());
			checkReportFolderForRemove(reportFolderValue);
			ReportDBUtil.removeReport(getDBInfo(), Long.valueOf(reportId));
			if (log.isDebugEnabled()) {
				log.debug("Report has been removed: id=" + reportId);
			}
			ReplicationUtils.waitMainDBRWToROReplication();
		} catch (ObjectNotFoundException e) {
			throw new ReportNotFoundException("Specified report not found!", e);
		} catch (SQLException e) {
			throw new ReportRemoveException("Specified report cannot be removed!", e);
		} catch (FinderException e) {
			log.error("Exception when removing report with ID " + reportId, e);
			throw new ReportRemoveException("This feature is temporary unavailable");
		} catch (RuntimeException e) {
			log.error("Exception when removing report with ID " + reportId, e);
			throw new ReportRemoveException("This feature is temporary unavailable");
		}
	}

	/**
	 * Removal needs a folder whose type equals the CustomReports database value, and that is
	 * either shared or owned by the context user.
	 */
	private void checkReportFolderForRemove(ReportFolderValue folder) throws ReportRemoveException {
		if (folder.getType().intValue() != ReportFolderType.CustomReports.getValueForDB()) {
			throw new ReportRemoveException("Only custom reports may be removed!");
		}
		if (folder.getSharedFlag() != 1 && folder.getUserId().longValue() != context.getUserId())
			throw new ReportRemoveException("Only your own or shared reports may be removed!");
	}

	/**
	 * Refuses once the stored count has reached the limit. Example: with limit 50, a count of 50
	 * is refused and a count of 49 is allowed. Lookup failures become a localized "feature
	 * unavailable" error.
	 */
	@Override
	protected void checkReportLimitReached() throws ReportException {
		try {
			if (context.getCustomReportsLimit() <= ReportDBUtil.getCustomReportsCount(getDBInfo())) {
				throw new ReportException(
						"Custom reports limit exceeded!",
						context.getLocalizer().getValue(ReportKeys.ERROR_CUSTOM_REPORTS_LIMIT_EXCEEDED));
			}
		} catch (FinderException e) {
			log.error("Exception when checking report limit", e);
			throw new ReportException(
					"This feature is temporary unavailable",
					context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
		}
	}

	/**
	 * Loads the stored definition by id and builds the schedule from it with the overload below.
	 */
	@Override
	public ReportScheduleValue createSchedule(long reportId, Collection<ReportCriteria> criteria) throws RemoteException,
			ReportException {
		updateLastUsage();
		ReportDefinitionValue def = getReportDefinition(reportId);
		return createSchedule(def, criteria);
	}

	/**
	 * Builds an unsaved schedule: context partition, the context user with an empty display name,
	 * shared set to true, and the report name or "New Schedule". The caller's criteria come first
	 * and the definition's design-time criteria are appended; the combined list replaces the
	 * criteria of the passed definition object itself.
	 */
	public ReportScheduleValue createSchedule(ReportDefinitionValue def, Collection<ReportCriteria> criteria)
			throws RemoteException, ReportException {
		updateLastUsage();
		ReportScheduleValue schedule = new ReportScheduleValue();
		schedule.setPartitionId(context.getPartitionId());
		schedule.setUser(new UserKeyValue(Long.valueOf(context.getUserId()), ""));
		schedule.setShared(true);
		if (def.getDef().getName() != null) {
			schedule.setName(def.getDef().getName());
		} else {
			schedule.setName("New Schedule");
		}
		ArrayList<ReportCriteria> list = new ArrayList<ReportCriteria>();
		list.addAll(criteria);
		for (ReportCriteria c : def.getDesignTimeCriteria()) {
			list.add(c);
		}
		def.setCriteria(list);
		handleChartOptions(def);
		schedule.setReportDefinition(def);
		try {
			schedule.setLocalizer(ReportUtil.getDomainLocalizer(context.getPartitionId(), context.getDomainId()));
		} catch (Exception e) {
			log.error("Cannot get localizer for schedule with id=" + schedule.getId(), e);
			throw new ReportException(e);
		}
		return schedule;
	}
	
	/**
	 * Checks run in this order: value present, partition present, user valid, same partition as
	 * the context, then ownership. The ownership rule applies only to unshared schedules: their
	 * user id must match the context user. When the old value was shared, the error says a shared
	 * schedule cannot be taken over rather than the plain ownership message.
	 */
	protected void checkScheduleAccessRights(ReportScheduleValue value, ReportScheduleValue oldValue) throws ReportException {
		if (value == null) {
			throw new ReportException(
					"Wrong report schedule value specified",
					context.getLocalizer().getValue(ReportKeys.ERROR_WRONG_SCHEDULE_SPECIFIED));
		}
		if (value.getPartitionId() == null) {
			throw new ReportException(
					"Wrong partition specified for schedule",
					context.getLocalizer().getValue(ReportKeys.ERROR_WRONG_PARTITION_FOR_SCHEDULE));
		}
		if ((!value.getShared() && value.getUser() == null) || value.getUser().getId() == null) {
			throw new ReportException(
					"Wrong user specified for schedule",
					context.getLocalizer().getValue(ReportKeys.ERROR_WRONG_USER_FOR_SCHEDULE));
		}
		if (value.getPartitionId().longValue() != context.getPartitionId().longValue()) {
			throw new ReportException(
					"Cannot access schedule owned by another partition!",
					context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_ACCESS_SCHEDULE_ANOTHER_PARTITION));
		}
		if (!value.getShared() && value.getUser().getId().longValue() != context.getUserId()) {
			if (!value.getShared() && oldValue != null && oldValue.getShared()) {
				throw new ReportException(
						"Cannot take ownership of schedule shared by another user",
						context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_TAKE_OWNERSHIP_SCHEDULE));
			}
			throw new ReportException(
					"Cannot access schedule owned by another user!",
					context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_ACCESS_SCHEDULE_ANOTHER_USER));
		}
	}

	/**
	 * A FinderException is only logged and leaves value null, so it ends in
	 * ReportNotFoundException. Any other failure becomes a ReportException. A schedule that is
	 * found must still pass the access check.
	 */
	@Override
	public ReportScheduleValue getScheduledReport(long scheduleId) throws ReportException {
		updateLastUsage();
		ReportScheduleValue value = null;
		try {
			value = SchedulerUtils.getScheduledReport(scheduleId, context.getPartitionId(), context.getDomainId());
		} catch (FinderException e) {
			log.error("Cannot find report schedule with id=" + scheduleId);
		} catch (Exception e) {
			log.error("Exception while reading report schedule", e);
			throw new ReportException(
					"Cannot get report schedule",
					context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_GET_SCHEDULE), e);
		}
		if (value != null) {
			checkScheduleAccessRights(value, null);
		} else {
			throw new ReportNotFoundException("Report schedule not found (id=" + scheduleId + ")");
		}
		return value;
	}

	@Override
	public Collection<ReportScheduleValue> getScheduledReports() throws ReportException {
		updateLastUsage();
		try {
			// Passes false as the last argument, whereas the limit check in addScheduledReport
			// counts with true.
			return SchedulerUtils.getScheduledReports(context.getPartitionId(), context.getUserId(), false);
		} catch (Exception e) {
			log.error("Exception while getting report schedules for user " + context.getUserId(), e);
			throw new ReportException(
					"Cannot load report schedules",
					context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_LOAD_SCHEDULES), e);
		}
	}

	@Override
	public void removeScheduledReport(long scheduleId) throws RemoteException, ReportException {
		updateLastUsage();
		// getScheduledReport already throws when the schedule is missing or not accessible, so
		// removal only sees a checked value. Removal failures are reported with the cause's
		// message in the text.
		ReportScheduleValue value = getScheduledReport(scheduleId);
		checkScheduleAccessRights(value, null);
		try {
			SchedulerUtils.removeScheduledReport(value.getId(), context.getPartitionId());
		} catch (Exception e) {
			log.error("Exception while removing report schedule " + scheduleId);
			throw new ReportException(
					"Cannot remove report schedule: " + e.getMessage(),
					context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_REMOVE_SCHEDULE));
		}
	}

	@Override
	public void updateScheduledReport(ReportScheduleValue newScheduleValue) throws RemoteException, ReportException {
		updateLastUsage();
		// The new value is checked against the stored one, which triggers the shared-ownership
		// message when the change would make a shared schedule private; the stored value is then
		// checked on its own.
		ReportScheduleValue oldvalue = getScheduledReport(newScheduleValue.getId());
		checkScheduleAccessRights(newScheduleValue, oldvalue);
		checkScheduleAccessRights(oldvalue, null);

		if (newScheduleValue.getReportDefinition().getDef().getName() != null) {
			newScheduleValue.setName(newScheduleValue.getReportDefinition().getDef().getName());
		}

		// Name uniqueness: look up a schedule with the same name, shared scope or user scope
		// depending on the new value. No match means the name is free. A match with the same id
		// means the schedule kept its own name. Example: renaming schedule 12 to "Sales" while
		// schedule 15 is named "Sales" finds 15, the ids differ, and the update is rejected.
		AppScheduleLocal appSchL = null;
		try {
			if (newScheduleValue.getShared()) {
				appSchL = schedulerLH.findDomainSharedScheduleByNameAndPartition(newScheduleValue.getReportDefinition().getDef()
						.getName(), context.getPartitionId(), context.getUserId());
			} else {
				appSchL = schedulerLH.findUserScheduleByPartitionAndName(newScheduleValue.getReportDefinition().getDef()
						.getName(), context.getPartitionId(), context.getUserId());
			}
		} catch (ObjectNotFoundException onfException) {
			updateScheduledReportNoChecks(newScheduleValue);
			return;
		} catch (FinderException fException) {
			log.error("Update schedule error: Report schedule with name " + newScheduleValue.getReportDefinition().getDef().getName()
					+ " already exists");
		}
		if (appSchL != null && appSchL.getId().longValue() == newScheduleValue.getId().longValue()) {
			updateScheduledReportNoChecks(newScheduleValue);
			return;
		} else {
			throw new ObjectAlreadyExistsException("Schedule with name '" + newScheduleValue.getReportDefinition().getDef().getName()
					+ "' already exists. Please rename your schedule in order to proceed.");
		}
	}

	/**
	 * Saves the schedule and then adds a localized history line. A failure in either step is
	 * reported as one ReportException that does not carry the cause.
	 */
	private void updateScheduledReportNoChecks(ReportScheduleValue checkedScheduleValue) throws ReportException {
		try {
			SchedulerUtils.updateScheduledReport(checkedScheduleValue, context.getPartitionId());
			SchedulerUtils.updateHistoryLine(checkedScheduleValue,
					context.getLocalizer().getValue(ReportKeys.SCHEDULER_UPDATED_PARAMETERS));
		} catch (Exception e) {
			log.error("Exception while updating report schedule", e);
			throw new ReportException(
					"Cannot update report schedule",
					context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_UPDATE_SCHEDULE));
		}
	}


	@Override
	public void addScheduledReport(ReportScheduleValue newScheduleValue) throws RemoteException, ReportException {
		updateLastUsage();
		try {
			// The limit counts the user's schedules with the flag true. Example: limit 10 with 10
			// existing schedules is refused. The catch below also receives this ReportException
			// and rethrows a new one carrying only its message.
			if (context.getScheduledReportsLimit() <= SchedulerUtils.getScheduledReports(
					context.getPartitionId(), context.getUserId(), true).size()) {
				throw new ReportException(
						"Scheduled reports limit exceeded!",
						context.getLocalizer().getValue(ReportKeys.ERROR_SCHEDULES_LIMIT_EXCEEDED));
				
			}
		} catch (Exception e1) {
			throw new ReportException(e1.getMessage());
		}
		checkScheduleAccessRights(newScheduleValue, null);
		try {
			// The schedule is created only when this lookup throws ObjectNotFoundException. A
			// successful lookup or any other finder failure falls through to
			// ObjectAlreadyExistsException at the end.
			if (newScheduleValue.getShared()) {
				schedulerLH.findDomainSharedScheduleByNameAndPartition(
					newScheduleValue.getReportDefinition().getDef().getName(),
					context.getPartitionId(),
					context.getUserId());
			} else {
				schedulerLH.findUserScheduleByPartitionAndName(
						newScheduleValue.getReportDefinition().getDef().getName(),
						context.getPartitionId(),
						context.getUserId());
			}
		} catch (ObjectNotFoundException onfEx) {
			if (newScheduleValue.getReportDefinition().getDef().getName()!=null) {
				newScheduleValue.setName(newScheduleValue.getReportDefinition().getDef().getName());
			}
			try {
				// The domain localizer is attached before creation; the history line is written
				// only after the create call returns.
				newScheduleValue.setLocalizer(ReportUtil.getDomainLocalizer(context.getPartitionId(), context.getDomainId()));
				SchedulerUtils.createScheduledReport(newScheduleValue, context.getPartitionId());
				SchedulerUtils.updateHistoryLine(newScheduleValue,
						context.getLocalizer().getValue(ReportKeys.SCHEDULER_CREATED_SCHEDULE));
				return;
			} catch (Exception e) {
				log.error("Exception while creating report schedule", e);
				throw new ReportException(
						"Cannot create report schedule",
						context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_CREATE_SCHEDULE));
			}
		} catch (FinderException fEx) {
			log.error("Report schedule with name " + newScheduleValue.getReportDefinition().getDef().getName() + " already exists");
		}
		throw new ObjectAlreadyExistsException("Schedule with name '" + newScheduleValue.getReportDefinition().getDef().getName()
				+ "' already exists. Please rename your schedule in order to proceed.");
	}

	/**
	 * Only the current domain name is accepted, and that call does nothing; null or any other name
	 * throws UnsupportedOperationException.
	 */
	@Override
	public void setDomain(String name) {
		if (name != null && name.equals(context.getDomainName())) {
			return;
		}
		throw new UnsupportedOperationException("Cannot switch domain from "
				+ context.getDomainName() + " to " + name
				+ ". Operation is available for Report Admins only!");
	}

	@Override
	protected void setCanEdit(ReportDefinitionValue reportDef) {
		// A definition is editable only when it has no chart properties and is not compound.
		reportDef.getDef().setCanEdit(reportDef.getChartProps() == null && !reportDef.isCompound());
	}
	
	@Override
	protected ReportContext getContextForReportUpdate() {
		// Updates run under this repository's own user context.
		return context;
	}

	@Override
	public boolean isReportTabAvailable(ReportingTab tab) throws RemoteException {
		// Each tab maps to the matching permission on the context. System notices and any unlisted
		// tab always return false.
		switch (tab) {
        case STANDARD_REPORTS:
        	return context.isUserCanViewStandardReports();
        case RELEASE7_REPORTS:
        	return context.isUserCanViewRelease7Reports();
        case CUSTOM_REPORTS:
        	return context.isUserCanViewCustomReports();
        case SCHEDULED_REPORTS:
        	return context.isUserCanViewScheduledReports();
        case RECENT_REPORTS:
        	return context.isUserCanViewRecentReports();
        case SYSTEM_NOTICES_REPORTS:
        	return false;
        case CANNED_REPORTS:
        	return context.isUserCanViewCannedReports();
        case SOCIAL_REPORTS:
        	return context.isUserCanViewSocialReports();
        default:
        	return false;
		}
	}

	@Override
	public Collection<ReportValue> getCannedReports() throws RemoteException, ReportException {
		updateLastUsage();
		try {
			// Canned reports are read per context user; any failure is wrapped with a localized
			// message and the cause.
			return ReportDBUtil.getCannedReportsByUserId(getDBInfo(), context.getUserId());
		} catch (Exception e) {
			log.error("Exception while getting canned reports for user " + context.getUserId(), e);
			throw new ReportException(
					"Cannot load canned reports",
					context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_LOAD_CANNED_REPORTS), e);
		}
	}
	
	/**
	 * Java serialization hook: serializing this object writes its remote stub in its place, so
	 * receivers get a remote reference instead of the repository's fields.
	 */
	private Object writeReplace() throws ObjectStreamException {
		return getRemoteStub();
	}
	
}
