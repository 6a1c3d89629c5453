/*
 * Records, for each CRM record, campaign and list, how many unsuccessful calls came before the
 * first contact, in a table kept per partition. onCallFinished hands each event to a one-thread
 * executor, so writes run one at a time in the order they were submitted. writeToDB does a read
 * followed by either an insert or an update against the table named by getTableName. The static
 * createTable and removeTable create and drop that table for a partition, and it has to exist
 * before events arrive, since writeToDB only logs SQL errors. shutdown stops taking events and
 * gives queued writes a bounded time to finish.
 */
package com.syratec.inf.statutils;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class CampaignListStateManagerImpl implements CampaignListStateManager {
  private final Logger log;
  private final String tableName;
  private final DBInfo dbInfo;
  private final ThreadFactory threadFactory;
  /**
   * A single worker thread keeps this instance's SELECT-then-write sequences from interleaving for
   * the same key.
   */
  private final ExecutorService queue;

  /**
   * The logger name, the table name and the database info are all fixed here from the customer
   * info and never change afterwards.
   */
  public CampaignListStateManagerImpl(CallCenterService ccs, F9ThreadFactory threadFactory) {
    log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
    tableName = getTableName(ccs.getCustomerInfo().getPartitionId());
    dbInfo = ccs.getCustomerInfo().getDBInfo();
    this.threadFactory = threadFactory.newThreadFactory("campListStateManager");
    this.queue = Executors.newSingleThreadExecutor(this.threadFactory);
  }

  /**
   * For example, partition 42 gives "partition_42_crm_campaign_list_state"; createTable,
   * removeTable and writeToDB all use this same name.
   */
  public static String getTableName(long partitionId) {
    return "partition_" + partitionId + "_crm_campaign_list_state";
  }

  /**
   * Returns at once and the write happens later on the queue thread. The timeStamp argument only
   * reaches the debug log, because stored times come from the system clock. After shutdown,
   * execute throws RejectedExecutionException, so the event is logged as a warning and dropped.
   */
  public void onCallFinished(final long timeStamp, final long crmId, final long campaignId, final long listId, final boolean isContact) {
    try {
      queue.execute(new Runnable() {
        public void run() {
          writeToDB(timeStamp, crmId, campaignId, listId, isContact);
        }
      });
    } catch (RejectedExecutionException e) {
      log.warn("Cannot write to DB: queue is stopped");
    } catch (Exception e) {
      log.error("Exception while trying to write campaign/list state", e);
    }
  }

  /**
   * shutdown lets tasks already queued keep running, and awaitTermination waits at most timeout
   * milliseconds. An interrupt during the wait is swallowed. shutdownNow then interrupts any
   * running write and discards the tasks that never started.
   */
  public void shutdown(long timeout) {
    queue.shutdown();
    try {
      queue.awaitTermination(timeout, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
    }
    queue.shutdownNow();
  }

  /**
   * Runs on the queue thread and can also be called directly. It reads the row for the key,
   * returns if a contact is already recorded, and otherwise updates that row or inserts a new one.
   */
  public void writeToDB(long timeStamp, long crmId, long campaignId, long listId, boolean isContact) {
    if (log.isDebugEnabled()) {
      log.debug("onCallFinished(timeStamp=" + timeStamp +
              ", crmId=" + crmId +
              ", campaignId=" + campaignId +
              ", listId=" + listId +
              ", isContact=" + isContact +
              " )");
    }

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    try {
      conn = DBCon.getCustomerConnection(dbInfo);
      stmt = conn.createStatement();

      // Statistic taking account. We are interested only how much calls/contacts was made before first success.
      // If there is success, we skipping updating statistic.
      int firstContactTs = 0;
      int callsBeforeContact = 0;
      boolean found = false;

      // check is selected campaign, list,crm id
      String condition = "crm_fk=" + crmId + " AND campaign_fk=" + campaignId + " AND list_fk=" + listId;

      // The primary key (crm_fk, campaign_fk, list_fk) allows at most one matching row, so a
      // single next() is enough.
      rs = stmt.executeQuery("SELECT first_contact_ts, calls_before_first_contact FROM " + tableName + " WHERE " + condition);
      if (rs.next()) {
        // JDBC getInt returns 0 for SQL NULL, so 0 here means no contact has been recorded yet.
        firstContactTs = rs.getInt(1);
        callsBeforeContact = rs.getInt(2);
        found = true;
      }
      SqlUtil.close(rs);

      // Once first_contact_ts is set, later calls for the key leave the row unchanged.
      if (firstContactTs != 0) {
        return; //because only first successful call and number of calls before is interrested
      }

      // rs is already closed, so nulling it keeps the finally block from closing it a second time.
      rs = null;
      StringBuilder query = new StringBuilder();

      if (found) {
        query.append("UPDATE " + tableName + " SET ");
        if (isContact) {
          // Seconds since the epoch, narrowed to int to match the int column.
          firstContactTs = (int) (System.currentTimeMillis() / 1000);
          query.append(" first_contact_ts=");
          query.append(firstContactTs);
        } else {
          // increment calls before first success, for unsuccessful calls
          query.append(" calls_before_first_contact=" + (callsBeforeContact + 1));
        }
        query.append(" WHERE ");
        query.append(condition);
      } else {
        // This is the first call for the key, so first_call_ts is now. A contact gives a count of
        // 0 and first_contact_ts equal to now. A failure gives a count of 1 and a NULL contact
        // time.
        int firstCallTs = (int) (System.currentTimeMillis() / 1000);

        if (isContact) {
          firstContactTs = firstCallTs;
        } else {
          callsBeforeContact++;
        }

        query.append("INSERT INTO ");
        query.append(tableName);
        query.append(" (crm_fk, campaign_fk, list_fk, first_call_ts, first_contact_ts, calls_before_first_contact) ");

        query.append(" VALUES (");
        query.append(crmId);
        query.append(",");
        query.append(campaignId);
        query.append(",");
        query.append(listId);
        query.append(",");
        query.append(firstCallTs);
        query.append(",");
        if (firstContactTs != 0) {
          query.append(firstContactTs);
        } else {
          query.append("null");
        }
        query.append(",");
        // The value is capped at Short.MAX_VALUE (32767) so that it fits the smallint column.
        query.append(callsBeforeContact > Short.MAX_VALUE ? Short.MAX_VALUE : callsBeforeContact);
        query.append(")");
      }

      if (log.isDebugEnabled()) {
        log.debug("Going to execute query " + query);
      }
      stmt.executeUpdate(query.toString());
    } catch (Exception e) {
      log.error("Exception while updating crm campaign list state at " + tableName, e);
    } finally {
      SqlUtil.close(rs);
      SqlUtil.close(stmt);
      SqlUtil.close(conn);
    }
  }

  /**
   * IF NOT EXISTS means calling this again for a partition that already has the table succeeds.
   * Any error is wrapped in a CreateException that keeps the original as its cause.
   */
  public static void createTable(long partitionId, DBInfo dbInfo) throws CreateException {
    try {
      SqlUtil.runDBUpdate(dbInfo, "CREATE TABLE IF NOT EXISTS " + getTableName(partitionId) +
              " (crm_fk bigint not null, " +
              "  campaign_fk bigint not null, " +
              "  list_fk bigint not null, " +
              "  first_call_ts int not null, " +
              "  first_contact_ts int null, " +
              "  calls_before_first_contact smallint not null default 0, " +
              "  PRIMARY KEY (crm_fk, campaign_fk, list_fk) " +
              ")");
    } catch (Exception e) {
      CreateException ce = new CreateException("Cannot create campaign list record state table "
              + getTableName(partitionId));
      ce.initCause(e);
      throw ce;
    }
  }

  /**
   * IF EXISTS lets this succeed when the table is already gone. Failures are wrapped in a
   * RemoveException that keeps the original cause.
   */
  public static void removeTable(long partitionId,DBInfo dbInfo) throws RemoveException {
    try {
      SqlUtil.runDBUpdate(dbInfo, "DROP TABLE IF EXISTS " + getTableName(partitionId));
    } catch (Exception e) {
      RemoveException re = new RemoveException("Cannot drop crm campaign list record state table "
              + getTableName(partitionId));
      re.initCause(e);
      throw re;
    }
  }
}
