/*
 * Builds the SQL text run against file_replication_queue and opens the data-center connection it
 * runs on. Rows are grouped by a BufferId key of backup NAS, primary NAS and replication id. The
 * grouped count query finds the keys, the fetch and count queries read one key's rows of operation
 * type 1 or 2 queued before a cutoff, and the delete and update queries act on single row ids.
 * Values are filled in with %d, so those placeholders take only numbers.
 */
package com.syratec.inf.fileTransfer.database;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.upload.interfaces.TransferConstants;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

public class FTSQLQueriesBDC {
	
	/**
	 * file_replication_queue
	 */
	public static class BufferId implements Comparable<BufferId> {
		public long backup_nas_fk;
		public long primary_nas_fk;
		public Long replication_id;
		/**
		 * Folds each long to an int by XOR of its high and low halves and mixes the fields with
		 * 31; a null replication_id adds 0, which matches equals.
		 */
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ (int) (backup_nas_fk ^ (backup_nas_fk >>> 32));
			result = prime * result
					+ (int) (primary_nas_fk ^ (primary_nas_fk >>> 32));
			result = prime
					* result
					+ ((replication_id == null) ? 0 : (int) (replication_id
							.longValue() ^ (replication_id.longValue() >>> 32)));
			return result;
		}
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			BufferId other = (BufferId) obj;
			if (backup_nas_fk != other.backup_nas_fk)
				return false;
			if (primary_nas_fk != other.primary_nas_fk)
				return false;
			if (replication_id == null) {
				if (other.replication_id != null)
					return false;
			} else if (!replication_id.equals(other.replication_id))
				return false;
			return true;
		}
		/**
		 * Orders by backup NAS, then primary NAS, then replication id with null first, e.g.
		 * (1,2,null) < (1,2,5) < (1,3,null).
		 */
		public int compareTo(BufferId other) {
			if (backup_nas_fk < other.backup_nas_fk)
				return -1;
			if (backup_nas_fk > other.backup_nas_fk)
				return 1;
			if (primary_nas_fk < other.primary_nas_fk)
				return -1;
			if (primary_nas_fk > other.primary_nas_fk)
				return 1;
			if (replication_id == null) {
				if (other.replication_id == null) {
					return 0;
				}
				return -1;
			}
			if (other.replication_id == null) {
				return 1;
			}
			if (replication_id < other.replication_id)
				return -1;
			if (replication_id > other.replication_id)
				return 1;
			return 0;
		}
		public BufferId(long backup_nas_fk, long primary_nas_fk, Long replication_id) {
			super();
			this.backup_nas_fk = backup_nas_fk;
			this.primary_nas_fk = primary_nas_fk;
			this.replication_id = replication_id;
		}
		public String getReplicationComparison() {
			// Returns this text whatever replication_id holds, so the fetch and count queries only
			// match rows whose replication_id is NULL.
			return "IS NULL";
		}
		/**
		 * consistent with the query
		 */
		@Override
		public String toString() {
			// E.g. key (3,7,null) prints as nas3;fromNas7#replicationIS NULL.
			return signature( this );
		}
	}
	
	private static final String operation_type_filter = 
			" operation_type IN (1,2) ";
	
	/**
	 * After the count, the selected columns come in the same order as the BufferId constructor
	 * arguments.
	 */
	public static final String rowCountWithBufferIdTemplate = "SELECT COUNT(*), backup_nas_fk, primary_nas_fk, replication_id FROM "
			+ "file_replication_queue "
			+ "WHERE "
			+ operation_type_filter
			+ " GROUP BY backup_nas_fk, primary_nas_fk, replication_id";	
			
	/**
	 * Placeholders in order: backup NAS, primary NAS, replication comparison, and an exclusive
	 * queued_time cutoff. Rows sort by priority plus status times the failure penalty, so each
	 * recorded failure moves a row later; ties go oldest first.
	 */
	private static final String fetchTemplate =
			"SELECT "
			+"id, "
			+"operation_type, "
			+"domain_fk, "
			+"primary_nas_fk, "
			+"backup_nas_fk, "
			+"path, "
			+"priority, "
			+"queued_time, "
			+"status, "
			+"replication_id "
			+"FROM file_replication_queue "
			+"WHERE "
			+"backup_nas_fk = %d AND "
			+"primary_nas_fk = %d AND "
			+operation_type_filter
			+" AND replication_id %s AND "
			+"queued_time < %d "
			+"ORDER BY (priority+status*"
			+TransferConstants.dbReplicationPriorityPenaltyOnFail
			+") ASC, queued_time ASC ";

	/**
	 * Uses the same filter as the fetch query, so it counts the rows that fetch would return
	 * without a limit.
	 */
	private static final String countTemplate = 
			"SELECT COUNT(*) FROM "
			+"file_replication_queue "
			+"WHERE backup_nas_fk = %d AND "
			+"primary_nas_fk = %d AND "
			+operation_type_filter
			+" AND replication_id %s AND "
			+"queued_time < %d ";
			
	public final static String deleteTemplate = 
			"DELETE FROM file_replication_queue WHERE id = %d";

	/**
	 * no LIMIT clause is appended if limit = null
	 */
	public final static String getFetchQuery(BufferId bufferId, Integer limit, long queuedTsDelayed){
		// E.g. limit 50 yields the formatted fetch query followed by LIMIT 50.
		if ( limit == null ) {
			return String.format(fetchTemplate, 
					bufferId.backup_nas_fk, 
					bufferId.primary_nas_fk, 
					bufferId.getReplicationComparison(),
					queuedTsDelayed
					);
		} else {
			return String.format(fetchTemplate, 
					bufferId.backup_nas_fk, 
					bufferId.primary_nas_fk, 
					bufferId.getReplicationComparison(),
					queuedTsDelayed
					) 
					+" LIMIT " + limit;
		}
	}

	public final static String getCountQuery(BufferId bufferId, long queuedTsDelayed){
		return String.format(countTemplate,
				bufferId.backup_nas_fk, 
				bufferId.primary_nas_fk, 
				bufferId.getReplicationComparison(),
				queuedTsDelayed
		);
	}
	
	/**status field values per record, that are considered meaningful, all additional errors are ignored
	 */
	public static final int statusFieldMax = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.dataCenter.maxMeaningfulErrorCount", 20 );
	/**
	 * statusFieldMax is read once, when the class loads. The update raises status by one only
	 * while it is below that value, so with the default of 20 a row stops at status 20 and its
	 * sort penalty stops growing.
	 */
	public final static String updateTemplate = 
			"UPDATE file_replication_queue "
			+"SET status = status + 1 "
			+"WHERE id = %d AND status < "+statusFieldMax;

	public final static Connection getConnection() throws NamingException, SQLException {
		// Naming and SQL exceptions from the lookup pass to the caller unchanged.
		return DBCon.getDataCenterConnection();
	}
	
	public final static String signature(BufferId bufferId) {
		return "nas"+bufferId.backup_nas_fk +";fromNas"+bufferId.primary_nas_fk+"#replication"+bufferId.getReplicationComparison();
	}
}
