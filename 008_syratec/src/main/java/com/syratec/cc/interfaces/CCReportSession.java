package com.syratec.cc.interfaces;

import com.syratec.inf.report.interfaces.ReportRepository;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface contains the common report method
 * @see CCExtendedAdminSession
 * @see CCOverallAdminSession
 *
 */
public interface CCReportSession extends Remote{
	/**
	 * Declares a broad Exception besides RemoteException, so callers must handle any checked
	 * failure.
	 */
	public ReportRepository getReportRepository()
    throws RemoteException, Exception;

}
