package com.syratec.inf.report;

import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionMonitor;
import com.syratec.inf.report.interfaces.ReportRepository;
import com.syratec.inf.report.interfaces.ReportResultNotFoundException;
import com.syratec.inf.report.interfaces.ReportSessionNotFoundException;
import com.syratec.inf.report.interfaces.ReportWizardSession;

import java.rmi.RemoteException;
import java.util.Locale;

/**
 * Interface for the Report Service.
 */
public interface ReportServiceAccessor {

    /**
     * Returns a ReportRepository interface for the user with the given userId.
     */
    ReportRepository getReportRepository(long userId) throws ReportException, RemoteException;
    /**
     * A null locale is accepted; the single-argument overload passes one.
     */
    public ReportRepository getReportRepository(final long userId, final Locale locale) throws ReportException, RemoteException;
    /**
     * Throws ReportSessionNotFoundException when no wizard session exists for the given id.
     */
    ReportWizardSession getReportWizardSession(String sessionId) throws ReportSessionNotFoundException, RemoteException;
    /**
     * Throws ReportResultNotFoundException when the given result id is unknown.
     */
    public ReportExecutionMonitor getReportResults(final String reportResultId) throws ReportResultNotFoundException, RemoteException;

    /**
     * Simple service invocation used by clients to determine whether the service is up and running.
     */
    boolean ping() throws ReportException, RemoteException;

    /**
     * Returns RMI remote service state accessor to report server.
     * @return remote service state accessor
     * @throws ReportException
     * @throws RemoteException
     */
    ReportServiceStateAccessor pingExtended() throws ReportException, RemoteException;

}
