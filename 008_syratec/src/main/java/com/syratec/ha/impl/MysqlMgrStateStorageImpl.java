/*
 * Keeps manager state events as rows of the mgr_states table. Each call opens its own connection
 * from DBCon.getGRConnection() and closes it, with its statement and result set, in a finally
 * block. Events are written one row at a time, with the state saved as its enum name. They are
 * read back either as the recent window used to work out current states or as a paged,
 * time-limited history, both newest first, and rows whose state text matches no MgrState constant
 * are dropped. Old rows are removed by timestamp, optionally for one data center, and start and
 * stop do nothing.
 */
package com.syratec.ha.impl;

import com.syratec.ha.MgrState;
import com.syratec.ha.MgrStateEvent;
import com.syratec.ha.MgrStateStorage;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class MysqlMgrStateStorageImpl implements MgrStateStorage {
    private static final Logger log = Logger.getLogger(MysqlMgrStateStorageImpl.class);

    /**
     * @see com.syratec.inf.Service#start()
     */
    @Override
    public void start() throws Exception {
    }

    /**
     * @see com.syratec.inf.Service#stop()
     */
    @Override
    public void stop() {

    }

    /**
     * @see com.syratec.ha.MgrStateStorage#storeStateEvent(com.syratec.ha.MgrStateEvent)
     */
    @Override
    public void storeStateEvent(MgrStateEvent e) throws Exception {
        log.debug("storeStateEvent("+e+")");
        Connection c = null;
        PreparedStatement p = null;
        try {
            c = DBCon.getGRConnection();
            // The column order matches the SELECT lists below, which read the same eight columns
            // by position.
            p = c.prepareStatement("INSERT INTO mgr_states (ts,data_center_fk,host_fk,domain_fk,op_id,role,state,data) VALUES (?,?,?,?,?,?,?,?)");
            p.setLong(1, e.getTs());
            p.setLong(2, e.getDataCenterId());
            p.setLong(3, e.getHostId());
            p.setLong(4, e.getDomainId());
            p.setString(5, e.getOperationId());
            p.setString(6, e.getRole());
            p.setString(7, e.getState().name());
            p.setString(8, e.getData());
            p.executeUpdate();
        } finally {
            SqlUtil.close(p);
            SqlUtil.close(c);
        }

    }

    /**
     * @see com.syratec.ha.MgrStateStorage#deleteEventsBefore(long, java.lang.Long)
     */
    @Override
    public int deleteEventsBefore(long timestamp, Long dataCenterId) throws Exception {
        log.debug("deleteEventsBefore(timestamp="+timestamp+", dataCenterId="+dataCenterId+")");
        StringBuilder q = new StringBuilder(256);
        // The timestamp and data center id are numbers appended straight into the SQL text. The
        // bound is strict, so a row whose ts equals timestamp is kept.
        q.append("DELETE FROM mgr_states WHERE ts<").append(timestamp);
        // A null data center removes old rows in every data center.
        if (dataCenterId!=null)
            q.append(" AND data_center_fk=").append(dataCenterId);

        Connection c = null;
        Statement s = null;
        try {
            c = DBCon.getGRConnection();
            s = c.createStatement();
            int deletedRows = s.executeUpdate(q.toString());
            log.debug("deleteEventsBefore: " + deletedRows + " events deleted");
            return deletedRows;
        } finally {
            SqlUtil.close(s);
            SqlUtil.close(c);
        }
    }

    /**
     * @see com.syratec.ha.MgrStateStorage#getLastOperationEvents(java.util.Collection)
     */
    @Override
    public Collection<MgrStateEvent> getLastOperationEvents(
            Collection<Long> domainIds) throws Exception {
        log.trace("getLastOperationEvents(" + domainIds + ")");
        Collection<MgrStateEvent> events = new ArrayList<MgrStateEvent>();
        StringBuilder q = new StringBuilder(512);
        // The WHERE clause keeps every row, of any role or state, no older than one cutoff. For
        // each domain and data center pair, the time of its latest core operation event or CLEARED
        // event is found, and the cutoff is the smallest of those times across all selected
        // domains. Example: domain 1 has latest times 100 in DC A and 80 in DC B, and domain 2 has
        // 50 in DC A, so the cutoff is 50 for both domains. With no qualifying row the MIN is
        // NULL, the comparison is never true, and no events come back.
        q.append("SELECT t.ts,t.data_center_fk,t.host_fk,t.domain_fk,t.op_id,t.role,t.state,t.data FROM mgr_states t ");
        q.append(" WHERE ");
        // A null or empty id collection leaves out the domain filter, so rows of every domain are
        // read. The same test guards the inner query below.
        if (domainIds!=null && !domainIds.isEmpty()) {
            q.append(" domain_fk IN (");
            appendCollection(q, domainIds).append(") AND ");
        }
        // inner query to select for each domain with operation event the latest operation event time in each data center.
        q.append(" ts >= (SELECT MIN(max_ts) FROM (SELECT domain_fk, data_center_fk, MAX(ts) max_ts FROM mgr_states WHERE ");
        if (domainIds!=null && !domainIds.isEmpty()) {
            q.append(" domain_fk IN (");
            appendCollection(q, domainIds).append(") AND ");
        }
        // select last operation event, or last CLEARED event to reset operation
        // select only core events — not to be interfered with near-time replication events
        q.append(" ((op_id != '' AND role='core') OR state='CLEARED') GROUP BY domain_fk, data_center_fk) as last_op)");
        // MgrStateProviderImpl settles each domain at the first deciding event it meets, so this
        // order lets the newest events win.
        q.append(" ORDER BY t.ts DESC");

        Connection c = null;
        Statement s = null;
        ResultSet rst = null;
        try {
            c = DBCon.getGRConnection();
            s = c.createStatement();
            rst = s.executeQuery(q.toString());
            while (rst.next()) {
                long ts = rst.getLong(1);
                long dataCenterId = rst.getLong(2);
                long hostId = rst.getLong(3);
                long domainId = rst.getLong(4);
                String opId = rst.getString(5);
                String role = rst.getString(6);
                String stateString = rst.getString(7);
                String data = rst.getString(8);
                try {
                    // valueOf throws for text that names no MgrState constant and for a null
                    // state, so such rows are logged and skipped instead of failing the whole
                    // read.
                    MgrState state = MgrState.valueOf(stateString);
                    events.add(new MgrStateEvent(ts,dataCenterId,hostId,domainId,opId,role,state,data));
                }catch(Exception e){
                    String msg = "Unable to parse state from string '" + stateString + "', the record will be ignored";
                    // The stack trace is logged only when trace logging is on; otherwise only the
                    // message is logged.
                    if (log.isTraceEnabled())
                        log.warn(msg, e);
                    else
                        log.warn(msg);
                }
            }
        } finally {
            SqlUtil.close(rst);
            SqlUtil.close(s);
            SqlUtil.close(c);
        }

        if (log.isTraceEnabled()) {
            log.trace("getLastOperationEvents: size=" + events.size() + ", result=" + events);
        }
        return events;
    }

    /**
     * @see com.syratec.ha.MgrStateStorage#getEventsHistory(long, int, int, java.util.Collection)
     */
    @Override
    public Collection<MgrStateEvent> getEventsHistory(long periodMs,
            int fromEvent, int eventsCount, Collection<Long> domainIds)
                    throws Exception {
        log.debug("getEventsHistory(periodMs=" + periodMs + ", fromEvent=" + fromEvent + ", eventsCount=" + eventsCount + ", domainIds=" + domainIds + ")");
        Collection<MgrStateEvent> events = new ArrayList<MgrStateEvent>();
        StringBuilder q = new StringBuilder(512);
        q.append("SELECT ts,data_center_fk,host_fk,domain_fk,op_id,role,state,data FROM mgr_states ");
        // The time bound is joined to the domain filter with AND, or stands on its own with WHERE,
        // so the SQL stays valid either way. A periodMs of zero or less means no time bound.
        if (domainIds!=null && !domainIds.isEmpty()) {
            q.append("WHERE domain_fk IN (");
            appendCollection(q, domainIds).append(") ");
            // The lower bound is the current time on this JVM's clock minus periodMs, and it is
            // strict; for example, periodMs 60000 keeps only rows newer than one minute ago.
            if (periodMs>0)
                q.append("AND ts>").append(System.currentTimeMillis() - periodMs).append(' ');
        }else if (periodMs>0)
            q.append("WHERE ts>").append(System.currentTimeMillis() - periodMs).append(' ');

        q.append("ORDER BY ts DESC");
        // An eventsCount of zero or less reads all rows and ignores fromEvent; otherwise the LIMIT
        // offset,count form pages through them. Example: fromEvent 20 and eventsCount 10 give
        // LIMIT 20,10, which is the 21st to 30th newest rows. A negative fromEvent leaves out the
        // offset, so paging starts from the newest row.
        if (eventsCount>0){
            q.append(" LIMIT ");
            if (fromEvent>=0) q.append(fromEvent).append(',');
            q.append(eventsCount);
        }
        Connection c = null;
        Statement s = null;
        ResultSet rst = null;
        try {
            c = DBCon.getGRConnection();
            s = c.createStatement();
            rst = s.executeQuery(q.toString());
            while (rst.next()) {
                long ts = rst.getLong(1);
                long dataCenterId = rst.getLong(2);
                long hostId = rst.getLong(3);
                long domainId = rst.getLong(4);
                String opId = rst.getString(5);
                String role = rst.getString(6);
                String stateString = rst.getString(7);
                String data = rst.getString(8);
                try {
                    MgrState state = MgrState.valueOf(stateString);
                    events.add(new MgrStateEvent(ts,dataCenterId,hostId,domainId,opId,role,state,data));
                }catch(Exception e){
                    String msg = "Unable to parse state from string '" + stateString + "', the record will be ignored";
                    if (log.isTraceEnabled())
                        log.warn(msg, e);
                    else
                        log.warn(msg);
                }
            }
        } finally {
            SqlUtil.close(rst);
            SqlUtil.close(s);
            SqlUtil.close(c);
        }
        if (log.isTraceEnabled()) {
            log.trace("getEventsHistory: result=" + events);
        }
        return events;
    }
    
    /**
     * Writes the elements' string forms separated by commas, without quoting, and returns the same
     * builder for chaining. An empty collection writes nothing. Example: 3, 5 and 9 append 3,5,9.
     */
    private static StringBuilder appendCollection(StringBuilder s, Collection<?> c) {
        if (!c.isEmpty()) {
            Iterator<?> i = c.iterator();
            // Each pass appends one element, then a comma only if another element follows, so
            // there is no trailing comma.
            while(true) {
                s.append(i.next());
                if (i.hasNext())
                    s.append(',');
                else
                    break;
            }
        }
        return s;
    }


}
