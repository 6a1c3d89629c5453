/*
 * Stores and reads event log entries in one table per partition through plain JDBC, with the table
 * name built from the partition id. Most operations come in two forms. One takes the logger, opens
 * a customer connection from its DB info, calls the form that takes a Connection and then closes
 * the connection; the Connection form leaves closing to the caller. Reads page through entries by
 * the pair (timestamp, id). Writes send queued entries as bulk INSERTs, fall back to one-by-one
 * inserts, and remove written entries from the queue; other methods count, trim, create and drop
 * the table.
 */
package com.syratec.cc.eventLog;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jboss.logging.Logger;

class DBAccess {
	/**
	 * Column widths for message and details, put into the CREATE TABLE statement below.
	 */
	public static final int MAX_MESSAGE_SIZE = 255;
	public static final int MAX_DETAILS_SIZE = 2500;
	
	private static Logger log = Logger.getLogger(DBAccess.class);

	// upper bound for the length of a single bulk INSERT statement
	private static int MAX_REQUEST_SIZE = 80000;
	/**
	 * Estimated characters per record, used only to size the StringBuilder for a bulk INSERT; e.g.
	 * 3 entries give a capacity of 3072, while 200 entries are capped at MAX_REQUEST_SIZE, 80000.
	 */
	private static int EXPECTED_1_RECORD_SIZE = 1024;

	private DBAccess() {
	}

    /**
     * For partition 7 this gives partition_7_log; every statement in this class targets a table
     * named this way.
     */
    static String getTableName (long partitionId) {
        return "partition_" + partitionId + "_log";
    }
    
    static Connection getConnection(DBInfo dbInfo) throws Exception {
    	return DBCon.getCustomerConnection(dbInfo);
    }

    /**
     * Any failure, including failing to open the connection, yields an empty list; the connection
     * is closed when the call ends.
     */
    static List<LogEntry> getLogMessages(EventLoggerImpl logger, EventLogger.Source source, long sourceId, long specifiedId, 
    		long specifiedTimestamp, int countEntries) {
    	
    	if(log.isDebugEnabled()) {
    		log.debug("getLogMessages(): " + logger + " source=" + source + ", sourceId=" + sourceId +
    			", specifiedId=" + specifiedId + ", specifiedTimestamp=" + specifiedTimestamp +
    			", countEntries=" + countEntries);
    	}
    	try (Connection conn = DBCon.getCustomerConnection(logger.getDbInfo())) { 
    		return getLogMessages(conn, logger.getPartitionId(), source, sourceId, specifiedId, specifiedTimestamp, countEntries);
    	} catch(Exception e) {
    		log.error("Error in getLogMessages() logger= " + logger, e);
        	return new ArrayList<>();
    	}
    }
        
