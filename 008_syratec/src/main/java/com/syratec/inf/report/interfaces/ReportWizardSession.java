package com.syratec.inf.report.interfaces;

import com.syratec.inf.DBInfo;
import com.syratec.inf.report.scheduler.ReportScheduleValue;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Remote wizard session for designing a report; every call goes over RMI and can fail with
 * RemoteException besides the report's own errors.
 */
public interface ReportWizardSession extends Remote {

    /**
     * Get columns that can be user for calculate total in PercentOfRow group
     * @return List of names of colums that can be taken into account for calculating PercentOfRow
     * @throws RemoteException
     * @throws ReportException
     */
    List<String> getColumnsForPercentOfRow() throws RemoteException, ReportException;

    /**
     * Set filed that is used to calculate total for PercentOfRow group
     *
     * Non-empty PercentOfRowField means that PercentOfRow group should be generated using
     * provided column. If argument is empty then no PercentOfRow grouping should be provided.
     * Column must be taken into account while calculating total for PercentOfRow group.
     *
     * @param percentOfRowField column to be used for calculating PercentOfRow group
     * @throws RemoteException
     * @throws ReportException
     */
    void setPercentOfRowField(String percentOfRowField) throws RemoteException, ReportException;

    /**
     * Get filed that is used to calculate total for PercentOfRow group
     * @return Column to be used for calculating PercentOfRow group. Retrunred value can
     * be null.
     * @throws RemoteException
     * @throws ReportException
     */
    String getPercentOfRowField() throws RemoteException, ReportException;

    /**
     * Tells the client whether the session allows editing the report definition.
     */
    boolean wizardCanEdit() throws RemoteException;

    /**
     * Save XML of report in the wizard session
     * @return
     * @throws RemoteException
     */
    long saveReportXML(Long existingEntityId, Long folderId, String name) throws RemoteException, ReportException;

    /**
     * Replaces the session's report definition with the given serialized form; a definition that
     * cannot be accepted is reported as InvalidReportDefinitionValueException.
     */
    void setReportXML(String serializedRep) throws RemoteException, InvalidReportDefinitionValueException;

    String getReportXML() throws RemoteException, ReportException;

    /**
     * Get session Id
     * @throws RemoteException
     * @return session id
     */
    public String getSessionId() throws ReportException, RemoteException;

    boolean isTimeZoneCriteriaRequired() throws RemoteException, ReportException;

    /**
     * Varargs filter: only data sources of the given folder types are listed.
     */
    List<RepDataSourceDef> getAvailableDataSources(ReportFolderType ... types) throws ReportException, RemoteException;

    /**
     * Data sources are selected by id; the id comes from the definitions returned by
     * getAvailableDataSources.
     */
    void setDataSource(String dataSourceId) throws ReportException, RemoteException;
    String getDataSource() throws ReportException, RemoteException;
    RepDataSourceDef getDataSourceDef() throws ReportException, RemoteException;
    void setReportKind(ReportKinds kind) throws ReportException, RemoteException;
    ReportKinds getReportKind() throws ReportException, RemoteException;
    /**
     * Tells whether the current report is compound, which depends on the report kind chosen.
     */
    boolean isCompound() throws ReportException, RemoteException;

    boolean getHideDetails() throws ReportException, RemoteException;
    void setHideDetails(boolean hide) throws ReportException, RemoteException;

    /**
     * Fields offered by the chosen data source; setFieldList picks from these, so set the data
     * source first.
     */
    ArrayList<RepFieldDef> getAvailableFieldList() throws ReportException, RemoteException;
    void setFieldList(Collection<SQLSelFieldInfo> fields) throws ReportException, RemoteException;
    ArrayList<SQLSelFieldInfo> getFieldList() throws ReportException, RemoteException;

    /**
     * Additional internal fields that can be used by some of time functions
     * @return
     * @throws ReportException
     * @throws RemoteException
     */
    ArrayList<SQLSelFieldInfo> getIntervalFieldList() throws ReportException, RemoteException;

    /**
     * Sort order is given as a list of field order entries, applied in list order.
     */
    void setSortOrder(Collection<FieldOrderInfo> sortFields) throws ReportException, RemoteException;
    ArrayList<FieldOrderInfo> getSortOrder() throws ReportException, RemoteException;

    /**
     * Criteria the report can offer; setCriteria and run take values for these.
     */
    ArrayList<ReportCriteria> getAvailableCriteriaList() throws ReportException, RemoteException;
    void setCriteria(Collection<ReportCriteria> criteria) throws ReportException, RemoteException;
    ArrayList<ReportCriteria> getCriteria() throws ReportException, RemoteException;

    /**
     * Get designer specific criteria values
     * @return
     * @throws RemoteException
     */
    ArrayList<ReportCriteria> getDesignModeCriteria() throws RemoteException, ReportException;

    /**
     * Set criterion values used at design time
     * @param criteria
     */
    void setDesignModeCriteria(Collection<ReportCriteria> criteria) throws RemoteException, ReportException;

