/*
 * Stores and reads rows of the backtick-quoted `multi_channel_backlog_run` table, each holding an
 * auto-increment id, the longs ts0, ts1 and ts2, and an indexed mtime. Static methods create or
 * drop the table over a connection built from a DBInfo. Instance methods open a connection through
 * the inherited getConnection() on each call and close it with try-with-resources. Writes go
 * through add0, which backs both insert and replace. Reads combine select0 with get0, which turns
 * the first result row into a TranscriptBacklogRunValue or returns null.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.interfaces.TranscriptBacklogRunValue;
import com.syratec.inf.DBInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Retrieves and updates  data from/to the underlying
 * database.
 */
public class TranscriptBacklogRunImpl extends CustomerTableImpl
{
    private final static Logger LOG=Logger.getLogger(TranscriptBacklogRunImpl.class);
    public final static String TABLE_NAME="multi_channel_backlog_run";

    public TranscriptBacklogRunImpl(DBInfo dbInfo)
    {
        super(TABLE_NAME, dbInfo, null);
    }

    @Override
    protected Logger getLogger()
    {
        return LOG;
    }

    /**
     * Any failure, including failing to connect, is logged and rethrown as a CreateException that
     * carries only a message, not the original exception.
     */
    public static void createTable(DBInfo dbInfo,boolean onlyIfNotExist)
            throws CreateException
    {
        try {
            try (Connection conn=getConnection(dbInfo)) {
                try (Statement stmt=conn.createStatement()) {
                    createTable(stmt, onlyIfNotExist);
                }
            }
        } catch (Exception e) {
            LOG.error("Exception in createTable(dbInfo="+dbInfo+")", e);
            throw new CreateException("Could not create table");
        }
    }

    public static void createTable(Statement stmt, boolean onlyIfNotExist) throws SQLException {
        LOG.debug("Creating table " + TABLE_NAME);

        StringBuilder sql=new StringBuilder(1024);
        sql.append("CREATE TABLE ");
        // When onlyIfNotExist is false and the table already exists, the CREATE statement fails
        // with an SQLException.
        sql.append(onlyIfNotExist ? "IF NOT EXISTS " : "");
        sql.append("`");
        sql.append(TABLE_NAME);
        sql.append("`");

        sql.append(" (");
        // Every column except id defaults to 0. The mtime index serves the ORDER BY in poll.
        sql.append("  `id` bigint NOT NULL PRIMARY KEY AUTO_INCREMENT, ");
        sql.append("  `ts0` bigint NOT NULL DEFAULT '0',");
        sql.append("  `ts1` bigint NOT NULL DEFAULT '0',");
        sql.append("  `ts2` bigint NOT NULL DEFAULT '0',");
        sql.append("  `mtime` bigint NOT NULL DEFAULT '0',");
        sql.append("  KEY `mtime_index`(`mtime`) ");
        sql.append(") ");

        stmt.execute(sql.toString());
    }

    public static void removeTable(Statement stmt) throws SQLException {
        stmt.execute("DROP TABLE IF EXISTS `" + TABLE_NAME + "`");
        LOG.debug("Dropped table " + TABLE_NAME);
    }

    public static void removeTable(DBInfo dbInfo)
            throws RemoveException
    {
        try {
            try (Connection conn=getConnection(dbInfo)) {
                try (Statement stmt=conn.createStatement()) {
                    removeTable(stmt);
                }
            }
        } catch (Exception e) {
            // initCause returns Throwable, so the cast is needed to throw the RemoveException type
            // declared by the method.
            throw (RemoveException) new RemoveException("Could not drop table "+TABLE_NAME).initCause(e);
        }
    }

    public long insert(TranscriptBacklogRunValue v) throws SQLException, NamingException {
        return add0("INSERT", v);
    }

    public long replace(TranscriptBacklogRunValue v) throws SQLException, NamingException {
        return add0("REPLACE", v);
    }

