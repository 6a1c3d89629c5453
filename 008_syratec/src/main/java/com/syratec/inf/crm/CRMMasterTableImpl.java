package com.syratec.inf.crm;

import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.crm.structure.WideTableStructure;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

public class CRMMasterTableImpl extends WideTableStructure 
	implements CRMRecordAccessor {

    /**
     * Built-in column IDs are negative (-100, -101, -102) so they cannot clash with positive field
     * IDs.
     */
    public static final long KEY_FIELD_ID = -100;
    public static final long MODIFIED_FIELD_ID = KEY_FIELD_ID - 1;
    public static final long CREATED_FIELD_ID = KEY_FIELD_ID - 2;
    	
	private static final Logger log = 
		Logger.getLogger(CRMMasterTableImpl.class);

    private static final String TABLE_ALIAS = "m";
	private static final String ID_ROW_NAME = "id";
	private static final String CREATED_ROW_NAME = "created_time";
	private static final String MODIFIED_ROW_NAME = "modified";
	
	public static final String MASTER_FIELD_NAME = 
		TABLE_ALIAS + '.' + ID_ROW_NAME;

	private List<CrmFieldInfoImpl> fieldsInfo = new ArrayList<CrmFieldInfoImpl>();

	private CrmFieldInfoImpl keyColumnInfo;
	private CrmFieldInfoImpl modifiedColumnInfo;
	private CrmFieldInfoImpl createdColumnInfo;

	CRMMasterTableImpl(String tableName) {
		super(tableName, TABLE_ALIAS, ID_ROW_NAME, ID_ROW_NAME);
		keyColumnInfo = new CrmFieldInfoImpl(
				KEY_FIELD_ID, ID_ROW_NAME, tableName, ID_ROW_NAME, 
				getAlias(), getKeyColumnAlias());
		modifiedColumnInfo = new CrmFieldInfoImpl(
				MODIFIED_FIELD_ID, MODIFIED_ROW_NAME, tableName, MODIFIED_ROW_NAME, 
				getAlias(), getAlias() + "_mod");
		createdColumnInfo = new CrmFieldInfoImpl(
				CREATED_FIELD_ID, CREATED_ROW_NAME, tableName, CREATED_ROW_NAME, 
				getAlias(), getAlias() + "_created");
		
		fieldsInfo.add(keyColumnInfo);
		fieldsInfo.add(modifiedColumnInfo);
		fieldsInfo.add(createdColumnInfo);
	}
	
	public static String getCreateFragment() {
		return ID_ROW_NAME + " Bigint(20) Not null auto_increment, " +
			   CREATED_ROW_NAME	+ " Bigint Not null Default 0, " + 
			   MODIFIED_ROW_NAME + " Bigint Not null Default 0, " +
		       "Primary key (" + ID_ROW_NAME + ")";
	}
	
	/**
	 * Lock blocks for any updates from other transactions
	 * @param id
	 * @param conn
	 * @return
	 * @throws CRMRecordDoesNotExistException
	 */
	private long lockRecord(Long id, Connection conn) throws 
			CRMRecordDoesNotExistException {
		Statement stmt = null;
		ResultSet rs = null;
		String errorMsg = "CRM record with id " + id + " does not exist.";
		String sql = "Select " + MODIFIED_ROW_NAME +
				" From " + getName() + " Where " + ID_ROW_NAME + " = " + id + " For Update";
		try {
			stmt = conn.createStatement();
			if (log.isTraceEnabled()) {
				log.trace("Process query :" + sql);
			}
			rs = stmt.executeQuery(sql);
			if (!rs.next()) {
				log.info(errorMsg);
				throw new CRMRecordDoesNotExistException(errorMsg);
			}
			return rs.getLong(MODIFIED_ROW_NAME);
		} catch (SQLException e) {
			// Any SQL failure is reported as a missing record, so lock timeouts also surface as
			// CRMRecordDoesNotExistException.
			log.info(errorMsg, e);
			throw new CRMRecordDoesNotExistException(errorMsg);			
		} finally { 
			CRMTableImpl.closeStatement(stmt);
			CRMTableImpl.closeResultSet(rs);
		}
	}

	/**
	 * Get the modification time of latest defined With
	 * identical identifier record.
	 * @param value current identifier to find the newer record
	 * @param conn
	 * @return new modification time
	 * @throws CRMRecordDoesNotExistException
	 */
	private long readModificationTime(CRMRecordValue value, 
			Connection conn) throws 
				CRMRecordDoesNotExistException {
		Long id = value.getRecordID();
		Statement stmt = null;
		ResultSet rs = null;
		String errorMsg = "CRM record with id " + id + " does not exist.";
		String sql = "Select " + MODIFIED_ROW_NAME + " From " + getName() +  " Where " 
		 	+ ID_ROW_NAME + " = " + id;
			
		try {
			stmt = conn.createStatement();
			if (log.isTraceEnabled()) {
				log.trace("Process query :" + sql);
			}
			rs = stmt.executeQuery(sql);
			if (!rs.next()) {
				log.info(errorMsg);
				throw new CRMRecordDoesNotExistException(errorMsg);
			}
			return rs.getLong(MODIFIED_ROW_NAME);
		} catch (SQLException e) {
			log.info(errorMsg, e);
			throw new CRMRecordDoesNotExistException(errorMsg);			
		} finally { 
			CRMTableImpl.closeStatement(stmt);
			CRMTableImpl.closeResultSet(rs);
		}
	}
	
	/**
	 * add new record and set its generated record ID
	 * @param value new value to added
	 * @param conn connection to CRM db
	 */
	@Override
	public void addRecord(CRMRecordValue value, Connection conn) throws SQLException {
        
		StringBuilder sql = new StringBuilder();
		long modificationTime = System.currentTimeMillis();
		
		sql.append("Insert into ");
		sql.append(getName());
		sql.append(" set ");
		sql.append(CREATED_ROW_NAME);
		sql.append(" = ");
		sql.append(modificationTime);
		sql.append(", ");
		sql.append(MODIFIED_ROW_NAME);
		sql.append(" = ");
		sql.append(modificationTime);
		
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			if (log.isTraceEnabled()) {
				log.trace("Process query " + sql);
			}
			// Creation and modification times share one millisecond value so a fresh record starts
			// with both equal.
			stmt.execute(sql.toString(), Statement.RETURN_GENERATED_KEYS);				
			rs = stmt.getGeneratedKeys();
			// A missing or empty generated-key set means the auto_increment id cannot be returned
			// to the caller.
			if (rs == null || !rs.next()) {
				throw new SQLException("Can not retrieve generated keys.");
			}
			Long id = rs.getLong(1);
			value.setRecordID(id);
			value.setModificationTime(modificationTime);
			value.setCreationTime(modificationTime);
		} finally { 
			CRMTableImpl.closeStatement(stmt);
			CRMTableImpl.closeResultSet(rs);
		}
	}
	
	/**
	 * Init record instance from result set
	 * @param rs database result set
	 * @param value record to be filled
	 * @throws SQLException
	 */
	@Override
	public void readRecordFromResultSet(ResultSet rs, CRMRecordValue value) throws SQLException {
		value.setRecordID(rs.getLong(keyColumnInfo.getFieldAlias()));
		value.setModificationTime(rs.getLong(modifiedColumnInfo.getFieldAlias()));
		value.setCreationTime(rs.getLong(createdColumnInfo.getFieldAlias()));
	}
	
	/**
	 * remove record from table 
	 * @param id identifier from the record
	 * @param conn connection to DB
	 * @return true if record was removed and false if record was absent
	 */
	@Override
	public boolean removeRecord(Long id, Connection conn) throws SQLException {
	    
		StringBuilder sql = new StringBuilder();
		
		sql.append("Delete From ");
		sql.append(getName());
		sql.append(" Where ");
		sql.append(getKeyColumn());
		sql.append(" = ");
		sql.append(id);
		
		Statement stmt = null;
        try {
    		stmt = conn.createStatement();
    		if (log.isTraceEnabled()) {
    			log.trace("Process query " + sql);
    		}
    	
    		int rowDeleted = stmt.executeUpdate(sql.toString());
    		return rowDeleted > 0;
    		
        } finally {
        	CRMTableImpl.closeStatement(stmt);
        }
	}

	/**
	 * Removes several records defined by list of ids
	 * @param ids list of identifiers to be removed
	 * @param conn connection to database
	 * @return number of removed ids
	 * @throws SQLException
	 */
	@Override
	public int removeRecords(Long [] ids, Connection conn) throws SQLException {
	    
		StringBuilder sql = new StringBuilder();
		sql.append("Delete From ");
		sql.append(getName());
		sql.append(" Where ");
		sql.append(getKeyColumn());
		sql.append(" In (");
		boolean firstItem = true;
		// An empty ids array produces "In ( )", which the database rejects.
		for (Long id : ids ) {
			if (firstItem) {
				firstItem = false;
			} else {
				sql.append(", ");	
			}
			sql.append(id);
		}
		sql.append(" )");
		
		Statement stmt = null;
		int rowDeleted = 0;
        try {
    		stmt = conn.createStatement();
    		if (log.isTraceEnabled()) {
    			log.trace("Process query " + sql);
    		}
    		rowDeleted = stmt.executeUpdate(sql.toString());
    		
        } finally {
        	CRMTableImpl.closeStatement(stmt);
        }
        return rowDeleted;
	}

	/**
	 * update record in table
	 * @param value new value to update
	 * @param conn local connection for updating
	 * @throws CRMRecordDoesNotExistException
	 * @throws CRMRecordObsoleteException
	 */
	@Override
	public void updateRecord(CRMRecordValue value, Connection conn) 
			throws CRMRecordObsoleteException, 
				CRMRecordDoesNotExistException, 
				SQLException {
		updateRecord(
				value, 
				conn, 
				false /* isForceUpdate */);
	}
	
	private void canUpdate(long latestModificationTime, long modificationTime) 
			throws CRMRecordObsoleteException {
		// Optimistic check: any difference from the stored time, older or newer, means another
		// update happened since the value was read.
		if (latestModificationTime != modificationTime) {
			String errorMsg = "CRM record is obsolete.";
			log.info(errorMsg + " " + "Latest modification time is " + latestModificationTime +
				" Modification time for saved record is " + modificationTime);
			throw new CRMRecordObsoleteException(errorMsg);
		}
	}

	/**
	 * Checks that CRM record can be updated
	 * @param oldValue old value of CRM recod
	 * @param newValue new value of CRM recod
	 * @throws CRMRecordObsoleteException
	 */
	public void canUpdate(CRMRecordValue oldValue, CRMRecordValue newValue) 
			throws CRMRecordObsoleteException {
		canUpdate(oldValue.getModificationTime(), newValue.getModificationTime());
	}
	
	/**
	 * update record in table
	 * @param value new value to update
	 * @param isForceUpdate if this parameter equal true then checking of 
	 * modified time will be omitted
	 * @param conn local connection for updating
	 * @throws CRMRecordObsoleteException update conflict
	 * @throws CRMRecordDoesNotExistException updated record is absented
	 */
	public void updateRecord(
			CRMRecordValue value, 
			Connection conn, 
			boolean isForceUpdate) throws 
		CRMRecordObsoleteException, 
		CRMRecordDoesNotExistException, 
		SQLException {
		Long id = value.getRecordID();
		// The row is locked with For Update before the timestamp check, so no other transaction
		// can change it between the check and the write.
		long modified = lockRecord(id, conn);
		if (!isForceUpdate) {
			canUpdate(modified, value.getModificationTime());
		}
	    long modificationTime = System.currentTimeMillis();
	    StringBuilder sql = new StringBuilder();
		sql.append("update ");
		sql.append(getName());
		sql.append(" set ");
		sql.append(MODIFIED_ROW_NAME);
		sql.append(" = ");
	    // greatest(now, modified + 1) keeps the timestamp strictly increasing even if the clock is
	    // equal to or behind the stored value, so an older copy always fails canUpdate.
	    sql.append(" greatest(");
	    sql.append(modificationTime);
	    sql.append(", ");
	    sql.append(MODIFIED_ROW_NAME);
	    sql.append(" + 1) ");
	    
		sql.append(" where ");
		sql.append(getKeyColumn());
		sql.append(" = ");
		sql.append(id);

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			if (log.isTraceEnabled()) {
				log.trace("Process query " + sql);
			}
		    stmt.execute(sql.toString());	    
		    // The stored value is read back because greatest may have chosen modified + 1 instead
		    // of the local time.
		    modificationTime = readModificationTime(value, conn);
			value.setModificationTime(modificationTime);
		} finally { 
			CRMTableImpl.closeStatement(stmt);
			CRMTableImpl.closeResultSet(rs);
		}
	}

	/**
	 * A name is valid only if no existing column already uses it.
	 */
	public boolean doesValidFieldName(String newFieldName) {
		return !doesColumnExist(newFieldName);
	}

	public List<CrmFieldInfoImpl> getFieldsInfo() {
		return fieldsInfo;
	}

	public CRMFieldInfo getFieldInfoById(Long fieldId) {
		
		for (CrmFieldInfoImpl fieldInfo : fieldsInfo) {
			// Returns null when no built-in column has the given id.
			if (fieldInfo.getId().equals(fieldId)) {
				return fieldInfo;
			}
		}
		return null;
	}
}
