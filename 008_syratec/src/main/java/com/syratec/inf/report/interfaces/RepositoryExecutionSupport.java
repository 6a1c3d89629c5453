/*
 * Declares the callbacks a repository gives to report execution: queue a pool task, learn that an
 * executor closed, start a run of a report definition, and list the tasks still active.
 */
package com.syratec.inf.report.interfaces;

import com.syratec.inf.report.server.ReportExecutor;

import java.rmi.RemoteException;
import java.util.Collection;

public interface RepositoryExecutionSupport {
    void placeExecutionThreadPoolTask(ReportPoolExecutionTask executor);
    void reportExecutorClosed(ReportExecutor executor);
    /**
     * Takes the same run settings as ReportWizardSession.run with the report definition put first.
     * It declares the narrower ReportExecutionException and ReportAccessRightsException.
     */
    ReportExecutionMonitor runReport(ReportDefinitionValue reportView,
                                     Collection<ReportCriteria> criteria,
                                     String timeZone,
                                     ReportFormats format, boolean sendEmail,
                                     ListUpdateParameters listUpdateParameters,
                                     int rowsLimit, ReportPriorityType priority)
        throws RemoteException, ReportExecutionException, ReportAccessRightsException;
    
    Collection<ReportExecutionState> getActiveReportTasks() throws RemoteException, ReportException;
}