    /**
     * verb must be "INSERT" or "REPLACE"; it is put into the SQL unquoted. REPLACE overwrites a row
     * that has the same id.
     */
    private long add0(String verb, TranscriptBacklogRunValue v) throws SQLException, NamingException {
        if (v==null)
            throw new NullPointerException();
        // This stays 0 and is returned as is when the driver reports no generated key.
        long id=0;
        StringBuilder sql=new StringBuilder(1024);
        sql.append(verb);
        sql.append(" INTO `");
        sql.append(TABLE_NAME);
        sql.append("` ( id, ");
        sql.append(" ts0, ");
        sql.append(" ts1,");
        sql.append(" ts2,");
        sql.append(" mtime) VALUES ( ?, ");
        sql.append(" ?, ");
        sql.append(" ?, ");
        sql.append(" ?, ");
        sql.append(" ?)");
        try (Connection conn=getConnection()){
            try (PreparedStatement st=conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)){
                int i=1;
                // The id is always bound explicitly. Under MySQL's default mode an id of 0 makes
                // AUTO_INCREMENT assign a new key. A nonzero id is stored as given, and with
                // REPLACE it overwrites the row that already holds that id.
                st.setLong(i++, v.getId());
                st.setLong(i++, v.getTs0());
                st.setLong(i++, v.getTs1());
                st.setLong(i++, v.getTs2());
                st.setLong(i++, v.getMtime());
                st.executeUpdate();

                // When a key comes back, it is written into v, so the caller's object matches the
                // stored row. For example, inserting a value with id 0 might leave v.getId() as 17
                // and return 17.
                try (ResultSet rs=st.getGeneratedKeys()) {
                    if (rs.next()) {
                        id=rs.getLong(1);
                        v.setId(id);
                    }
                }
            }
        }
        
        return id;
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has v's id. A null v fails on
     * getId().
     */
    public int delete(TranscriptBacklogRunValue v) throws SQLException, NamingException {
        try (Connection conn=getConnection())
        {
            try (PreparedStatement st=conn.prepareStatement(
                    "DELETE FROM `"+TABLE_NAME+"` WHERE id=?"))
            {
                st.setLong(1, v.getId());
                return st.executeUpdate();
            }
        }
    }

    public TranscriptBacklogRunValue get(long id) throws NamingException, SQLException {
        try (Connection conn=getConnection()) {
            return get(conn, id);
        }
    }

    /**
     * Returns the row with the largest mtime without removing it, or null when the table is empty.
     * When several rows share the top mtime, the database decides which one comes back.
     */
    public TranscriptBacklogRunValue poll() throws NamingException, SQLException {
        try (Connection conn=getConnection()) {
            try (PreparedStatement st=conn.prepareStatement(
                    select0()+" ORDER BY mtime DESC LIMIT 1")) {
                try (ResultSet rs=st.executeQuery()) {
                    return get0(rs);
                }
            }
        }
    }

    /**
     * Lets callers run the lookup on a connection they already hold. The public get(long) opens
     * and closes its own connection around this call.
     */
    private TranscriptBacklogRunValue get(Connection conn, long id) throws SQLException {
        try (PreparedStatement st=conn.prepareStatement(select0()+" WHERE id = ?")) {
            st.setLong(1, id);

            try (ResultSet rs=st.executeQuery()) {
                return get0(rs);
            }
        }
    }

    private String select0() {
        StringBuilder sql=new StringBuilder(1024);
        sql.append("SELECT ");
        sql.append(" id, ");
        sql.append(" ts0, ");
        sql.append(" ts1,");
        sql.append(" ts2,");
        sql.append(" mtime");
        sql.append(" FROM `");
        sql.append(TABLE_NAME);
        sql.append("`");

        return sql.toString();
    }

    /**
     * Reads at most the first row and ignores any others. The callers' queries return at most one
     * row anyway, because id is the primary key and poll uses LIMIT 1.
     */
    private TranscriptBacklogRunValue get0(ResultSet rs) throws SQLException {
        TranscriptBacklogRunValue v=null;

        if (rs.next()) {
            v=new TranscriptBacklogRunValue();
            v.setId(rs.getLong("id"));
            v.setTs0(rs.getLong("ts0"));
            v.setTs1(rs.getLong("ts1"));
            v.setTs2(rs.getLong("ts2"));
            v.setMtime(rs.getLong("mtime"));
        }

        return v;
    }

    /**
     * Unlike add0, a null value returns 0 instead of throwing. The id is only used to select the
     * row and is never changed.
     */
    public int update(TranscriptBacklogRunValue v) throws SQLException, NamingException {
        if (v == null)
            return 0;

        String sql="UPDATE  `" + TABLE_NAME + "` SET " +
                " ts0 = ?, "+
                " ts1 = ?," +
                " ts2 = ?," +
                " mtime = ? WHERE id = ?";
        try (Connection conn=getConnection()) {
            try (PreparedStatement st=conn.prepareStatement(sql)) {
                // The binding order must match the placeholders: the four SET columns first, then
                // the id for the WHERE clause last.
                int i=1;
                st.setLong(i++, v.getTs0());
                st.setLong(i++, v.getTs1());
                st.setLong(i++, v.getTs2());
                st.setLong(i++, v.getMtime());
                st.setLong(i++, v.getId());

                return st.executeUpdate();
            }
        }
    }
}
