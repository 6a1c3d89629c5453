/*
 * Reads and deletes rows of a per-partition agent statistics table, whose name comes from
 * StatsValue.getTableName() with "agent" as the second argument. Both public read methods go
 * through readAgentStatsValues(), which builds one SELECT, maps each row into an AgentStatsValue
 * and tags it with the given partition id. Deletion runs one DELETE per value, each on its own
 * connection taken from the ConnectionSupplier. Connections and statements are closed by
 * try-with-resources, and database failures reach callers as IllegalStateException.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.stats.ConnectionSupplier;
import com.syratec.util.IntIntMap;
import com.syratec.util.LongIntMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class AgentStatsUtil {

  private static final Logger log = Logger.getLogger(AgentStatsUtil.class);

  /**
   * The agent id is matched against the user_fk column, and that agent's rows come back sorted by
   * window_type and then hour_offset.
   */
  public static List<AgentStatsValue> getByUserId(Long agentId, Long partitionId, ConnectionSupplier connSupplier) throws SQLException {
    return readAgentStatsValues(agentId, partitionId, connSupplier);
  }

  /**
   * With no agent filter, rows for every agent in the partition are returned, grouped by user_fk.
   */
  public static List<AgentStatsValue> getByPartitionId(Long partitionId, ConnectionSupplier connSupplier) throws SQLException {
    return readAgentStatsValues(null, partitionId, connSupplier);
  }


  /**
   * Items are handled in list order, and each one opens a separate connection. A failed delete
   * throws out of the loop, so deletes already done stay in place and later items are not
   * attempted. Values read from a row with a SQL NULL id carry 0, because getLong() maps NULL to
   * 0, so those values are skipped as well.
   */
  public static void deleteValues(List<AgentStatsValue> vals, ConnectionSupplier connSupplier)
      throws NamingException, FinderException, RemoveException {
    
    Iterator<AgentStatsValue> iterator = vals.iterator();

    while (iterator.hasNext()) {
      AgentStatsValue item = iterator.next();

      // values without a database id were never stored
      if ((item.getId() != null) && (item.getId() != 0L)) {
        deleteAgentStatsValueFromDB(item, connSupplier);
      }
    }
  }

  /**
   * Any failure is logged and rethrown as an unchecked exception, so the caller sees that the row was not removed.
   */
  private static void deleteAgentStatsValueFromDB(AgentStatsValue value, ConnectionSupplier connSupplier) {
    try (Connection conn = connSupplier.get()) {
      try (Statement stmt = conn.createStatement()) {
        if (log.isDebugEnabled())
          log.debug("deleteAgentStatsValueFromDB(): id=" + value.getId() + ", partitionId=" + value.getPartitionId());

        // Both the table name and the numeric id are concatenated into the SQL text, and the
        // statement removes every row whose id column equals the value's id.
        String sql = "DELETE FROM " + getAgentTableName(value.getPartitionId()) + " WHERE id=" + value.getId();
        stmt.execute(sql);
        
        if (log.isDebugEnabled()) log.debug("deleteAgentStatsValueFromDB(): successfully delete");
      }
    } catch (Exception e) {
      log.error("Exception in deleteAgentStatsValueFromDB() ", e);
      throw new IllegalStateException("Could not delete agent statistics row id=" + value.getId(), e);
    }
  }

  /**
   * A null agentId reads the whole partition. Any exception is logged and rethrown as an
   * unchecked exception instead of yielding a partial or empty list.
   */
  private static List<AgentStatsValue> readAgentStatsValues(Long agentId, Long partitionId, ConnectionSupplier connSupplier) {
    List<AgentStatsValue> agentStatistics = new ArrayList<>();
    // Declared outside the try block so that the catch block can log the query text built up to
    // the point of failure.
    StringBuilder strBuff = new StringBuilder(512);

    try (Connection conn = connSupplier.get()) {
      try (Statement stmt = conn.createStatement()) {
        if (log.isDebugEnabled())
          log.debug("readAgentStatsValues(): agentId=" + agentId + ", partitionId=" + partitionId);

        strBuff.append("SELECT id, window_type, hour_offset, reset_time, total_calls, total_call_charges, ");
        strBuff.append("sum_call_time, sum_session_time, sum_wrap_time, num_breaks, sum_break_time, call_type_counter, ");
        strBuff.append("disposition_counter, campaign_counter, sum_idle_time, occupancy, ");
        strBuff.append("utilization, login_time, sum_internal_call_time, sum_vm_processing_time, sum_vm_ready_time, ");
        strBuff.append("processed_vms_count, sum_hold_time, sum_preview_time, calls_skipped_in_preview, user_fk ");
        // partitionId is unboxed here, so a null partitionId throws, and the catch rethrows it.
        strBuff.append("FROM " + getAgentTableName(partitionId));
        
        // Without this clause the whole partition table is read.
        if (agentId != null) {
          strBuff.append(" WHERE user_fk = " + agentId);
        }
        
        // Sorting keeps each agent's rows together, in window_type and hour_offset order.
        strBuff.append(" ORDER BY user_fk, window_type, hour_offset ");
        
        // The result set is not closed on its own; JDBC closes it together with the statement when
        // the inner try block ends.
        ResultSet rs = stmt.executeQuery(strBuff.toString());

        while (rs.next()) {
          // Columns are fetched by name, so the constructor's argument order, where user_fk comes
          // after campaign_counter, does not have to match the SELECT list. The three byte columns
          // are decoded with IntIntMap/LongIntMap.fromByteArray(), and the partition id comes from
          // the method argument, not from the row.
          agentStatistics.add(new AgentStatsValue(
              Long.valueOf(rs.getLong("id")),
              rs.getInt("window_type"),            
              rs.getInt("hour_offset"),            
              rs.getLong("reset_time"),            
              rs.getInt("total_calls"),            
              rs.getDouble("total_call_charges"),  
              rs.getLong("sum_call_time"),         
              rs.getLong("sum_session_time"),      
              rs.getLong("sum_wrap_time"),         
              rs.getInt("num_breaks"),             
              rs.getLong("sum_break_time"),        
              IntIntMap.fromByteArray(rs.getBytes("call_type_counter")), 
              LongIntMap.fromByteArray(rs.getBytes("disposition_counter")),
              LongIntMap.fromByteArray(rs.getBytes("campaign_counter")),
              rs.getLong("user_fk"),               
              rs.getLong("sum_idle_time"),         
              rs.getDouble("occupancy"),           
              rs.getDouble("utilization"),         
              rs.getLong("login_time"),            
              rs.getLong("sum_internal_call_time"),
              rs.getLong("sum_vm_processing_time"),
              rs.getLong("sum_vm_ready_time"),     
              rs.getLong("processed_vms_count"),   
              rs.getLong("sum_hold_time"),         
              rs.getLong("sum_preview_time"),      
              rs.getInt("calls_skipped_in_preview"),
              partitionId));
        }
        if (log.isDebugEnabled()) log.debug("Read " + agentStatistics.size() + " rows."); 
      }
    } catch (Exception e) {
      log.error("Error in readAgentStatsValues() query=" + strBuff.toString(), e);
      throw new IllegalStateException("Could not read agent statistics", e);
    }
    // When no rows match, an empty list is returned rather than null.
    return agentStatistics;       
  }

  /**
   * Takes a primitive long, so passing a null Long fails while it is unboxed, before any table
   * name is built.
   */
  public static String getAgentTableName(long partitionId) {
    return StatsValue.getTableName(partitionId, "agent");
  }


}
