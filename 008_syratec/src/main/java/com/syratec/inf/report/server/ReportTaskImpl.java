/*
 * Exposes one report execution to remote callers. Each ReportTask method forwards straight to the
 * wrapped ReportExecutionMonitor, which holds all the state and does all the work. When the object
 * is serialized, writeReplace puts the object from getRemoteStub in its place.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RemoteInputStream;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionMonitor;
import com.syratec.inf.report.interfaces.ReportExecutionState;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.ReportTask;
import com.syratec.net.Five9RemoteObject;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.util.Objects;

final class ReportTaskImpl extends Five9RemoteObject implements ReportTask
{
    /**
     * The only state this class holds. Each call reads the monitor live, so results follow its
     * current progress.
     */
    private final ReportExecutionMonitor monitor;

    public ReportTaskImpl(ReportExecutionMonitor monitor) throws RemoteException
    {
        // A null monitor is rejected here with a NullPointerException, so no forwarding method can
        // hit a null monitor.
        this.monitor = Objects.requireNonNull(monitor);
    }

    @Override
    public ReportExecutionState getState() throws RemoteException
    {
        return monitor.getState();
    }

    @Override
    public long getStartTime() throws RemoteException
    {
        return monitor.getStartTime();
    }

    @Override
    public String getReportTaskId() throws RemoteException
    {
        return monitor.getReportTaskId();
    }

    @Override
    public int getReportPartCount() throws RemoteException, ReportException
    {
        return monitor.getReportPartCount();
    }

    @Override
    public RemoteInputStream getResultStream() throws RemoteException, ReportException, IOException
    {
        return monitor.getResultStream();
    }

    @Override
    public RemoteInputStream getResultStream(int partIndex) throws RemoteException, ReportException, IOException
    {
        // partIndex is passed through unchanged; any range check is left to the monitor.
        return monitor.getResultStream(partIndex);
    }

    @Override
    public ReportFormats getOutputFormat() throws RemoteException, ReportException
    {
        return monitor.getOutputFormat();
    }

    @Override
    public long getResultSize() throws RemoteException, ReportException
    {
        return monitor.getResultSize();
    }

    @Override
    public long getResultSize(int partIndex) throws RemoteException, ReportException
    {
        return monitor.getResultSize(partIndex);
    }

    @Override
    public String getListUpdateResultDescription() throws RemoteException
    {
        return monitor.getListUpdateResultDescription();
    }

    @Override
    public void cancel() throws RemoteException, ReportException
    {
        // Both cancel and close only delegate, so any rules on their order belong to the monitor.
        monitor.cancel();
    }

    @Override
    public void close() throws RemoteException
    {
        monitor.close();
    }

    /**
     * Serialization hook: the stream writes the getRemoteStub() result in place of this object, so
     * the monitor field is not written.
     */
    private Object writeReplace() throws ObjectStreamException
    {
        return getRemoteStub();
    }
}
