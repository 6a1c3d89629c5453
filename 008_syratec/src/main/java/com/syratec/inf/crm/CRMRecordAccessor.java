/*
 * Declares the record operations a CRM table performs on a connection the caller supplies: adding,
 * updating and removing records by id, singly or in bulk, and filling a record value from the
 * current result-set row.
 */
package com.syratec.inf.crm;

import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Interface used to access customer records.
 */
public  interface CRMRecordAccessor {

    void addRecord(CRMRecordValue recordValue, Connection conn) throws SQLException, InfException;

    void updateRecord(CRMRecordValue recordValue, Connection conn) throws SQLException, InfException;

    boolean removeRecord(Long id, Connection conn) throws SQLException;


    int removeRecords(Long[] ids, Connection conn) throws SQLException;

    void readRecordFromResultSet(ResultSet rs, CRMRecordValue rec) throws SQLException;
}
