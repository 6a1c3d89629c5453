/*
 * Remote contract that takes an untyped request and returns untyped report results.
 */
package com.syratec.inf.report;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ReportResultsServer extends Remote {
  public Object getReportResults(Object req) throws Exception, RemoteException;
}
