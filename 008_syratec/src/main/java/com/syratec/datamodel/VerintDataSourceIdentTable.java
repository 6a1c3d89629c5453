/*
 * Declares persistence operations for data-source identity records: create, delete and update one
 * record, find one by id, or fetch a list from a query string limited to maxRows, all failing with
 * DatabaseException.
 */
package com.syratec.datamodel;

import com.syratec.cc.interfaces.VerintDataSourceIdent;
import com.syratec.db.DatabaseException;

import java.util.List;

public interface VerintDataSourceIdentTable {
	VerintDataSourceIdent create(VerintDataSourceIdent vai) throws DatabaseException;
	int delete(VerintDataSourceIdent vai) throws DatabaseException;
	int update(VerintDataSourceIdent vai) throws DatabaseException;
	VerintDataSourceIdent findById(long id) throws DatabaseException;
	List<VerintDataSourceIdent> fetch(String query, int maxRows) throws DatabaseException;
}
