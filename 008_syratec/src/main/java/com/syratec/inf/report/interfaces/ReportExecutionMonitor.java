package com.syratec.inf.report.interfaces;

import com.syratec.datamodel.CustomerInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

/**
 * Remote handle to one report execution. It combines the task, chart data and result access behind
 * one RMI object.
 */
public interface ReportExecutionMonitor extends ReportTask, ReportChartData, Remote
{
    /**
     * Returns the task exportToFtpMail flag
     */
    boolean isExport() throws RemoteException;

    /**
     * Returns true if html result should be zipped before put in ftp
     */
    boolean isZippedHtmlForExport() throws RemoteException;

    /**
     * Gets current report name (which may differ from its 'origin' one in case of sub-report).
     */
    String getReportName() throws RemoteException, ReportException;

    /**
     * Gets report execution result in series of streams.
     * @param count Max number of bytes from the beginning of the stream to be retrieved
     * @return Report result as a stream
     */
    ReportResultFileContainer getResult(int count, String encoding) throws RemoteException, ReportException;

    /**
     * Runs preferred report.
     * @param criteriaList Report execution criteria list
     * @param format Report output format (if empty report does not creates result)
     * @param exportToFtpMail Flag that declare if report is executed for export to mail or ftp
     */
    ReportExecutionMonitor run(Collection<ReportCriteria> criteriaList, String timeZone, ReportFormats format,
            boolean exportToFtpMail, ListUpdateParameters listUpdateParameters, int fieldMaxLength, ReportPriorityType priority) throws RemoteException, ReportException;

    /**
     * Get list of criteria's description for the report
     */
    List<String> getCriteriaDescription() throws RemoteException;

    /**
     * Get display name for given field id
     * @param fieldName
     * @return Field display name
     */
    String getFieldDisplayName(String fieldName) throws RemoteException;

    /**
     * Request email to be send when the report will be done
     * @param userId the PreferencesEntity id for user to get the email
     * @param zip Flag that declare if report should be zipped or not
     * @param selectedDomain
     */
	void requestEmailWhenDone(String userId, boolean zip, String selectedDomain) throws RemoteException;

    /**
     * Return sessions time zone
     */
    TimeZone getTimezone() throws RemoteException;

    /**
     * Returns the definition the monitor was run with.
     */
    ReportDefinitionValue getReportDefinitionValue() throws RemoteException;

    CustomerInfo getCustomerInfo() throws RemoteException;

	/**
	 * Applies the given chart properties, a JSON string.
	 */
	void setChartsProps(String json) throws RemoteException;
    
    String getBrand() throws RemoteException;

}
