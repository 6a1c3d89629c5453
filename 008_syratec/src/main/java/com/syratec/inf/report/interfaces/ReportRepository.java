package com.syratec.inf.report.interfaces;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.report.customization.ReportColumnFullValue;
import com.syratec.inf.report.scheduler.ReportScheduleValue;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Main remote API for report folders, definitions, runs, schedules, wizard sessions and custom
 * columns. Every method may throw RemoteException, and most also throw ReportException subtypes.
 */
public interface ReportRepository extends ReportLauncher, Remote {
    /**
     * Gets list of folders
     *
     * @return List of saved report folders
     */
    Collection<ReportFolderDef> getReportFolderList() throws RemoteException, ReportException;

    /**
     * Get the folder definition by id
     */
    ReportFolderDef getReportFolderById(long id) throws RemoteException, ReportFolderNotFoundException;

    /**
     * Creates new folder
     * @param name        Folder name
     * @param description Folder description
     * @param type        Folder type
     * @param shared      is shared with sub accounts
     * @return New folder id
     */
    long createFolder(String name, String description, ReportFolderType type, boolean shared) throws RemoteException, ReportException;

    /**
     * Change report folder
     * @param folderId      Unique report folder id
     * @param folderName    Folder name (null if not changed)
     * @param folderDescription Folder description (null if not changed)
     * @param folderShared folder shared
     */
    void updateFolder(Long folderId, String folderName, String folderDescription, boolean folderShared) throws RemoteException, ReportException;

    /**
     * Removes report folder
     *
     * @param folderId Unique report folder id
     */
    void removeFolder(long folderId) throws RemoteException, ReportException;

    /**
     * Get the definition by id (without report criteria)
     */
    ReportDef getReportById(long reportId) throws RemoteException, ReportNotFoundException;

    /**
     * Gets list of save reports
     * @param reportFolderId Report folder id (must be included in user's session)
     */
    Collection<ReportDef> getReportsFromFolder(long reportFolderId) throws RemoteException, ReportFolderNotFoundException;

    /**
     * Gets report criteria list
     * @param savedReportId Saved report id
     * @param dsName Report data source name
     */
    Collection<ReportCriteria> getReportCriteriaList(long savedReportId, String dsName) throws RemoteException, ReportNotFoundException, ReportAccessRightsException;

    /**
     * Returns the list values based on list criteria field type
     */
    Map<Long, String> getListCriteriaMap(RepFieldType fieldType) throws RemoteException, ReportException;

    /**
     * Returns list of available output formats for the report being saved in session
     * @param reportId Report id to get output formats
     * @throws RemoteException 
     */
    List<ReportFormats> getAvailableOutputFormats(long reportId) throws RemoteException, ReportException;
    
    /**
     * Returns list of available output formats for the report being saved in session
     * @param session Wizard session
     * @throws RemoteException 
     */
    List<ReportFormats> getAvailableOutputFormats(ReportWizardSession session) throws RemoteException, ReportException;
    
    /**
     * Returns list of available output formats for schedule value
     * @param scheduleValue report schedule value
     * @throws RemoteException 
     */
    List<ReportFormats> getAvailableOutputFormats(ReportScheduleValue scheduleValue) throws RemoteException, ReportException;



	/**
	 * Narrows the launcher method and declares the specific not-found, execution and access
	 * exceptions.
	 */
	@Override
    ReportExecutionMonitor runReport(long reportId, Collection<ReportCriteria> criteriaList, String timeZone, ReportFormats format,
			boolean export, ListUpdateParameters listUpdateParameters, int fieldMaxLength, ReportPriorityType priority) throws RemoteException, ReportNotFoundException,
			ReportExecutionException, ReportAccessRightsException;

    /**
     * Runs an unsaved definition value. No ReportNotFoundException is declared because no saved
     * report is looked up.
     */
    @Override
    ReportExecutionMonitor runReport(ReportDefinitionValue reportValue, Collection<ReportCriteria> criteriaList, String timeZone, ReportFormats format,
							 boolean export, ListUpdateParameters listUpdateParameters, int fieldMaxLength, ReportPriorityType priority) throws RemoteException, ReportExecutionException, ReportAccessRightsException;
    /**
     * Gets the report execution task by its id
     */
    ReportExecutionMonitor getReportTask(String taskId) throws RemoteException, ReportException;
    
    /**
     * Returns information about all running tasks
     * @return list of current task states
     * @throws RemoteException
     */
    Collection<ReportExecutionState> getActiveReportTasks() throws RemoteException, ReportException;