    /**
     * Returns up to |countEntries| entries, newest first. A positive count pages toward older
     * entries from the given (timestamp, id) position, and a negative one pages toward newer
     * entries; a timestamp of -1 drops the position filter. On a query error the entries read so
     * far are returned. The connection is not closed here.
     */
    static List<LogEntry> getLogMessages(Connection conn, long partitionId, EventLogger.Source source, long sourceId, long specifiedId, 
    		long specifiedTimestamp, int countEntries) {
    	PreparedStatement	stmt 	= null;
    	List<LogEntry> 	logs 	= new ArrayList<>();
    	
    	try {    		
            StringBuilder strBuff = new StringBuilder(512);

            // let work out internal query with reverse order
            if(countEntries < 0) {
            	// A negative count wraps the query in parentheses so the inner ascending selection
            	// of newer entries can be re-sorted newest first by the outer ORDER BY appended
            	// below.
            	strBuff.append("(");
            }
            
            strBuff.append("SELECT id, timestamp, source, source_id, message, details FROM ");
            strBuff.append(getTableName(partitionId));
            
            // WHERE is needed if either the source filter or the position filter follows; with
            // neither, the query has no WHERE at all.
            if (source != EventLogger.Source.UNDEFINED || specifiedTimestamp != -1) {
            	strBuff.append(" WHERE ");
            }
            
            if (source != EventLogger.Source.UNDEFINED) {
            	strBuff.append(" source = ? ");
            	// A sourceId of -1 matches every id of the source; with source UNDEFINED the
            	// sourceId is ignored entirely.
            	if(sourceId != -1){
            		strBuff.append(" AND source_id = ? ");
            	}
            	if (specifiedTimestamp != -1) {
					strBuff.append(" AND ");
				}
            }
                       
            // check for forward scroll
            if (specifiedTimestamp != -1) {
            	// Entries with the same timestamp are split by id, so none is skipped or repeated
            	// between pages. E.g. count -20 from (1000, 55) builds (SELECT ... WHERE
            	// (timestamp > ? OR (timestamp = ? AND id > ?)) ORDER BY timestamp, id LIMIT ? )
            	// ORDER BY timestamp DESC, id DESC, bound to 1000, 1000, 55, 20.
            	strBuff.append(countEntries > 0 ? " (timestamp < ? " : " (timestamp > ? ");
				strBuff.append(" OR ( timestamp = ? AND");
				strBuff.append(countEntries > 0 ? " id < ?))" : " id > ?))");
			}
            strBuff.append(" ORDER BY ");
            // A count of 0 falls to the ascending branch and binds LIMIT 0, so no rows come back.
            strBuff.append(countEntries > 0 ? " timestamp DESC, id DESC " : " timestamp, id ");
            strBuff.append(" LIMIT ?");

            // reorder result
            if(countEntries < 0) {
            	strBuff.append(" ) ORDER BY timestamp DESC, id DESC");
            }
            
	        stmt = conn.prepareStatement(strBuff.toString());
	        int paramIdx = 1;
	        // The sign has already chosen the direction; LIMIT needs the magnitude.
	        if(countEntries < 0) {
	        	countEntries = -countEntries;
	        }
            // Parameters are bound in the same order and under the same conditions as the
            // placeholders were appended above; changing one side without the other shifts every
            // index.
            if (source != EventLogger.Source.UNDEFINED) {
            	stmt.setInt(paramIdx++, source.toInt());
            	if(sourceId != -1){
            		stmt.setLong(paramIdx++, sourceId);
            	}
            }
            // check forward scroll
            if (specifiedTimestamp != -1) {
            	stmt.setLong(paramIdx++, specifiedTimestamp);
            	// The timestamp is bound twice, once for the strict comparison and once for the
            	// equal-timestamp tie, then the id.
            	stmt.setLong(paramIdx++, specifiedTimestamp);
            	stmt.setLong(paramIdx++, specifiedId);
            }
	        stmt.setInt(paramIdx++, countEntries);
	        
	        if(log.isDebugEnabled()){
	        	log.debug("getLogMessages SQL: " + strBuff);
	        }
	        ResultSet rs = stmt.executeQuery();
	        while(rs.next()){
	            // The last constructor argument is left null for entries read from the table.
	            logs.add(new LogEntry(
	            		rs.getLong("id"),
	            		rs.getLong("timestamp"),
	            		EventLogger.Source.fromInt(rs.getInt("source")),
	            		rs.getLong("source_id"),
	            		rs.getString("message"),
	            		rs.getString("details"),
	            		null));
	        }
	        
	        if(log.isDebugEnabled()){
	        	log.debug("Read " + logs.size() + " records.");
	        }
    	} catch(Exception e) {
    		log.error("Error in getLogMessages() query=" + (stmt == null ? null : stmt.toString()), e);
    	} finally {
    		SqlUtil.close(stmt);
    	}
    	
    	return logs;
    }

    /**
     * Returns -1 if the connection cannot be opened or the count fails.
     */
    static long getDBRecordsCount(EventLoggerImpl logger, EventLogger.Source source, long sourceId) {
    	
    	if(log.isDebugEnabled()) {
    		log.debug("getDBRecordsCount(): " + logger + " source=" + source + ", sourceId=" + sourceId);
    	}
    	
    	try (Connection conn = DBCon.getCustomerConnection(logger.getDbInfo())) { 
    		return getDBRecordsCount(conn, logger.getPartitionId(), source, sourceId);
    	} catch(Exception e) {
    		log.error("Exception in getDBRecordsCount() ", e);
        	return -1;
    	}
    }
        