    /**
     * Custom filter conditions are set separately from the boolean expression that combines them.
     */
    void setCustomFilterConditions(Collection<WhereCondition> conditions) throws ReportException, RemoteException;
    ArrayList<WhereCondition> getCustomFilterConditions() throws ReportException, RemoteException;

    void setCustomFilterBoolean(String filterCondition) throws ReportException, RemoteException;
    String getCustomFilterBoolean() throws ReportException, RemoteException;

    /* pivot report specific */
    String getPivotFieldName() throws ReportException, RemoteException;
    /**
     * Pivot settings apply only to pivot reports.
     */
    void setPivotFieldName(String value) throws ReportException, RemoteException;
    boolean getPivotCalcRowTotal() throws ReportException, RemoteException;
    void setPivotCalcRowTotal(boolean value) throws ReportException, RemoteException;

    void setReportName(String name) throws ReportException, RemoteException;
    String getReportName() throws ReportException, RemoteException;
    void setReportDescription(String name) throws ReportException, RemoteException;
    String getReportDescription() throws ReportException, RemoteException;
    void setReportFolderId(long id) throws ReportException, RemoteException;
    long getReportFolderId() throws ReportException, RemoteException;
    /**
     * Id of the report being edited, as opposed to the folder id above.
     */
    long getReportId() throws ReportException, RemoteException;

    /**
     * Finally save report being designed/modified
     * @return
     * @throws ReportException
     * @throws java.rmi.RemoteException
     */
    long save() throws ReportException, RemoteException;

    /**
     * Create new report based on data in the wizard and save in requested folder
     * @return
     * @throws ReportException
     * @throws RemoteException
     */
    long saveCopy() throws ReportException, RemoteException;
    
    /**
     * Close current session, after finishing report edition
     * @throws ReportException
     */
    void close()
        throws ReportException, RemoteException;

    /**
     * Run report that is in edit mode (edit session open)
     * @param criteria user selected criteria
     * @param timeZone timeZone for which report should be run, can be null for internal reports
     * @param format output format of the report
     * @param sendEmail should the report be send to the user by email

     * @return context reporting session 
     * @throws RemoteException
     * @throws ReportExecutionException
     * @throws ReportAccessRightsException
     */
    ReportExecutionMonitor run(Collection<ReportCriteria> criteria, String timeZone, ReportFormats format, boolean sendEmail, 
                               ListUpdateParameters listUpdateParameters, int rowsLimit, ReportPriorityType priority)
        throws RemoteException, ReportException;

    /**
     * Create schedule for a report that is in edit mode (edit session open)
     * @param criteria user selected criteria
     * @return schedule declaration
     * @throws RemoteException
     * @throws ReportExecutionException
     * @throws ReportAccessRightsException
     */
    ReportScheduleValue createSchedule(Collection<ReportCriteria> criteria)
        throws RemoteException, ReportException;

    /**
     * Get user's timezone, which is used in reports
     * @return timezone id
     * @throws RemoteException
     */
    String getTimeZone() throws RemoteException;
    /**
     * Time zone used when the report is run or scheduled from this session.
     */
    void setTimeZone(String value) throws ReportException, RemoteException;

    /**
     * Get user's interval from system start, which is used in reports
     * @return number of seconds
     * @throws RemoteException
     */
    long getTimeInterval() throws RemoteException;
    /**
     * Set user's interval from system start, which is used in reports
     * @param value number of seconds
     * @throws ReportException
     * @throws RemoteException
     */
    void setTimeInterval(long value) throws ReportException, RemoteException;
    
    /**
     * Field the time interval setting is applied to.
     */
    String getTimeIntervalRelatedField() throws RemoteException;
    void setTimeIntervalRelatedField(String field) throws ReportException, RemoteException;

    /**
     * Get user's Id
     * @return user id
     * @throws RemoteException
     */
    long getUserId() throws RemoteException;

    /**
     * Marks the session as recently used.
     */
    void updateLastUsage() throws RemoteException;
    
    /**
     * Determine fromats supported by this report
     * @return
     */
    List<ReportFormats> getAvailableOutputFormats() throws RemoteException, ReportException;

    /**
     * Upper bound on rows returned; run also takes its own rowsLimit argument.
     */
    void setRowsLimit(int limit) throws RemoteException, ReportException;
    int getRowsLimit() throws RemoteException, ReportException;
    
    /**
     * Whether criteria should be shown inline in the client.
     */
    boolean showCriteriaInline() throws RemoteException;
    
    /**
     * Set chart configurations of the report to be saved
     * @param properties
     */
    void setChartsProperties(String properties) throws RemoteException;
    
    /**
     * Whether charts are included in exported output.
     */
    boolean isChartExportEnabled() throws RemoteException;
    void setChartExportEnabled(boolean enabled) throws RemoteException;
    
    /**
     * Set locale to be used during report design/execution
     * @param locale
     * @throws RemoteException
     */
    void setLocale(Locale locale) throws RemoteException, ReportException;
    
    /**
     * Database connection details for this session.
     */
    DBInfo getDBInfo() throws RemoteException;
}
