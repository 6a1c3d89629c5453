package com.syratec.inf.report.interfaces;

import com.syratec.inf.report.server.charts.ChartField;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

/**
 * Remote source of chart data for a report result. Series names passed to getChartData come from
 * getSeriesFields.
 */
public interface ReportChartData extends Remote
{

    /**
     * Gets chart data in JSON format.
     */
    String getChartData(String type, String category, String[] series, String timeZone) throws SQLException, ReportException, RemoteException;

    /**
     * Gets category fields and aggregates field names
     */
    List<ChartField> getCategoryFields() throws RemoteException;

    /**
     * Gets agggregates fields
     */
    List<ChartField> getSeriesFields() throws RemoteException;

}