    /**
     * Creates a new report wizard session
     * @param reportFolderId target report folder id
     * @return wizard session created
     * @throws RemoteException
     * @throws ReportException
     */
    ReportWizardSession createNewReport(long reportFolderId) throws RemoteException, ReportException;
    
    /**
     * Edits report in wizard
     * @param savedReportId id of report to be edited in wizard
     * @return wizard session created
     * @throws RemoteException
     * @throws ReportException
     */
    ReportWizardSession editReport(final long savedReportId) throws RemoteException, ReportException;

    /**
     * Deletes report and all associated data
     *
     * @param elementId Unique report id
     * @throws com.syratec.inf.report.interfaces.ReportException
     */
    void removeReport(long elementId) throws RemoteException, ReportException;

    /**
     * Gets report wizard session
     * @param wizardSessionId wizard session id
     * @return ReportWizardSession
     * @throws RemoteException
     * @throws ReportException
     */
	ReportWizardSession getReportWizardSession(String wizardSessionId) throws RemoteException, ReportException;

	/**
	 * Gets list of scheduled tasks
	 */
	Collection<ReportScheduleValue> getScheduledReports() throws RemoteException, ReportException;

    /**
     * Gets the Scheduled Report by Id
     * @throws ReportException 
     */
    ReportScheduleValue getScheduledReport(long scheduledReportId) throws RemoteException, ReportException;

    /**
     * Adds Scheduled Report
     * @throws ReportException 
     */
    void addScheduledReport(ReportScheduleValue schedule) throws RemoteException, ReportException;

    /**
     * Updates Scheduled Report
     * @throws ReportException 
     */
    void updateScheduledReport(ReportScheduleValue schedule) throws RemoteException, ReportException;

    /**
     * Removes Scheduled Report
     * @throws ReportException 
     */
    void removeScheduledReport(long scheduledReportId) throws RemoteException, ReportException;

    /**
     * Create Empty Scheduled Report
     */
    ReportScheduleValue createSchedule(long reportId, Collection<ReportCriteria> criteriaList) throws RemoteException, ReportException;

    /**
     * Get limit of recent reports
     * @throws RemoteException
     */
    int getRecentReportsLimit() throws RemoteException, ReportException;
    
    /**
     * Method returns list of providers compatible with provider id specified in criteria,
     *  and list of available providers for an account
     * @throws RemoteException
     */
    Collection<NamedIdObject<Long>> getCompatibleProviders() throws RemoteException;
    
    /**
     * Selects the domain whose reports the repository works on (report administrators); a
     * customer's repository stays on its own domain.
     */
    void setDomain(String domain) throws RemoteException, ReportException;

    /**
     * Records provider id in the session, effectively selecting the provider to operate against
     * @param providerId  identifier of provider to select
     * @throws RemoteException
     */
    void setProvider(Long providerId) throws RemoteException;
    
    /**
     * @return Id of currently selected provider set by setProvider call
     * @throws RemoteException
     */
    Long getCurrentProvider() throws RemoteException;
    
    /**
     * @return true if report tab is available for the user
     * @param reportTab reporting tab
     * @throws RemoteException
     */
    boolean isReportTabAvailable(ReportingTab reportTab) throws RemoteException;

    /**
     * Gets canned reports
     */
    Collection<ReportValue> getCannedReports() throws RemoteException, ReportException;

    /**
     * Returns true if report uses inline criteria
     */
    boolean showCriteriaInline(final long reportId) throws RemoteException;

    /**
     * Returns database info
     */
    DBInfo getDBInfo() throws RemoteException;

    /**
     * Returns special value for 'None' field indicating that no nested report is set
     * @return a String
     */
    String getNoneValue() throws RemoteException;

	/**
	 * Gets list of available fields for Email and SMS Custom Columns Editor
     * @throws ReportException 
	 * @throws RemoteException 
	 */
	List<ReportColumnFullValue> getReportColumns(String fieldType) throws RemoteException, ReportException;

	/**
	 * Saves/Updates report column
     * @throws ReportException 
	 * @throws RemoteException 
	 */
	long saveReportColumn(ReportColumnFullValue customField) throws RemoteException, ReportException;

	/**
	 * Removes report column
     * @throws ReportException 
	 * @throws RemoteException 
	 */
	void removeReportColumn(long id) throws RemoteException, ReportException;

	/**
	 * Data sources that may be used in a folder of the given type.
	 */
	List<RepDataSourceDef> getAvailableDataSources(ReportFolderType folderType) throws RemoteException, ReportException;
}
