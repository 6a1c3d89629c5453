/*
 * Defines tabular report data held on the server: field definitions with lookup by name or alias,
 * a row count, access to a row by index, sequential reading through next, and closing, swapping
 * and cache clearing. RemoteResultSetImpl uses getRowCount, next, getFieldDefs and close.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;

import java.sql.SQLException;

public interface RepDataStorage {
	public abstract RepFieldDefImpl[] getFieldDefs();

	public abstract RepFieldDefImpl findFieldByName(String fieldName) throws SQLException;

	public abstract RepFieldDefImpl findFieldByAlias(String fieldName) throws SQLException;

	public abstract int getFieldIndex(String fieldName) throws SQLException;

	public abstract int getRowCount() throws SQLException;

	public abstract int getRowIndex() throws SQLException;

	public abstract Object[] getRow(int index) throws SQLException;

	public abstract Object[] next() throws SQLException;

	public abstract void close() throws SQLException;

	public abstract void swap();

	void clearCache();
	
	ReportContext getContext();
}
