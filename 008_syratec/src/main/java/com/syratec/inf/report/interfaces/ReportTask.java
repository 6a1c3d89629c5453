package com.syratec.inf.report.interfaces;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A running or finished report: its state, its result (in parts for online reports) and the
 * means to cancel or close it.
 */
public interface ReportTask extends Remote, AutoCloseable {

	ReportExecutionState getState() throws RemoteException;

	long getStartTime() throws RemoteException;

	String getReportTaskId() throws RemoteException;

	int getReportPartCount() throws RemoteException, ReportException;

	RemoteInputStream getResultStream() throws RemoteException, ReportException, IOException;

	/**
	 * partIndex picks one part of an online result; getReportPartCount gives how many parts there
	 * are.
	 */
	RemoteInputStream getResultStream(int partIndex) throws RemoteException, ReportException, IOException;

	ReportFormats getOutputFormat() throws RemoteException, ReportException;

	long getResultSize() throws RemoteException, ReportException;

	long getResultSize(int partIndex) throws RemoteException, ReportException;

	String getListUpdateResultDescription() throws RemoteException;

	void cancel() throws RemoteException, ReportException;

	/**
	 * close is narrowed to RemoteException, so try-with-resources needs no handler for the broader
	 * Exception of AutoCloseable.
	 */
	@Override
	void close() throws RemoteException;
}
