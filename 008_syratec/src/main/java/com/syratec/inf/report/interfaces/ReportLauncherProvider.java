package com.syratec.inf.report.interfaces;

import java.rmi.RemoteException;
import java.util.Locale;

/**
 * Gives the report launcher of a user (in the user's locale when none is given).
 */
public interface ReportLauncherProvider {

	/**
	 * The interface is not Remote, yet it declares RemoteException because the launcher it gives
	 * may be remote.
	 */
	ReportLauncher getReportLauncher(long userId) throws RemoteException, ReportException;

	ReportLauncher getReportLauncher(long userId, Locale locale) throws RemoteException, ReportException;
}