    /**
     * Counts entries, optionally narrowed to a source and source id, using the same -1 convention
     * as the reader. The filter values are numbers and are written straight into the SQL text.
     * Returns -1 on any error; the connection stays open.
     */
    static long getDBRecordsCount(Connection conn, long partitionId, EventLogger.Source source, long sourceId) {
    	PreparedStatement	stmt 	= null;
    	long result = -1;
    	
    	try {    		
            StringBuilder strBuff = new StringBuilder(1024);
            strBuff.append("SELECT count(id) total FROM " + getTableName(partitionId));
            if (source != EventLogger.Source.UNDEFINED) {
            	strBuff.append(" WHERE source = ");
            	strBuff.append(source.toInt());
            	if(sourceId != -1){
            		strBuff.append(" AND source_id = " + sourceId);
                }
            }
            
        	stmt = conn.prepareStatement(strBuff.toString());
	        ResultSet rs = stmt.executeQuery();
	        // count() yields a single row, so the result of next() is not checked.
	        rs.next();
	        result = rs.getInt("total");
    	} catch(Exception e) {
    		log.error("Exception in getDBRecordsCount() ", e);
    	} finally {
    		SqlUtil.close(stmt);
    	}
    	
    	if(log.isDebugEnabled()){
        	log.debug("getDBRecordsCount(): result=" + result);
        }
    	
    	return result; 
    }

    /**
     * Returns the number of entries written, or 0 when the connection cannot be opened, in which
     * case the queue is left untouched.
     */
    static int write(EventLoggerImpl logger, LinkedList<LogEntry> logEntries) {
	    try (Connection conn = DBCon.getCustomerConnection(logger.getDbInfo())) { 
			return write(conn, logger.getPartitionId(), logEntries);
	    } catch(Exception e) {
	    	log.error("Error in write() ", e);
	    	return 0;
	    }
    }
    
    /**
     * Entries that were taken are removed from the front of the queue; what remains afterwards was
     * not processed.
     */
    static int write(Connection conn, long partitionId, LinkedList<LogEntry> logEntries) {
    	try {
    		return writeBulk(conn, partitionId, logEntries);
    	} catch(Exception e) {
			// bulk insert failed, fall back to writing the entries one by one
    		log.error("Exception during bulk write.", e);
    		// writeBulk has already removed the batches it sent before failing, so this fallback
    		// starts at the first unsent entry.
    		return writeOneByOne(conn, partitionId, logEntries);
    	}    	
	}
    
    /**
     * Inserts entries in queue order with one prepared statement and stops at the first failure.
     * processedCount includes the failing entry, so it is removed along with the written ones. For
     * example, with 5 entries where the third fails, 3 are removed, 2 are returned as written and
     * 2 stay queued. If the statement cannot be prepared, nothing is removed.
     */
    private static int writeOneByOne(Connection conn, long partitionId, LinkedList<LogEntry> logEntries) {
    	int processedCount = 0;
    	int writtenCount = 0;
    	
		try	(PreparedStatement stmt = conn.prepareStatement(
			"INSERT INTO " + getTableName(partitionId) + " (timestamp, source, source_id, message, details) VALUES (?, ?, ?, ?, ?)")) {
			for(LogEntry entry: logEntries) {
				processedCount++;
				try {
					int indx = 1;
					stmt.setLong(indx++, entry.getTimestamp());
					stmt.setInt(indx++, entry.getSource().toInt());
					stmt.setLong(indx++, entry.getSourceId());
					stmt.setString(indx++, entry.getMessage());
					stmt.setString(indx++, entry.getDetails());
					
					stmt.executeUpdate();
					writtenCount++;
				} catch (Exception e){
					log.error("Exception writing message: " + entry.getMessage());
					// Stopping here leaves the later entries queued instead of trying each of
					// them.
					break;
				}
			}
		} catch(Exception e) {
			log.error("Exception when writing to DB. ", e);
		}
		
		int numberEntriesToDelete = processedCount;
		while(numberEntriesToDelete-- > 0) {
			logEntries.removeFirst();
		}
		
		log.debug(processedCount  + " entries processed, " + writtenCount + " successfully written to DB");

    	return writtenCount;
    }
    
