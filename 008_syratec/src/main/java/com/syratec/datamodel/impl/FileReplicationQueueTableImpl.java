/*
 * Stores file replication requests for one partition in a MySQL table named from that partition,
 * and lets callers use that table as a persistent queue. Rows are inserted by addRequestItem, add
 * or offer and read back through read(), which maps the columns listed in sqlGet. poll claims a
 * due row by pushing its next_attempt_ts forward, so other pollers skip it until that time has
 * passed. requeue then reschedules a failed item with a growing back-off, and commitTransfer or
 * delete removes a finished one. Static helpers create and drop the per-partition table, and
 * getDelay and getErrCount report queue age and error rows for monitoring.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.FileReplicationQueueTable;
import com.syratec.db.DatabaseException;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.filerepl.ReplicationQueueItem;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import javax.ejb.CreateException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class FileReplicationQueueTableImpl extends CustomerTableImpl implements FileReplicationQueueTable {

	public static final String TABLE_BASE = "partition";
	public final static String TABLE_CATEGORY = "file_replication_queue";

    private static final Logger log = Logger.getLogger(FileReplicationQueueTableImpl.class);
	
	/**
	 * @param partitionId
	 * @param info
	 */
	public FileReplicationQueueTableImpl(long partitionId, DBInfo info) {
		// The table name is fixed by the partition id; partitionId is kept as well because
		// getDelay builds the name of the matching file_nas table from it.
		super(getTableName(partitionId), info, null);
        this.partitionId = partitionId;
	}

    private final long partitionId;

	public static final String NEXT_ATTEMPT_SHIFT_MS_PROPERTY = 
	        "com.syratec.datamodel.impl.FileReplicationQueueTableImpl.nextAttemptShiftMs";
	public static final long NEXT_ATTEMPT_SHIFT_MS_DEFAULT = 150000l;
	/**
	 * Read once per instance from a system property, with the default as fallback. At 150000 ms a
	 * claimed item stays hidden from other pollers for 150 seconds, and each requeue step adds
	 * that much more delay.
	 */
	private long nextAttemptShiftMs = Long.getLong(NEXT_ATTEMPT_SHIFT_MS_PROPERTY, 
            NEXT_ATTEMPT_SHIFT_MS_DEFAULT);

    public long getNextAttemptShiftMs() {
        return nextAttemptShiftMs;
    }

    /**
     * Protected so subclasses can shorten the shift without setting the system property.
     */
    protected void setNextAttemptShiftMs(long nextAttemptShiftMs) {
        this.nextAttemptShiftMs = nextAttemptShiftMs;
    }

    public static final String MAX_ATTEMPT_SHIFT_MS_PROPERTY = 
            "com.syratec.datamodel.impl.FileReplicationQueueTableImpl.maxAttemptShiftMs";
    public static final long MAX_ATTEMPT_SHIFT_MS_DEFAULT = 86400000l;
    /**
     * Caps the requeue back-off. With the defaults the cap is reached at 576 errors, since 576 *
     * 150000 = 86400000.
     */
    private long maxAttemptShiftMs = Long.getLong(MAX_ATTEMPT_SHIFT_MS_PROPERTY, 
            MAX_ATTEMPT_SHIFT_MS_DEFAULT);

    public long getMaxAttemptShiftMs() {
        return maxAttemptShiftMs;
    }

    protected void setMaxAttemptShiftMs(long maxAttemptShiftMs) {
        this.maxAttemptShiftMs = maxAttemptShiftMs;
    }

	/* (non-Javadoc)
	 * @see com.syratec.datamodel.FileReplicationQueueTable#addRequestItem(com.syratec.filerepl.ReplicationQueueItem)
	 */
	@Override
	public long addRequestItem(ReplicationQueueItem item) throws NamingException, SQLException {
        Connection conn = null; 
        PreparedStatement stmt = null;
        try {
            conn = getConnection();

		// Only an operation type 2 item for a non-recording file purges earlier entries; every
		// other item is inserted with no cleanup.
		if (item.getOpType() == 2
				&& item.getType() != ReplicableFileType.RECORDING.ordinal() ){
            // drop queued operation type 1 entries for the same file and nases
            stmt = conn.prepareStatement(
                    "delete from `" + getTableName() + "` " +
                    " where operation_type=? and domain_fk=? " +
                    "and primary_nas_fk=? and backup_nas_fk=? and path=? ");
            int parameterIndex = 1;
            stmt.setInt( parameterIndex++, 1);
            stmt.setLong( parameterIndex++, item.getDomainId());
            stmt.setLong( parameterIndex++, item.getFromNas());
            stmt.setLong( parameterIndex++, item.getToNas());
            stmt.setString( parameterIndex++, item.getPath());
            
            // The delete and the insert below run as separate statements on one connection. How
            // many type 1 rows were removed is not checked; zero is normal.
            stmt.executeUpdate();
            stmt.close();
            // Nulling the statement stops the finally block from closing it a second time.
            stmt = null;
		}
		return add( conn, item);
        }
        finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
	}

	/**
	 * The SQL for inserting into table:
	 */
	private String sqlAdd() {
		// The column order here must match the parameter order in add(); there are 14 columns and
		// 14 placeholders, and the generated id is left to AUTO_INCREMENT.
		return 
		"insert into `" + getTableName() + "`" + " " +
		"(" + 
		"  " + "operation_type" +
		",  " + "domain_fk" +
		",  " + "primary_nas_fk" +
		",  " + "backup_nas_fk" +
		",  " + "path" +        
		",  " + "priority" +
		",  " + "queued_time" +
		",  " + "status" +
		",  " + "file_type" +
		",  " + "replication_id" +
		",  " + "next_attempt_ts" +
		",  " + "last_error_ts" +
		",  " + "last_error_message" +
		",  " + "error_count" +
		" ) VALUES" +
		" (" +
		"   ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		",  ?" +
		" )";
	}
	
    /**
     * replication_id is the only nullable numeric column, so a null Long becomes SQL NULL instead
     * of being unboxed.
     */
    private void setNullableLong(PreparedStatement stmt, int parameterIndex, Long x) throws SQLException {
        if (x == null)
            stmt.setNull(parameterIndex, Types.BIGINT);
        else
            stmt.setLong(parameterIndex, x);
    }

    /**
     * Inserts on the caller's connection and writes the generated key back into the item. If the
     * driver returns no key, the method returns 0 and the item's id is left unchanged.
     */
    private long add(Connection conn, ReplicationQueueItem item) throws SQLException {
		long id = 0;
        try (PreparedStatement stmt = conn.prepareStatement(sqlAdd(), Statement.RETURN_GENERATED_KEYS)) {
            int parameterIndex = 1;
            stmt.setInt(parameterIndex++, item.getOpType());
            stmt.setLong(parameterIndex++, item.getDomainId());
            stmt.setLong(parameterIndex++, item.getFromNas());
            stmt.setLong(parameterIndex++, item.getToNas());
            stmt.setString(parameterIndex++, item.getPath());
            stmt.setInt(parameterIndex++, item.getPriority());
            stmt.setLong(parameterIndex++, item.getTime());
            stmt.setInt(parameterIndex++, item.getStatus());
            stmt.setInt(parameterIndex++, item.getType());
            setNullableLong(stmt, parameterIndex++, item.getReplicationId());
            stmt.setLong(parameterIndex++, item.getNextAttemptTs());
            stmt.setLong(parameterIndex++, item.getLastErrorTs());
            stmt.setString(parameterIndex++, item.getLastErrorMessage());
            stmt.setLong(parameterIndex++, item.getErrorCount());
            stmt.executeUpdate();
			try (ResultSet rs = stmt.getGeneratedKeys()) {
				if (rs.next()) {
					id = rs.getLong(1);
					item.setId( id);
				}
        	}
        }
		return id;
	}

    /**
     * Deletes the row once its transfer is done. Every SQL and naming error is logged and
     * swallowed, so a return of 0 means either that no row had that id or that the delete failed.
     */
    public int commitTransfer(long id) throws DatabaseException
    {
        if (log.isDebugEnabled())
            log.debug("commitTransfer(id=" + id + ") entering");
        int rowsAffected = 0;
        try {
            try (Connection conn = getConnection()) {
            	String delSql = sqlDelete(" WHERE id = ?");
            	try (PreparedStatement st = conn.prepareStatement(delSql)) {
            		st.setLong(1, id);
            		rowsAffected = st.executeUpdate();
            	} catch (SQLException e) {
            		log.error("Error in commitTransfer(id="  + id + "), unable to execute " + delSql, e);
            	}
            } catch (SQLException e) {
                log.error("Error in commitTransfer(id="  + id + "), unable to get connection ", e);
            }
        } catch (NamingException e) {
            log.error("Error in commitTransfer(id="  + id + "), unable to get connection ", e);
        }
        return rowsAffected;
    }

    /**
     * @param partitionId
     * @param dbInfo
     * @param trueAlway
     * @throws CreateException 
     */
    public static void createTable(long partitionId, DBInfo dbInfo, boolean trueAlway) throws CreateException 
    {
        Connection conn = null;
        Statement stmt = null;
        String tableName = getTableName( partitionId);
        try {
            conn = getConnection(dbInfo);
            stmt = conn.createStatement();
            createTable(partitionId, stmt, trueAlway);
        } catch (Exception e) {
            log.error("exception when creating table " + tableName, e);
            throw new CreateException("Could not create table " + tableName);
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }


    /**
     * @param stmt
     * @param trueAlway
     * @throws SQLException 
     */
    public static void createTable(long partitionId, Statement stmt, boolean trueAlway) throws SQLException
    {
        /*
         *,  next_attempt_ts bigint        time (ms) from which transferring of this item may start
		,  last_error_ts bigint          time (ms) of the last transferring error with this item
		,  last_error_message varchar    message for this last error
		,  error_count bigint            error count
         */
        String tableName = getTableName(partitionId);
        if (log.isDebugEnabled())
            log.debug("Creating table " + tableName);
        // Columns not in the insert list take their defaults here. next_attempt_ts defaults to 0,
        // so a row inserted without it is due at once for peek and poll.
        String create = 
        	"CREATE TABLE " + (trueAlway ? "IF NOT EXISTS " : "") +
        		"`" + tableName + "` " +
        	"( " + 
        	" `id` bigint(20) NOT NULL AUTO_INCREMENT, " + 
        	" `operation_type` smallint(6) NOT NULL, " +
        	" `domain_fk` bigint(20) NOT NULL, " +
        	" `primary_nas_fk` bigint(20) NOT NULL, " +
        	" `backup_nas_fk` bigint(20) NOT NULL, " + 
        	" `path` varchar(250) NOT NULL, " + 
        	" `priority` smallint(6) NOT NULL, " +
        	" `queued_time` bigint(20) NOT NULL, " +
        	" `status` tinyint(4) NOT NULL DEFAULT '0', " +
        	" `file_type` tinyint(4) NOT NULL DEFAULT '0', " +
        	" `replication_id` bigint(20) DEFAULT NULL, " +
        	" `next_attempt_ts` bigint NOT NULL DEFAULT 0, " +
        	" `last_error_ts` bigint NOT NULL DEFAULT '0', " +
        	" `last_error_message` varchar(250), " +
        	" `error_count` bigint NOT NULL DEFAULT '0', " +
        	" PRIMARY KEY (`id`), " + 
        	" KEY `priority_index` (`priority`), " +
        	" KEY `domain_fk` (`domain_fk`,`file_type`), " +
        	" KEY `backup_nas_fk_2` (`backup_nas_fk`,`primary_nas_fk`,`domain_fk`), " +
        	" KEY `nases_and_repl` (`backup_nas_fk`,`primary_nas_fk`,`replication_id`), " +
        	" KEY `file_type_idx` (`file_type`), " +
        	" KEY `status_idx` (`status`), " +
        	" KEY `next_attempt_ts_index` ( `next_attempt_ts` ) " +
        	") ";
		stmt.execute(create);
    }

	/**
	 * Only operation_type, domain_fk and queued_time are bound; the nas keys, path and priority
	 * are fixed at 0 or empty, and status, file_type and next_attempt_ts take their column
	 * defaults.
	 */
	private static String sqlInsertOpCode(long partitionId) {
		return 
		"insert into `" +
				getTableName(TABLE_BASE, TABLE_CATEGORY, partitionId) + "`" + " " +
		" (operation_type, domain_fk, primary_nas_fk, backup_nas_fk, path, priority, queued_time) " +
		" values " +
		"  (?, ?, 0, 0, '', 0, ?)";
	}
	
	/**
	 * Inserts the fill-file-nases operation (operation type 3) into table
	 * 
	 * @param domainId
	 * @param customerConn is a customer connection to customer's DB
	 * @throws SQLException 
	 */
	public static void insertFillFileNasOpCode(long partitionId, long domainId, Connection customerConn) throws SQLException
	{
		// Runs on the connection the caller passes in and does not close it; only the statement is
		// closed.
		try (PreparedStatement st = customerConn.prepareStatement(sqlInsertOpCode(partitionId))) {
			st.setInt(1, 3);
			st.setLong(2, domainId);
			st.setLong(3, System.currentTimeMillis());
			st.executeUpdate();
		}
	}

	/**
	 * @param id
	 * @return true if row exists
	 */
	public boolean exists(long id) 
    {
        // Any failure, including a missing connection, is logged and reported as false, so false
        // does not prove the row is absent.
        boolean ret = false;
		Connection conn = null; 
		PreparedStatement stmt = null;
		ResultSet rs = null;
        String sql = null;
        try {
	        sql = "SELECT  " + 
	        	" `id` " +
	        " FROM `" + getTableName() + "` WHERE id=?";
			conn = getConnection();
        	stmt = conn.prepareStatement(sql);
    		stmt.setLong(1, id);
            rs = stmt.executeQuery();
            if (rs.next()) {
                ret = true; 
            }
        } catch (Exception e) {
            log.error("Exception in exists(id=" + id + "), sql = " + sql, e);
        }
        finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
			SqlUtil.close(conn);
        }
        return ret;
	}

    /**
     * @param id
     * @return entity
     * @throws DatabaseException 
     * @throws ObjectNotFoundException 
     */
    public ReplicationQueueItem findById(long id) throws DatabaseException, ObjectNotFoundException 
    {
        ReplicationQueueItem rqi = null;
        try {
			// The connection is closed before the null check below, and ObjectNotFoundException is
			// thrown outside the try, so it is never wrapped into a DatabaseException.
			try (Connection conn = getConnection()) {
	            rqi = get(conn, id);
			}
        } catch (Exception e) {
            log.error("Exception in findById(id=" + id + ")", e);
            throw new DatabaseException("Exception in findById(id=" + id + ")", e);
        }
        if (rqi == null)
            throw new ObjectNotFoundException("Not found (id=" + id + ")");
        return rqi;
    }

    /**
     * @param where
     * @return
     */
    private String sqlGet(String where) 
    {
        // The where argument is appended as is, so it must carry its own WHERE keyword and any
        // placeholders the caller binds.
        return "SELECT  " + 
            " `id`" +
            ", `operation_type`" + 
            ", `domain_fk`" +
            ", `primary_nas_fk`" +
            ", `backup_nas_fk`"  + 
            ", `path`"  +
            ", `priority`"  +
            ", `queued_time`"  +
            ", `status`"  +
            ", `file_type`" +
            ", `replication_id`" +
            ", `next_attempt_ts`" +
            ", `last_error_ts`" +
            ", `last_error_message`" +
            ", `error_count` " +  
            " FROM `" + getTableName() + "` " + where;
    }
    
    
    
    
    /**
     * @param rs
     * @param item
     * @return
     * @throws SQLException
     */
    private ReplicationQueueItem read (ResultSet rs, ReplicationQueueItem item) throws SQLException
    {
        // Reads columns by name, so it works with any SELECT built by sqlGet. replication_id goes
        // through getNullableLong so that SQL NULL is kept apart from 0.
        item.setId( rs.getLong("id"));
        item.setOpType(rs.getInt("operation_type"));
        item.setDomainId(rs.getLong("domain_fk"));
        item.setFromNas(rs.getLong("primary_nas_fk"));
        item.setToNas(rs.getLong("backup_nas_fk"));
        item.setPath(rs.getString("path"));
        item.setPriority(rs.getInt("priority"));
        item.setTime(rs.getLong("queued_time"));
        item.setStatus(rs.getInt("status"));
        item.setType(rs.getInt("file_type"));
        item.setReplicationId(this.getNullableLong(rs, "replication_id"));
        item.setNextAttemptTs(rs.getLong("next_attempt_ts"));
        item.setLastErrorTs(rs.getLong("last_error_ts"));
        item.setLastErrorMessage(rs.getString("last_error_message"));
        item.setErrorCount(rs.getLong("error_count"));
        return item;
    }

    /**
     * @param conn
     * @param id
     * @return
     * @throws SQLException
     */
    private ReplicationQueueItem get( Connection conn, long id) throws SQLException
    {
        ReplicationQueueItem rqi = null;
        // id is the primary key, so at most one row matches; null means no row.
        try (PreparedStatement st = conn.prepareStatement(sqlGet("WHERE id=?"))) {
        	st.setLong(1, id);
			try (ResultSet rs = st.executeQuery()) {
				if (rs.next()) {
					rqi = read(rs, new ReplicationQueueItem());
				}
			}
        }
        return rqi;
    }

    /* (non-Javadoc)
     * @see com.syratec.datamodel.FileReplicationQueueTable#findByRelativePath(java.lang.String)
     */
    @Override
    public List<ReplicationQueueItem> findByRelativePath(String relativePath) throws NamingException, SQLException
    {
        List<ReplicationQueueItem> rList = new ArrayList<ReplicationQueueItem>();
        try (Connection conn = this.getConnection()) {
        	// Returns every row with this path, whatever its nases or operation type; the list is
        	// empty when nothing matches.
        	try (PreparedStatement st = conn.prepareStatement(sqlGet(" WHERE path = ? "))) {
        		st.setString(1, relativePath);
    			try (ResultSet resultSet = st.executeQuery()) {
    				while (resultSet.next())
    					rList.add( read( resultSet, new ReplicationQueueItem()));
    			}
        	}
        }
        return rList;
    }

    /* (non-Javadoc)
     * @see com.syratec.datamodel.FileReplicationQueueTable#findByPathAndToNas(java.lang.String, long)
     */
    @Override
    public List<ReplicationQueueItem> findByPathAndToNas(String relativePath, long nasId) throws NamingException, SQLException
    {
        List<ReplicationQueueItem> rList = new ArrayList<>();
        try (Connection conn = this.getConnection()) {
        	// Matches on the target nas only, so rows with backup_nas_fk = 0 are not returned
        	// here, unlike in getDelay.
        	try (PreparedStatement st = conn.prepareStatement(sqlGet(" WHERE path = ? AND backup_nas_fk = ?"))) {
                st.setString(1, relativePath);
                st.setLong(2, nasId);
                try (ResultSet resultSet = st.executeQuery()) {
                	while (resultSet.next())
                		rList.add(read(resultSet, new ReplicationQueueItem()));
                }
            }
        }
        return rList;
    }

    /**
     * Returns, per file_type, the age in ms of the oldest queued row that matches the filters. An
     * empty map means no matching rows or a failed query, since errors are only logged.
     */
    public HashMap<Integer, Long> getDelay(Long fromNasId, Long toNasId) {
    	HashMap<Integer, Long> map = new HashMap<Integer, Long>();
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	// The current time is taken from the application clock and embedded as a literal, so the
    	// delay is measured against this JVM's clock and not the database's.
    	String sql = "SELECT file_type, " + System.currentTimeMillis() + " - MIN(queued_time) FROM `" + this.getTableName() + "` frq ";
    	if ( toNasId != null ){
    		// The join is added only when a target nas is given; the WHERE clause below refers to
    		// fn only in that case.
    		sql += "  left join `partition_" + this.partitionId + "_file_nas"
    				+"` fn on fn.filename=frq.path and fn.nas_fk=" + toNasId;
    	}
    	// The WHERE and AND pieces depend on which filters are set. With fromNasId=2 and toNasId=5
    	// the clause reads primary_nas_fk = 2 AND (backup_nas_fk = 5 or (backup_nas_fk = 0 and
    	// fn.nas_fk is null)); with both null all rows are grouped.
    	if ( fromNasId != null || toNasId != null ){
    		sql += "  WHERE ";    		
    	}
    	if ( fromNasId != null ){
    		sql += "   frq.primary_nas_fk =  " + fromNasId;    		
    	}
    	if ( fromNasId != null && toNasId != null){
    		sql += "    AND " ;
    	}
    	if ( toNasId != null ){
    		// A row with backup_nas_fk = 0 counts for target nas 5 only while the file_nas table
    		// has no entry for that path on nas 5.
    		sql += "  ( frq.backup_nas_fk =  " + toNasId + " or (frq.backup_nas_fk = 0 and fn.nas_fk is null) )" ;    		
    	}
    	sql += " GROUP BY 1";
    	try {
    		conn = getConnection();
    		stmt = conn.createStatement();
    		rs = stmt.executeQuery(sql);
    		while (rs.next()){
    			map.put(rs.getInt(1),rs.getLong(2));
    		}
    	} catch (Exception e) {
    		log.error("Exception in getDelay(), sql = " + sql, e);
    	} finally {
    		SqlUtil.close(rs);
    		SqlUtil.close(stmt);
    		SqlUtil.close(conn);    		
    	}
    	return map;
    }
    

    /**
     * Counts rows whose status is nonzero, optionally limited to a source and target nas. Returns
     * null if the query fails.
     */
    public Integer getErrCount(Long fromNasId, Long toNasId) {
    	Integer err = null;
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	String sql = "SELECT COUNT(id) FROM `" + this.getTableName() + "` WHERE status != 0";
    	if ( fromNasId != null ){
    		sql += " AND  primary_nas_fk =  " + fromNasId;    		
    	}
    	if ( toNasId != null ){
    		sql += " AND  backup_nas_fk =  " + toNasId;    		
    	}
    	try {
    		conn = getConnection();
    		stmt = conn.createStatement();
    		rs = stmt.executeQuery(sql);
    		if (rs.next()){
    			err = rs.getInt(1);
    		}
    	} catch (Exception e) {
    		log.error("Exception in getDelay(), sql = " + sql, e);
    	} finally {
    		SqlUtil.close(rs);
    		SqlUtil.close(stmt);
    		SqlUtil.close(conn);    		
    	}
    	return err;    	
    }
    
	/**
	 * Table name for the given partition, built from TABLE_BASE,
	 * the partition id and TABLE_CATEGORY.
	 */
	public static String getTableName(long partitionId) {
		// Two-argument callers and sqlInsertOpCode use the same inherited builder, so all of them
		// name the same table for a partition.
		return getTableName(TABLE_BASE, TABLE_CATEGORY, partitionId );
	}

	@Override
	protected Logger getLogger() {
		return log;
	}

    /**
     * @param partitionId
     * @param dbInfo
     * @throws RemoveException 
     */
    public static void removeTable(long partitionId, DBInfo dbInfo) throws RemoveException {
        Connection conn = null;
        Statement stmt = null;
        String tableName = getTableName( partitionId);
        try {
            conn = getConnection(dbInfo);
            stmt = conn.createStatement();
            if (log.isDebugEnabled())
                log.debug("Dropping table " + tableName);
			stmt.execute("DROP TABLE IF EXISTS `" + tableName + "`");
		} catch (Exception e) {
			// initCause keeps the SQL or naming error attached; the cast is needed because
			// initCause returns Throwable.
			throw (RemoveException) new RemoveException("Could not drop table " + tableName).initCause(e);
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Increments the status column, not error_count. A status of 126 or less becomes status + 1,
     * so 5 becomes 6, while 127 stays 127 (126 + 1), which keeps the value within tinyint's
     * maximum.
     */
    public int touchErrorCount(long id) throws DatabaseException
    {
        Connection conn = null; 
        PreparedStatement stmt = null;
        int rowsAffected = 0;
        String sql = null;
        try {
            sql = "UPDATE `" + this.getTableName() + "` " +
            		"SET status = if(status<=126,status,126) + 1  " +
            		"WHERE id = ?";
            conn = getConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, id);
            rowsAffected = stmt.executeUpdate();
            // Returns the affected row count, 0 if no row has this id; failures are rethrown as
            // DatabaseException after logging.
            return rowsAffected;
        } catch (Exception e) {
            log.error("Exception in touchErrorCount(id = " + id + "), sql = " + sql, e);
            throw new DatabaseException("Exception in touchTransferStarted(id=" + id + ")", e);
        }
        finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * add and offer both insert unconditionally and return the generated id, so offer never
     * reports a full queue.
     */
    @Override
    public long add(ReplicationQueueItem item) throws NamingException, SQLException {
        try (Connection conn = getConnection()) {
            return add(conn, item);
        }
    }

    @Override
    public long offer(ReplicationQueueItem item) throws NamingException, SQLException {
        try (Connection conn = getConnection()) {
            return add(conn, item);
        }
    }

    /**
     * Same as poll, but an empty or not-yet-due queue throws NoSuchElementException instead of
     * returning null, matching the java.util.Queue contract.
     */
    @Override
    public ReplicationQueueItem remove() throws NamingException, SQLException {
        ReplicationQueueItem item = poll();
        if (item == null)
            throw new NoSuchElementException();
        return item;
    }

    /**
     * These initializers run after the superclass constructor, so getTableName() already returns
     * the partition's table name. No ORDER BY is used, so which due row comes first, including its
     * priority, is not set by the query.
     */
    private final String peekSQL = "SELECT id FROM `" + this.getTableName() + "` WHERE next_attempt_ts < ? LIMIT 1";
    private final String pollSQL = "UPDATE `" + this.getTableName() + "` SET next_attempt_ts = ? WHERE id = ? AND next_attempt_ts < ?";
    
    @Override
    public ReplicationQueueItem poll() throws NamingException, SQLException {
        long id;
        // ts is fixed once, so every retry of the loop uses the same cut-off and the same new
        // next_attempt_ts.
        long ts = System.currentTimeMillis();
        try (Connection conn = getConnection()) {
            // If another poller claims the peeked row first, the conditional update matches 0 rows
            // and the loop peeks again; it ends when a claim succeeds or no due row is left.
            while (true) {
            try (PreparedStatement st = conn.prepareStatement(peekSQL)) {
                st.setLong(1, ts);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) 
                        id = rs.getLong(1);
                    else 
                        return null;
                }
            }

            int claimed;
            try (PreparedStatement st = conn.prepareStatement(pollSQL)) {
                st.setLong(1, ts + nextAttemptShiftMs);    // postpone the next attempt of this item
                st.setLong(2, id);
                st.setLong(3, ts);
                // The condition next_attempt_ts < ts makes the claim atomic per row. Example: with
                // ts = 1000 and the default shift, a row due at 900 becomes due at 151000, and a
                // second poller with the same ts then updates 0 rows.
                claimed = st.executeUpdate();
            }
            if (claimed > 0)
                return get(conn, id);
            }
        }
    }

    @Override
    public ReplicationQueueItem element() throws NamingException, SQLException {
        ReplicationQueueItem item = peek();
        if (item == null)
            throw new NoSuchElementException();
        return item;
    }

    /**
     * Finds a due row without claiming it, so a concurrent poll may take the same row, and get
     * returns null if the row is deleted between the two queries.
     */
    @Override
    public ReplicationQueueItem peek() throws NamingException, SQLException {
        long id;
        long ts = System.currentTimeMillis();
        try (Connection conn = getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(peekSQL)) {
                st.setLong(1, ts);
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) 
                        id = rs.getLong(1);
                    else 
                        return null;
                }
            }
            return get(conn, id);
        }
    }

    private String sqlUpdate() {
        // Every column is overwritten from the item, so callers must pass a fully loaded item,
        // such as one from get or poll, or fields they did not set will reset the stored values.
        return "UPDATE `" + getTableName() + "` " +
    	"SET" +
    	"   operation_type=?" + 
    	",  domain_fk=?" +
    	",  primary_nas_fk=?" +
    	",  backup_nas_fk=?"  + 
    	",  path=?"  +
    	",  priority=?"  +
    	",  queued_time=?"  +
    	",  status=?"  +
    	",  file_type=?" +
    	",  replication_id=?" +
    	",  next_attempt_ts=?" +
    	",  last_error_ts=?" +
    	",  last_error_message=?" +
    	",  error_count=? " +  
        " WHERE id = ?";
    }

    @Override
    public ReplicationQueueItem get(long id) throws NamingException, SQLException {
        try (Connection conn = this.getConnection()) {
            return get(conn, id);
        }
    }

    @Override
    public int update(ReplicationQueueItem item) throws NamingException, SQLException {
        try (Connection conn = this.getConnection()) {
            try (PreparedStatement stmt = conn.prepareStatement(sqlUpdate())) {
                // Pre-increment starts the index at 1; the 15th parameter is the id in the WHERE
                // clause.
                int i = 0;
                stmt.setLong(++i, item.getOpType());
                stmt.setLong(++i, item.getDomainId());
                stmt.setLong(++i, item.getFromNas());
                stmt.setLong(++i, item.getToNas());
                stmt.setString(++i, item.getPath());
                stmt.setInt(++i, item.getPriority());
                stmt.setLong(++i, item.getTime());
                stmt.setInt(++i, item.getStatus());
                stmt.setInt(++i, item.getType());
                setNullableLong(stmt, ++i, item.getReplicationId());
                stmt.setLong(++i, item.getNextAttemptTs());
                stmt.setLong(++i, item.getLastErrorTs());
                stmt.setString(++i, item.getLastErrorMessage());
                stmt.setLong(++i, item.getErrorCount());
                stmt.setLong(++i, item.getId());
                // Returns 0 when no row has the item's id; no row is inserted in that case.
                return stmt.executeUpdate();
            }
        }
    }

    /**
     * The where argument must include its own WHERE keyword, as commitTransfer and delete both do.
     */
    private String sqlDelete(String where) {
        return "DELETE FROM `" + getTableName() + "` " + where;
    }

    @Override
    public int delete(long id) throws NamingException, SQLException {
        try (Connection conn = this.getConnection()) {
            try (PreparedStatement st = conn.prepareStatement(sqlDelete(" WHERE id = ? "))) {
                st.setLong(1, id);
                return st.executeUpdate();
            }
        }
    }

    @Override
    public int delete(ReplicationQueueItem item) throws NamingException, SQLException {
        // Uses the item's stored id, so an item whose id was never set by add or read deletes
        // whatever row matches its default id.
        return delete(item.getId());
    }

    @Override
    public int requeue(ReplicationQueueItem item) throws NamingException, SQLException {
        // The error count is raised first, so the first failure already waits one full shift. With
        // the default shift, a third failure waits min(3 * 150000, 86400000) = 450000 ms.
        item.setErrorCount(item.getErrorCount() + 1);
        item.setNextAttemptTs(System.currentTimeMillis() + 
                Math.min(item.getErrorCount() * nextAttemptShiftMs, maxAttemptShiftMs));
        // Persists the whole item through update, including the new error count and next attempt
        // time, and returns the row count.
        return update(item);
    }

}
