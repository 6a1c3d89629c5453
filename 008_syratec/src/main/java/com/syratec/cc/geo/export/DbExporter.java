package com.syratec.cc.geo.export;

import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.source.Source;

import java.sql.SQLException;

/**
 * <p>
 * Performs DBMS data collecting using specified dataset ID.
 *
 * @see DbExecutor
 * @see Source
 */
public interface DbExporter {

    /**
     * Exports dataset from DB table for specified TZ.
     *
     * @param tableName table with source dataset
     * @param prefixCol column store prefix values
     * @param tzIdCol   column stores ids of timezones
     * @param datasetId
     * @return source of dataset
     * @throws java.sql.SQLException if DBMS meets some error
     */
    Source<Row> exportTzDataset(String tableName, String prefixCol, String tzIdCol, long datasetId) throws SQLException;

    /**
     * Exports dataset from DB table for specified integer value.
     *
     * @param tableName table with source dataset
     * @param prefixCol column store prefix values
     * @param valueCol  column stores integer value
     * @param datasetId
     * @return source of dataset
     * @throws java.sql.SQLException if DBMS meets some error
     */
    Source<Row> exportValueDataset(String tableName, String prefixCol, String valueCol, long datasetId) throws SQLException;

    /**
     * Exports difference between TZ datasets.
     * <p>
     * <b>Result source does not contain timezone names, only IDs both datasets.</b>
     * </p>
     *
     * @param tableName  table with source dataset
     * @param prefixCol  column store prefix values
     * @param tzIdCol    column stores ids of timezones
     * @param datasetId1 id of first dataset
     * @param datasetId2 id of second dataset to be compare with first
     * @return source of comparison result
     * @throws java.sql.SQLException if DBMS meets some error
     */
    Source<Row> exportTzDatasetDiff(String tableName, String prefixCol, String tzIdCol, long datasetId1, long datasetId2) throws SQLException;

    /**
     * Exports difference between value datasets.
     *
     * @param tableName  table with source dataset
     * @param prefixCol  column store prefix values
     * @param valueCol   column stores values
     * @param datasetId1 id of first dataset
     * @param datasetId2 id of second dataset to be compare with first
     * @return source of comparison result
     * @throws java.sql.SQLException if DBMS meets some error
     */
    Source<Row> exportValueDatasetDiff(String tableName, String prefixCol, String valueCol, long datasetId1, long datasetId2) throws SQLException;

    /**
     * Exports table with TZ correction values.
     *
     * @param tableName table with source dataset
     * @param prefixCol column store prefix values
     * @param tzIdCol   column stores ids of timezones
     * @return source of dataset
     * @throws SQLException
     */
    Source<Row> exportTzCorrTable(String tableName, String prefixCol, String tzIdCol) throws SQLException;

    /**
     * Exports table with integer correction values.
     *
     * @param tableName table with source dataset
     * @param prefixCol column store prefix values
     * @param valueCol  column stores integer value
     * @return source of dataset
     * @throws SQLException
     */
    Source<Row> exportValueCorrTable(String tableName, String prefixCol, String valueCol) throws SQLException;
}