    /**
     * Appends entries as rows of a multi-row INSERT, quoting message and details with SqlUtil, and
     * sends the statement whenever its text exceeds MAX_REQUEST_SIZE. The check runs after a row
     * is added, so one statement can pass the limit by one row. On success all sent entries leave
     * the queue. On failure only the entries of batches already executed leave it, and the
     * exception is rethrown for the fallback.
     */
    private static int writeBulk(Connection conn, long partitionId, LinkedList<LogEntry> logEntries) throws Exception {
    	int writtenCount = 0;
    	
    	int expectedSize = Math.min(logEntries.size() * EXPECTED_1_RECORD_SIZE, MAX_REQUEST_SIZE);
        StringBuilder 	strQuery = new StringBuilder(expectedSize);
        int countProcessedRecords = 0;
        String requestheadline = "INSERT INTO " + getTableName(partitionId) + " (timestamp, source, source_id, message, details) VALUES ";
        
        strQuery.append(requestheadline);
        
        try	{
	        for(LogEntry logE : logEntries) {
	            // The first row after the headline has no leading comma; countProcessedRecords is
	            // reset to 0 after each sent batch.
	            strQuery.append(countProcessedRecords == 0 ? "(" : ", (");
	            strQuery.append(logE.getTimestamp());
	            strQuery.append(", ");
	            strQuery.append(logE.getSource().toInt());
	            strQuery.append(", ");
	            strQuery.append(logE.getSourceId());
	            strQuery.append(", ");
	            strQuery.append(SqlUtil.quoteSQLString(logE.getMessage()));
	            strQuery.append(", ");
	            strQuery.append(SqlUtil.quoteSQLString(logE.getDetails()));
	            strQuery.append(")");
	            
	            countProcessedRecords++;
	            
	            if(strQuery.length() > MAX_REQUEST_SIZE){
	                // execute update
	    	        try (PreparedStatement stmt = conn.prepareStatement(strQuery.toString())) {
	                	stmt.executeUpdate();
	    	        }
	    	        // in any case we consider that updated
	    	        writtenCount += countProcessedRecords;
	    			countProcessedRecords = 0;
	    			// Capacity for the next batch is estimated from the entries not yet sent.
	    			expectedSize = Math.min((logEntries.size()-writtenCount) * EXPECTED_1_RECORD_SIZE, MAX_REQUEST_SIZE);
	    			strQuery = new StringBuilder(expectedSize);
	    			strQuery.append(requestheadline);
	            }
	        }
	
	        // Sends the last, shorter batch; nothing is sent if the final row exactly closed a
	        // batch.
	        if(countProcessedRecords > 0){
		        try (PreparedStatement stmt = conn.prepareStatement(strQuery.toString())){
		        	stmt.executeUpdate();
		        }
		        writtenCount += countProcessedRecords;
	        }
        } catch (Exception e) {
        	log.error("Error in write() query=" + strQuery.toString(), e);
        	// batches already sent leave the queue, so a fallback does not insert them again
        	for (int i = 0; i < writtenCount; i++) {
        		logEntries.removeFirst();
        	}
        	throw e;
        }
        
		// Removal waits until every batch succeeds, because the catch above removes only the part
		// already sent.
		int numberEntriesToDelete = writtenCount;
		while(numberEntriesToDelete-- > 0) {
			logEntries.removeFirst();
		}
		
		log.debug(writtenCount + " entries written to DB");

    	return writtenCount;
    }
    
    /**
     * The result of the deletion is dropped, and failures are only logged.
     */
    static void clean(EventLoggerImpl logger, long countDBRecords) {
    	if(log.isDebugEnabled()) {
    		log.debug("clean(): " + logger + ", countDBRecords=" + countDBRecords);
    	}
    	try (Connection conn = DBCon.getCustomerConnection(logger.getDbInfo())) { 
    		clean(conn, logger.getPartitionId(), countDBRecords);
    	} catch(Exception e) {
    		log.error("Exception in clean() ", e);
    	}
    }
    
