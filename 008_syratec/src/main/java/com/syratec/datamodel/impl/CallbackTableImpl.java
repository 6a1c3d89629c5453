/*
 * Stores and queries callback records in a MySQL table kept separately for each partition and
 * named from the partition ID. Static methods create and drop that table over a connection built
 * from a DBInfo. Instances are bound through the superclass to one partition's table and ID
 * factory, and they read, insert, update and delete rows. Every read goes through a private fetch
 * that maps each result row into a CallbackValue. Partial updates build their SET clause from
 * whichever fields the value reports as set. moveToUser chains fetch, remove and insert inside one
 * transaction on a shared connection and statement.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.datamodel.CallbackTable;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.IdFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.LinkedList;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class CallbackTableImpl extends CustomerTableImpl implements CallbackTable {

    public static final String TABLE_BASE = "partition";
    public static final String TABLE_CATEGORY = "callback";

    private static final Logger log = Logger.getLogger(CallbackTableImpl.class);

    /**
     * Each partition gets its own table. The inherited three-argument getTableName builds the name
     * from the two constants and the partition ID, and every static and instance method here uses
     * that name.
     */
    public static String getTableName(long partitionId) {
        return getTableName(TABLE_BASE, TABLE_CATEGORY, partitionId);
    }

    /**
     * Opens its own connection and statement from dbInfo, delegates to the Statement overload, and
     * closes both in the finally block. Any failure, including a connection error, is logged with
     * its cause and replaced by a CreateException that carries only the table name.
     */
    public static void createTable(long partitionId, DBInfo dbInfo, boolean onlyIfNotExist) throws CreateException {
        Connection conn = null;
        Statement stmt = null;
        String tableName = getTableName(partitionId);
        try {
            conn = getConnection(dbInfo);
            stmt = conn.createStatement();
            createTable(partitionId, stmt, onlyIfNotExist);
        } catch (Exception e) {
            log.error("exception when creating table " + tableName, e);
            throw new CreateException("Could not create table " + tableName);
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Runs the DDL on a statement the caller owns; this method never closes it. With
     * onlyIfNotExist the SQL gets IF NOT EXISTS, so an existing table is kept instead of causing
     * an SQLException. create writes user_fk, and the user queries filter on it through
     * user_index, but fetch never reads it back.
     */
    public static void createTable(long partitionId, Statement stmt, boolean onlyIfNotExist) throws SQLException {
        String tableName = getTableName(partitionId);
        if (log.isDebugEnabled()) {
            log.debug("Creating table " + tableName);
        }
        String statement = (
                "CREATE TABLE "
                        + (onlyIfNotExist ? "IF NOT EXISTS " : "")
                        + '`' + tableName + "` ("
                        + "`id` bigint(20) NOT NULL default '0',"
                        + "`number` varchar(250) binary default NULL,"
                        + "`campaign_id` bigint(20) default NULL,"
                        + "`flags` bigint(20) NOT NULL default '0',"
                        + "`due_date` bigint(20) NOT NULL default '0',"
                        + "`comments` text,"
                        + "`user_fk` bigint(20) default NULL,"
                        + "`crm_fk` bigint(20) default NULL,"
                        + "`agent_fk` bigint(20) default NULL,"
                        + "`user_group_fk` bigint(20) default NULL,"
                        + "`call_user_group_fk` bigint(20) default NULL,"
                        + "PRIMARY KEY  (`id`),"
                        + "KEY `user_index` (`user_fk`),"
                        + "KEY `crm_index` (`crm_fk`),"
                        + "KEY `campaign_index` (`campaign_id`)"
                        + ") ENGINE=InnoDB ");
        stmt.execute(statement.toString());
    }

    /**
     * DROP TABLE IF EXISTS lets the removal of a missing table succeed without error. Failures are
     * wrapped in a RemoveException with the original exception attached as its cause.
     */
    public static void removeTable(long partitionId, DBInfo dbInfo) throws RemoveException {
        Connection conn = null;
        Statement stmt = null;
        String tableName = getTableName(partitionId);
        try {
            conn = getConnection(dbInfo);
            stmt = conn.createStatement();

            if (log.isDebugEnabled()) {
                log.debug("Dropping table " + tableName);
            }

            stmt.execute("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            throw (RemoveException) new RemoveException("Could not drop table " + tableName).initCause(e);
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    // Instance ------------------------------
    protected boolean readOnly;


    /**
     * Passes the partition's table name and that partition's ID factory to the superclass, so
     * every instance works on a single partition.
     */
    public CallbackTableImpl(long partitionId, DBInfo dbInfo) {
        super(getTableName(partitionId), dbInfo, IdFactory.getFactoryForPartition(partitionId));
        readOnly = false;
    }

    protected Logger getLogger() {
        return log;
    }

    // Private --------------------------------------------

    private Collection<CallbackValue> fetch(Statement stmt, String where, int collectionLimit) throws SQLException {
        // Selects ten columns in a fixed order, and the indexes 1 to 10 read below must match that
        // SELECT list. The where text is appended as raw SQL, and null means all rows. The caller
        // owns stmt; only the result set is closed here.
        ResultSet rs = null;
        try {
            StringBuilder sql = new StringBuilder(512);
            sql.append("SELECT id,number,campaign_id,flags,due_date,comments,");
            sql.append("crm_fk,agent_fk,user_group_fk,call_user_group_fk FROM ");
            sql.append(getTableName());
            if (where != null) {
                sql.append(" WHERE ");
                sql.append(where);
            }
            rs = stmt.executeQuery(sql.toString());

            // A LinkedList keeps the values in the order the result set returns them.
            Collection<CallbackValue> vals = new LinkedList<CallbackValue>();
            // The loop stops when the rows run out or after collectionLimit rows; a limit of zero
            // or less means no limit. With a limit of 3 and five rows, the pre-decrement yields 2,
            // 1 and then 0 after the third row, so three values come back. With a limit of 1 it
            // stops after the first row.
            do {
                if (!rs.next())
                    return vals;
                CallbackValue v = new CallbackValue();
                v.setId(rs.getLong(1));
                v.setNumber(rs.getString(2));
                v.setCampaignId(getNullableLong(rs, 3));
                v.setFlags(rs.getLong(4));
                v.setDueDate(rs.getLong(5));
                v.setComments(rs.getString(6));
                v.setCRMId(getNullableLong(rs, 7));
                v.setAgent(getNullableLong(rs, 8));
                v.setUserGroup(getNullableLong(rs, 9));
                v.setCallUserGroup(getNullableLong(rs, 10));
                vals.add(v);
            } while (collectionLimit <= 0 || --collectionLimit > 0);
            return vals;
        } finally {
            SqlUtil.close(rs);
        }
    }


    /**
     * Opens and closes its own connection and statement around the private fetch. A
     * NamingException from getConnection is wrapped with its cause. An SQLException is logged with
     * the table name and rethrown as an EJBException without that cause.
     */
    public Collection<CallbackValue> fetch(String where, int collectionLimit) throws EJBException {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            return fetch(stmt, where, collectionLimit);
        } catch (NamingException e) {
            throw new EJBException("Unable to fetch callback(s)", e);
        } catch (SQLException e) {
            log.error("Exception when fetching callback(s) from " + getTableName(), e);
            throw new EJBException("Unable to fetch callback(s)");
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Only fields whose HasBeenSet flag is true appear in the SET clause, so columns that were not
     * touched keep their stored values. Returns the number of rows changed, or 0 without preparing
     * any statement when no field is set. A null where applies the update to every row of the
     * table.
     */
    private int update(String where, CallbackValue v) throws EJBException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();

            // update only the fields that have been set
            StringBuilder s = new StringBuilder(400);
            s.append("UPDATE ");
            s.append(getTableName());
            s.append(" SET ");
            // The length right after " SET " lets the method detect that no assignment was
            // appended.
            int startCount = s.length();
            if (v.numberHasBeenSet()) {
                s.append("number=?,");
            }
            if (v.campaignIdHasBeenSet()) {
                s.append("campaign_id=?,");
            }
            if (v.flagsHasBeenSet()) {
                s.append("flags=?,");
            }
            if (v.dueDateHasBeenSet()) {
                s.append("due_date=?,");
            }
            if (v.commentsHasBeenSet()) {
                s.append("comments=?,");
            }
            if (v.crmIdHasBeenSet()) {
                s.append("crm_fk=?,");
            }
            if (v.agentHasBeenSet()) {
                s.append("agent_fk=?,");
            }
            if (v.userGroupHasBeenSet()) {
                s.append("user_group_fk=?,");
            }
            if (v.callUserGroupHasBeenSet()) {
                s.append("call_user_group_fk=?,");
            }
            if (s.length() == startCount) {
                return 0;
            }

            // Replaces the trailing comma with a space so the clause ends cleanly before WHERE;
            // for example "SET flags=?,due_date=?," becomes "SET flags=?,due_date=? ".
            s.setCharAt(s.length() - 1, ' ');

            if (where != null) {
                s.append("WHERE ");
                s.append(where);
            }

            stmt = conn.prepareStatement(s.toString());
            // Values are bound in exactly the field order used to build the SET clause. The
            // 1-based counter only advances for fields that are set, so reordering either chain,
            // or adding a field to only one of them, would bind values to the wrong columns.
            int count = 0;

            if (v.numberHasBeenSet()) {
                count++;
                stmt.setString(count, v.getNumber());
            }
            if (v.campaignIdHasBeenSet()) {
                count++;
                stmt.setObject(count, v.getCampaignId());
            }
            if (v.flagsHasBeenSet()) {
                count++;
                stmt.setLong(count, v.getFlags());
            }
            if (v.dueDateHasBeenSet()) {
                count++;
                stmt.setLong(count, v.getDueDate());
            }
            if (v.commentsHasBeenSet()) {
                count++;
                stmt.setString(count, v.getComments());
            }
            if (v.crmIdHasBeenSet()) {
                count++;
                stmt.setObject(count, v.getCRMId());
            }
            if (v.agentHasBeenSet()) {
                count++;
                stmt.setObject(count, v.getAgent());
            }
            if (v.userGroupHasBeenSet()) {
                count++;
                stmt.setObject(count, v.getUserGroup());
            }
            if (v.callUserGroupHasBeenSet()) {
                count++;
                stmt.setObject(count, v.getCallUserGroup());
            }

            return stmt.executeUpdate();
        } catch (SQLException e) {
            log.error("Exception when updating callback(s) in " + getTableName(), e);
            throw new EJBException("Unable to update callback(s)");
        } catch (Exception e) {
            throw new EJBException("Unable to update callback(s)", e);
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    // Public --------------------------------------------

    public CallbackValue findById(long id) throws FinderException, EJBException {
        // A limit of 1 stops the read after the first row. An empty result becomes
        // ObjectNotFoundException rather than a null return.
        Collection<CallbackValue> vals = fetch("id=" + id, 1);
        if (vals.isEmpty()) {
            throw new ObjectNotFoundException("Unable to find callback by ID " + id);
        }
        return vals.iterator().next();
    }

    /**
     * Matches only when the callback also belongs to the given user, so another user's callback
     * with the same ID is not found.
     */
    public CallbackValue findByUserIdCallbackId(Long userId, long callbackId) throws FinderException, EJBException {
        Collection<CallbackValue> vals = fetch(whereByUserIdCallbackId(userId, callbackId), 1);
        if (vals.isEmpty()) {
            throw new ObjectNotFoundException("Unable to find callback by ID " + callbackId + " for user " + userId);
        }
        return vals.iterator().next();
    }

    public void update(CallbackValue v) throws EJBException {
        // Without an ID that is set and non-null the WHERE clause could not name a row, so the
        // call is refused. The count of updated rows is discarded, so an ID that matches no row
        // passes without error.
        if (!v.idHasBeenSet() || v.getId() == null) {
            throw new EJBException("Callback ID must be set");
        }
        update("id=" + v.getId(), v);
    }

    /**
     * The only source of new row IDs, shared by create and moveToUser.
     */
    private long generatePrimaryKey() {
        return getNextId();
    }

    /**
     * Inserts every column, including fields never set on v, over a connection the caller keeps
     * open. The new key is written back into v only after the insert succeeds, so on failure v
     * keeps its previous ID.
     */
    private void create(Connection conn, long primaryKey, CallbackValue v, Long userId) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("INSERT INTO " + getTableName()
                    + " (id,number,campaign_id,flags,due_date,comments,user_fk,"
                    + "crm_fk,agent_fk,user_group_fk, call_user_group_fk) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

            stmt.setLong(1, primaryKey);
            stmt.setString(2, v.getNumber());
            stmt.setObject(3, v.getCampaignId());
            stmt.setLong(4, v.getFlags());
            stmt.setLong(5, v.getDueDate());
            stmt.setString(6, v.getComments());
            stmt.setObject(7, userId);
            stmt.setObject(8, v.getCRMId());
            stmt.setObject(9, v.getAgent());
            stmt.setObject(10, v.getUserGroup());
            stmt.setObject(11, v.getCallUserGroup());
            stmt.executeUpdate();

            v.setId(primaryKey);

        } finally {
            SqlUtil.close(stmt);
        }
    }

    /**
     * The ID is taken before the connection is opened, and it is not written into v if the insert
     * then fails. An SQLException is logged and replaced without its cause; any other exception is
     * chained as the cause.
     */
    public void create(CallbackValue v, Long userId) throws CreateException {
        Connection conn = null;
        try {
            long id = generatePrimaryKey();

            conn = getConnection();

            create(conn, id, v, userId);
        } catch (SQLException e) {
            log.error("Exception when creating new callback in " + getTableName(), e);
            throw new CreateException("Unable to create new callback");
        } catch (Exception e) {
            CreateException ce = new CreateException("Unable to create new callback");
            ce.initCause(e);
            throw ce;
        } finally {
            SqlUtil.close(conn);
        }
    }

    /**
     * Every removal variant hands a single WHERE condition to the inherited genericRemove.
     */
    public void remove(long id) throws EJBException {
        genericRemove("id=" + id);
    }

    public void removeByUserIdCallbackId(Long userId, long callbackId) {
        genericRemove(whereByUserIdCallbackId(userId, callbackId));
    }

    public void removeByCampaignId(Long campaignId) throws EJBException {
        genericRemove(makeNullableEqual("campaign_id", campaignId));
    }

    public void removeByUserId(Long userId) throws EJBException {
        genericRemove(makeNullableEqual("user_fk", userId));
    }

    public Collection<CallbackValue> findByUserId(Long userId) throws EJBException {
        return fetch(makeNullableEqual("user_fk", userId), 0);
    }

    /**
     * Both date bounds are inclusive: with fromDate 100 and toDate 200, due dates 100 and 200 are
     * both returned. The result has no row limit.
     */
    public Collection<CallbackValue> findByUserId(Long userId, long fromDate, long toDate,
                                                  boolean includeCompleted) throws EJBException {
        StringBuilder where = new StringBuilder(256);
        where.append(makeNullableEqual("user_fk", userId));
        where.append(" AND due_date>=");
        where.append(fromDate);
        where.append(" AND due_date<=");
        where.append(toDate);
        // When includeCompleted is true no flags condition is added, so completed callbacks are
        // returned too.
        if (!includeCompleted) {
            // skip callbacks whose completed flag bit is set
            where.append(" AND flags&");
            where.append(65536L);
            where.append("=0");
        }
        return fetch(where.toString(), 0);
    }

    /**
     * Counts rows through the inherited count helper, using the same user condition as
     * findByUserId.
     */
    public long countByUserId(Long userId) throws EJBException {
        return count(makeNullableEqual("user_fk", userId));
    }

    /**
     * genericUpdate receives the SET assignment and its WHERE clause joined in one string, so
     * every callback of the source campaign is reassigned in a single statement.
     */
    public void moveToCampaign(Long fromCampaignId, Long toCampaignId) throws EJBException {
        genericUpdate(makeNullableEqual("campaign_id", toCampaignId)
                + " WHERE " + makeNullableEqual("campaign_id", fromCampaignId));
    }

    /**
     * Moves a callback by deleting its row and inserting a copy under a new primary key with
     * user_fk set to toUserId. The returned value carries that new ID, not callbackId. fetch never
     * reads user_fk, so the previous owner is simply replaced.
     */
    public CallbackValue moveToUser(Long callbackId, Long toUserId)
            throws FinderException, CreateException, RemoveException, EJBException {
        try {
            // Fetch, delete and insert share one connection and statement inside the transaction,
            // which is committed only after the insert. Resources close in reverse order:
            // statement, then connection, then transaction.
            try (Transaction t = TransactionUtils.beginJoinableTransaction();
                    Connection conn = getConnection();
                    Statement stmt = conn.createStatement()) {
                Collection<CallbackValue> callbacks = fetch(stmt, "id=" + callbackId, 1);
                if (callbacks.isEmpty()) {
                    throw new FinderException("Unable to find callback with ID " + callbackId);
                }
                final CallbackValue callback = callbacks.iterator().next();
                genericRemove(stmt, "id=" + callbackId);
                create(conn, generatePrimaryKey(), callback, toUserId);
                t.commit();
                return callback;
            }
        } catch (SQLException e) {
            log.error("Exception when moving callback with ID " + callbackId + " to user with ID " + toUserId
                      + " in " + getTableName(), e);
            throw new EJBException("Unable to move callback with ID " + callbackId + " to user with ID " + toUserId
                                   + " in " + getTableName());
        } catch (FinderException e) {
            throw e;
        } catch (Exception e) {
            throw new EJBException("Unable to move callback with ID " + callbackId + " to user with ID " + toUserId
                                   + " in " + getTableName(), e);
        }
    }

    /**
     * With LIMIT 1 the query stops at the first matching row; the method returns whether any row
     * exists for the campaign.
     */
    public boolean existForCampaign(Long campaignId) throws EJBException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            StringBuilder sql = new StringBuilder(128);
            sql.append("SELECT id FROM ");
            sql.append(getTableName());
            sql.append(" WHERE ");
            sql.append(makeNullableEqual("campaign_id", campaignId));
            sql.append(" LIMIT 1");
            rs = stmt.executeQuery(sql.toString());
            return rs.next();
        } catch (NamingException e) {
            throw new EJBException("Unable to check whether exist callback for campaign " + campaignId + " or not", e);
        } catch (SQLException e) {
            log.error("Exception when checking whether exist callback for campaign or not in " + getTableName(), e);
            throw new EJBException("Unable to check whether exist callback for campaign " + campaignId + " or not");
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Builds the combined user-and-ID condition shared by findByUserIdCallbackId and
     * removeByUserIdCallbackId. The callback ID is a primitive, so it always renders as a number.
     */
    private String whereByUserIdCallbackId(Long userId, long callbackId) {
        return new StringBuilder(256)
                .append(makeNullableEqual("user_fk", userId))
                .append(" AND id=").append(callbackId)
                .toString();
    }
}
