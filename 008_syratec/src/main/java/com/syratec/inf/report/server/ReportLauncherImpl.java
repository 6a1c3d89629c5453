/*
 * Lets remote callers run reports by passing every call to a ReportRepository given at
 * construction. Each runReport overload that takes no priority forwards to its matching overload
 * with ReportPriorityType.LOW. The overloads that take a priority pass all their arguments to the
 * repository and wrap its result in a ReportTaskImpl. When the launcher is serialized, the remote
 * stub is written in its place.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.ReportAccessRightsException;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionException;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.ReportLauncher;
import com.syratec.inf.report.interfaces.ReportNotFoundException;
import com.syratec.inf.report.interfaces.ReportPriorityType;
import com.syratec.inf.report.interfaces.ReportRepository;
import com.syratec.inf.report.interfaces.ReportTask;
import com.syratec.net.Five9RemoteObject;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Objects;

final class ReportLauncherImpl extends Five9RemoteObject implements ReportLauncher {
	private final ReportRepository reportRepository;

	/**
	 * The constructor declares RemoteException because the remote-object superclass it extends is
	 * constructed first, and that step may throw.
	 */
	public ReportLauncherImpl(
		ReportRepository reportRepository
	) throws RemoteException {
		// A null repository fails here with NullPointerException, so every later delegation can
		// use the field without a check.
		this.reportRepository = Objects.requireNonNull(reportRepository);
	}

	public void setDomain(String domain) throws RemoteException, ReportException {
		// The domain is only forwarded. Any check or failure comes from the repository and reaches
		// the caller as ReportException or RemoteException.
		reportRepository.setDomain(domain);
	}

	public ReportTask runReport(
		long reportID,
		Collection<ReportCriteria> criterias,
		String timeZone,
		ReportFormats reportFormat,
		boolean isExportRequired,
		ListUpdateParameters listUpdateParameters,
		int rowsLimit
	) throws RemoteException, ReportNotFoundException, ReportExecutionException, ReportAccessRightsException {
		// Callers that give no priority get ReportPriorityType.LOW. For example, runReport(42,
		// criterias, ...) with seven arguments behaves exactly like the eight-argument form with
		// LOW.
		return runReport(reportID, criterias, timeZone, reportFormat, isExportRequired, listUpdateParameters, rowsLimit, ReportPriorityType.LOW);
	}

	public ReportTask runReport(
		long reportID,
		Collection<ReportCriteria> criterias,
		String timeZone,
		ReportFormats reportFormat,
		boolean isExportRequired,
		ListUpdateParameters listUpdateParameters,
		int rowsLimit,
		ReportPriorityType priority
	) throws RemoteException, ReportNotFoundException, ReportExecutionException, ReportAccessRightsException {
		// Each call creates a new ReportTaskImpl around what the repository returns. The checked
		// exceptions declared here pass through unchanged.
		return new ReportTaskImpl(reportRepository.runReport(reportID, criterias, timeZone, reportFormat, isExportRequired, listUpdateParameters, rowsLimit, priority));
	}

	public ReportTask runReport(
		ReportDefinitionValue value,
		Collection<ReportCriteria> criterias,
		String timeZone,
		ReportFormats reportFormat,
		boolean isExportRequired,
		ListUpdateParameters listUpdateParameters,
		int rowsLimit
	) throws RemoteException, ReportExecutionException, ReportAccessRightsException {
		// This applies the same LOW default as the id-based overload, but takes a
		// ReportDefinitionValue instead of a report id. This path does not declare
		// ReportNotFoundException.
		return runReport(value, criterias, timeZone, reportFormat, isExportRequired, listUpdateParameters, rowsLimit, ReportPriorityType.LOW);
	}

	public ReportTask runReport(
		ReportDefinitionValue value,
		Collection<ReportCriteria> criterias,
		String timeZone,
		ReportFormats reportFormat,
		boolean isExportRequired,
		ListUpdateParameters listUpdateParameters,
		int rowsLimit,
		ReportPriorityType priority
	) throws RemoteException, ReportExecutionException, ReportAccessRightsException {
		return new ReportTaskImpl(reportRepository.runReport(value, criterias, timeZone, reportFormat, isExportRequired, listUpdateParameters, rowsLimit, priority));
	}

	public ReportRepository getReportRepository() {
		return reportRepository;
	}

	/**
	 * Java serialization calls writeReplace, so writing this launcher to a stream writes the
	 * object returned by getRemoteStub instead. The launcher itself, including its repository
	 * field, is never serialized.
	 */
	private Object writeReplace() throws ObjectStreamException {
		return getRemoteStub();
	}
}