    /**
     * Oldest rows go first, with id breaking ties on equal timestamps.
     */
    static String cleanTableSqlFmt = "DELETE FROM %s ORDER BY timestamp, id LIMIT ?";
    		
    /**
     * Deletes the countDBRecords oldest rows; e.g. 100 removes the 100 entries with the smallest
     * (timestamp, id). Returns false on error, and the connection is not closed here.
     */
    static boolean clean(Connection conn, long partitionId, long countDBRecords) {
    	PreparedStatement	stmt 	= null;
    	boolean result = true;
    	
    	try {
    		String sql = String.format(cleanTableSqlFmt, getTableName(partitionId));
        	stmt = conn.prepareStatement(sql);
	        stmt.setLong(1, countDBRecords);
	        stmt.executeUpdate();
	        
			if(log.isDebugEnabled()){
	        	log.debug("clean(): successfully run.");
	        }
    	} catch(Exception e) {
    		result = false;
    		log.error("Exception in clean() ", e);
    	} finally {
    		SqlUtil.close(stmt);
    	}
    	
    	return result; 
    }
    
    /**
     * The timestamp index and the (source, source_id) index serve the filters and ordering used by
     * the reader and the counter. IF NOT EXISTS lets repeated calls pass without error.
     */
    static String createLogTableSqlFmt = 
    		"create table IF NOT EXISTS %s " +
    		" ( `id` bigint(20) NOT NULL auto_increment, " +
    		"`timestamp` bigint(20) NOT NULL default '0', " +
    		"`source` tinyint(4) NOT NULL default '0', " +
    		"`source_id` bigint(20) NOT NULL default '0', " +
    		"`message` varchar(" + MAX_MESSAGE_SIZE + ") Binary Not Null Default '', " +
    		"`details` varchar(" + MAX_DETAILS_SIZE + ") Binary Not Null Default '', " +
    		"PRIMARY KEY (`id`), " +
    		" KEY `timestamp_index` (`timestamp`), " +
    		" KEY `source_index` (`source`,`source_id`))";
    
    /**
     * The SQL comes from a constant format and a table name built from a numeric id. Creation
     * errors are logged, not thrown, so the caller gets no signal of failure.
     */
    @SuppressFBWarnings(value = "SQL_NONCONSTANT_STRING_PASSED_TO_EXECUTE")
    static void createEventLogTable(Connection conn, long partitionId){
    	Statement stmt = null;
    	String tbl = getTableName(partitionId);
		
		try {
			stmt = conn.createStatement();
			
            if(log.isDebugEnabled()) {
                log.debug("Creating event log table " + tbl);
            }
            
			String sql = String.format(createLogTableSqlFmt, tbl);

			if(log.isDebugEnabled()) {
				log.debug("Process query " + sql);
			}
			stmt.execute(sql);
		} catch (Exception e) {
			log.error("Could not create event log table " + tbl, e);
		} finally {
			SqlUtil.close(stmt);
		}
    }
    
    /**
     * Opens and closes its own connection; errors are only logged.
     */
    static void removeEventLogTable(long partitionId, DBInfo dbInfo){
    	try (Connection conn = DBCon.getCustomerConnection(dbInfo)) { 
    		removeEventLogTable(conn, partitionId);
    	} catch(Exception e) {
    		log.error("Exception in removeEventLogTable ", e);
    	}
	}

    /**
     * A plain DROP TABLE without IF EXISTS: if the table is absent, the error is logged and the
     * method returns normally.
     */
    static void removeEventLogTable(Connection conn, long partitionId){
    	Statement stmt = null;
    	String tbl = getTableName(partitionId);

		try {
			stmt = conn.createStatement();
			
            if(log.isTraceEnabled()){
                log.trace("Drop table " + tbl);
            }
            String sql = "Drop table " + tbl;

			if(log.isDebugEnabled()) {
				log.debug("Process query " + sql);
			}
			stmt.execute(sql);
		} catch (Exception e) {
			log.error("Could not remove table " + tbl, e);
		} finally {
			SqlUtil.close(stmt);
		}
    }
    
}
