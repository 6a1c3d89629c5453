/*
 * Remote interface for starting report runs. Each run returns a ReportTask, which the caller uses
 * to follow the run's state and read its result. Stored reports are run by id and given reports by
 * their definition, each with or without an explicit priority. Only the id overloads declare
 * ReportNotFoundException, because only they must resolve an id.
 */
package com.syratec.inf.report.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

/**
 * Runs reports, stored (by id) or given, for one user; without a priority a report runs at LOW.
 */
public interface ReportLauncher extends Remote {

	void setDomain(String domain) throws RemoteException, ReportException;

	/**
	 * Runs the stored report with this id under the given criteria, time zone and output format;
	 * rowsLimit bounds the rows and listUpdateParameters goes with the run.
	 */
	ReportTask runReport(long reportID, Collection<ReportCriteria> criterias, String timeZone,
			ReportFormats reportFormat, boolean isExportRequired, ListUpdateParameters listUpdateParameters,
			int rowsLimit) throws RemoteException, ReportNotFoundException, ReportExecutionException,
			ReportAccessRightsException;

	/**
	 * Same as the overload above but queues the run at the given priority.
	 */
	ReportTask runReport(long reportID, Collection<ReportCriteria> criterias, String timeZone,
			ReportFormats reportFormat, boolean isExportRequired, ListUpdateParameters listUpdateParameters,
			int rowsLimit, ReportPriorityType priority) throws RemoteException, ReportNotFoundException,
			ReportExecutionException, ReportAccessRightsException;

	/**
	 * Runs a definition passed in by the caller, so no id lookup takes place.
	 */
	ReportTask runReport(ReportDefinitionValue value, Collection<ReportCriteria> criterias, String timeZone,
			ReportFormats reportFormat, boolean isExportRequired, ListUpdateParameters listUpdateParameters,
			int rowsLimit) throws RemoteException, ReportExecutionException, ReportAccessRightsException;

	ReportTask runReport(ReportDefinitionValue value, Collection<ReportCriteria> criterias, String timeZone,
			ReportFormats reportFormat, boolean isExportRequired, ListUpdateParameters listUpdateParameters,
			int rowsLimit, ReportPriorityType priority) throws RemoteException, ReportExecutionException,
			ReportAccessRightsException;
}
