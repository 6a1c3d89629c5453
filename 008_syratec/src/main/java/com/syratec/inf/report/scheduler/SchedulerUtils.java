/*
 * Static helpers that keep report schedules as app schedule entities: they find due reports,
 * create, read, update and remove schedules, append timestamped lines to each schedule's execution
 * history, and claim a schedule through its heartbeat column. getReportsToRunBefore reads due
 * schedule ids from the customer database, matches them against the partition's schedules loaded
 * through the local home, and disables through updateScheduledReport any whose owner lacks an
 * admin role. Create and update compute the next run time with calculateNextRunDate, set the
 * status from it and record a localized history line through updateHistoryLine, which rewrites the
 * executionHistory parameter. The update and history methods are synchronized on the class, so
 * within one JVM they do not interleave.
 */
package com.syratec.inf.report.scheduler;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppScheduleUtil;
import com.syratec.inf.interfaces.AppScheduleValue;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;
import com.syratec.scheduler.AppType;
import com.syratec.scheduler.ScheduleProperties;
import com.syratec.scheduler.ScheduleStatus;
import com.syratec.util.DateUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public class SchedulerUtils {

    /**
     * Fallback formatter used whenever the localizer's date pattern cannot be obtained or applied;
     * it formats in the JVM default time zone.
     */
    public static final DateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Limit on history entries: updateHistoryLine drops the oldest lines so that at most this many
     * real entries remain, plus a leading ellipsis when any were dropped.
     */
    public static final int MAX_HISTORY_LINES = 20;
    
    /**
     * One hour in milliseconds; setHeartBeat, unless forced, takes over a schedule only when its
     * stored heartbeat is older than the new value minus this amount.
     */
    public static final long SCHEDULE_HEARTBEAT_TIMEOUT = 60*60*1000;

    final static Logger log = Logger.getLogger(SchedulerUtils.class);

    public SchedulerUtils() {
    }

    /**
     * Any failure of the provider lookup becomes a ReportException carrying only the cause's
     * message.
     */
    public static long getProviderId() throws ReportException {
        try {
            return EJBUtils.getThisProviderId();
        } catch (Exception e) {
            throw new ReportException("Couldn't obtain provider.id " + e.getMessage());
        }
    }

    /**
     * Returns the partition's report schedules that are due by the epoch-millis time "before" and
     * whose owner still holds an admin role. A due row needs a next_run_time in (0, before], a
     * status other than disabled or deleted, an owner with the Reporting role, and a heartbeat
     * that is null or more than 15 minutes older than "before". Example: before = 10,000,000 and
     * heartbeat = 9,500,000 differ by 500,000, below 900,000, so that schedule is skipped as still
     * in progress.
     */
    public static Collection<ReportScheduleValue> getReportsToRunBefore(Long partitionId, DBInfo dbInfo, long before) throws Exception {
        // Maps each due schedule id to whether its owner has the DomainAdmin or PartitionAdmin
        // role; a repeated id from the join only rewrites the same value.
        Map<Long, Boolean> idMap = new HashMap<Long, Boolean>();
        
        String sqlQuery = 
                new StringBuilder("select sched.id,")
                .append(" exists(select r2.id from user_roles ur2 join Five9App.role r2 on r2.id=ur2.role_fk")
                .append(" where r2.name IN ('DomainAdmin', 'PartitionAdmin").append("') and sched.user_fk = ur2.user_fk) as is_report_admin_role")
                .append(" from app_schedule sched")
                .append(" JOIN user_roles ur1 ON sched.user_fk = ur1.user_fk")
                .append(" JOIN " + DBCon.getAppDbName() + ".role r1 on r1.id=ur1.role_fk AND r1.name = '").append("Reporting'")
                .append(" WHERE sched.app_schedule_type_fk = " + AppType.REPORTS.number())
                .append(" AND sched.partition_fk =" + partitionId)
                .append(" AND sched.status NOT IN (" + ScheduleStatus.DISABLED.number() + "," + ScheduleStatus.DELETED.number() + ")")
                .append(" AND sched.next_run_time > 0 and sched.next_run_time <= " + before)
                .append(" AND ( " + before + " -sched.heartbeat > 15*60*1000 or sched.heartbeat is null) ")
                .toString();
        
        // The transaction is committed only after every row is read; resources close in reverse
        // order of opening even when the query fails.
        try (Transaction t = TransactionUtils.beginJoinableTransaction();
             Connection conn = DBCon.getCustomerConnection(dbInfo);
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sqlQuery)) {
            while (rs.next()) {
                idMap.put(rs.getLong(1), rs.getBoolean(2));
            }
            t.commit();
        }
        
        Collection<ReportScheduleValue> res = new ArrayList<ReportScheduleValue>();
        // With nothing due, the entity lookup is skipped altogether.
        if (idMap.isEmpty()) {
            return res;
        }

        // All report schedules of the partition are loaded and filtered through idMap, so
        // schedules the query did not return are ignored.
        Collection<AppScheduleValue> list = AppScheduleUtil.getLocalHome(partitionId).getSchedulesByPartitionAndType(partitionId, AppType.REPORTS.number());

        Iterator<AppScheduleValue> i = list.iterator();
        while (i.hasNext()) {
            AppScheduleValue item = i.next();
            if(idMap.containsKey(item.getId())){ 
                ReportScheduleValue v = new ReportScheduleValue(item);
                if(idMap.get(item.getId())) {
                    res.add(v);//add if schedule creator still has an admin role
                }else {
                    //schedule creator lost the admin role, so the schedule gets disabled
                    v.setEnabled(Boolean.FALSE);
                    log.info("schedule with id= "+item.getId()+" becomes disabled because created user lost admin role!");
                    // The two-argument overload treats this as a UI change, so the stored schedule
                    // gets next run time 0, DISABLED status and a "no more executions" history
                    // line; it is also left out of the result.
                    updateScheduledReport(v, partitionId );
                      
                }
            }
        }

        return res;
    }

    /**
     * Looks the schedule up by primary key; the finder's exception propagates when the id does not
     * exist.
     */
    public static void removeScheduledReport(long scheduleId, Long partitionId) throws Exception {
        AppScheduleLocal l = AppScheduleUtil.getLocalHome(partitionId).findByPrimaryKey(scheduleId);

        l.remove();
    }

    /**
     * The domain localizer is attached because history lines and date formatting on this value
     * read their texts and pattern from it.
     */
    public static ReportScheduleValue getScheduledReport(long scheduleId, Long partitionId, Long domainId) throws Exception {
        AppScheduleLocal l = AppScheduleUtil.getLocalHome(partitionId).findByPrimaryKey(scheduleId);

        ReportScheduleValue value = new ReportScheduleValue(l.getAppScheduleValue());
        value.setLocalizer(ReportUtil.getDomainLocalizer(partitionId, domainId));

        return value;
    }

    /**
     * Treats the change as coming from the UI, so an enabled schedule always gets its next run
     * time recalculated.
     */
    public synchronized static void updateScheduledReport(ReportScheduleValue newScheduleValue, Long partitionId) throws Exception {
        updateScheduledReport(newScheduleValue, true, partitionId);
    }

    /**
     * Merges newScheduleValue into the stored schedule and persists it. For scheduler updates
     * (fromUI false) that differ from storage and are not DISABLED, only last run time, error
     * count, status and next run time are copied onto the stored value, so its other stored
     * settings are kept. For UI updates the whole new value is stored with a freshly computed next
     * run time.
     */
    public synchronized static void updateScheduledReport(ReportScheduleValue newScheduleValue, boolean fromUI, Long partitionId) throws Exception {
        AppScheduleLocal l = AppScheduleUtil.getLocalHome(partitionId).findByPrimaryKey(newScheduleValue.getId());
        ReportScheduleValue curScheduleValue = new ReportScheduleValue(l.getAppScheduleValue());
        // The merged value may become curScheduleValue, so it gets the caller's localizer for the
        // history text and date formatting below.
        curScheduleValue.setLocalizer(newScheduleValue.getLocalizer());

        String neededhistoryLine = "";

        boolean setNextRunTime = fromUI;
        if (!newScheduleValue.equals(curScheduleValue) && !fromUI) {
            if (newScheduleValue.getAppScheduleStatus() == ScheduleStatus.DISABLED) {
                // do nothing
            } else {

                if (curScheduleValue.getLastRunTime() != newScheduleValue.getLastRunTime()) {
                    curScheduleValue.setLastRunTime(newScheduleValue.getLastRunTime());
                }
                curScheduleValue.setErrorCount(newScheduleValue.getErrorCount());
                curScheduleValue.setAppScheduleStatus(newScheduleValue.getAppScheduleStatus());
                curScheduleValue.setNextRunTime(newScheduleValue.getNextRunTime());

                newScheduleValue = curScheduleValue;

                // With errors pending the caller's next run time is kept as given; with error
                // count 0 it is recomputed from the schedule. A result of 0 means no further runs,
                // so the schedule is disabled.
                long nextRunTime = newScheduleValue.getErrorCount() > 0 ? newScheduleValue.getNextRunTime() : newScheduleValue.calculateNextRunDate();
                newScheduleValue.setNextRunTime(nextRunTime);

                if (nextRunTime == 0) {
                    neededhistoryLine = newScheduleValue.getLocalizer().getValue(ReportKeys.SCHEDULER_NO_MORE_EXECUTIONS);
                    newScheduleValue.setAppScheduleStatus(ScheduleStatus.DISABLED);
                } else {
                    neededhistoryLine = newScheduleValue.getLocalizer().getValue(ReportKeys.SCHEDULER_NEXT_RUN_TIME_SCHEDULED) + ": "
                            + formatDateTime(newScheduleValue, nextRunTime);
                }
                // Cleared so the enabled branch below does not recalculate the run time just set.
                setNextRunTime = false;
            }
        }

        // Applies in both modes; a scheduler update keeps the stored next run time, while a UI
        // update resets it to 0.
        if (!newScheduleValue.getEnabled()) { // IF DISABLED
            if (setNextRunTime) {
                newScheduleValue.setNextRunTime(0);
            }
            newScheduleValue.setAppScheduleStatus(ScheduleStatus.DISABLED);
            neededhistoryLine = newScheduleValue.getLocalizer().getValue(ReportKeys.SCHEDULER_NO_MORE_EXECUTIONS);
        } else if (setNextRunTime) { // IF ENABLED

            // A UI change yielding 0 is reported as a wrong interval rather than as a finished
            // schedule.
            long nextRunTime = newScheduleValue.calculateNextRunDate();
            if (nextRunTime == 0) {
                neededhistoryLine = newScheduleValue.getLocalizer().getValue(ReportKeys.SCHEDULER_WRONG_SCHEDULE_INTERVAL);
                newScheduleValue.setAppScheduleStatus(ScheduleStatus.DISABLED);
            } else {
                newScheduleValue.setNextRunTime(nextRunTime);
                newScheduleValue.setAppScheduleStatus(ScheduleStatus.SCHEDULED);
            }

        }

        // The value is persisted before the history line because updateHistoryLine reloads the
        // entity and rewrites its params; in the opposite order this write would overwrite the new
        // history entry.
        l.setAppScheduleValue(newScheduleValue.getAppScheduleValue());
        if (neededhistoryLine.length() > 0) {
            updateHistoryLine(newScheduleValue, neededhistoryLine);
        }
    }

    /**
     * A value without an id gets the line added in memory; otherwise the stored entity is loaded
     * and updated, and a missing entity is only logged.
     */
    public synchronized static void updateHistoryLine(ReportScheduleValue v, String msg) {
        DateFormat format;
        try {
            format = new SimpleDateFormat(v.getLocalizer().getValue(ReportKeys.SCHEDULER_DATE_FORMAT), v.getLocalizer().getLocale());
        } catch (Exception e) {
            log.warn("Cannot get dateFormat", e);
            format = logDateFormat;
        }
        // createScheduledReport takes this path for a value whose id is unset, so its history
        // travels in the value's params into create.
        if (v.getId() == null) {
            v.addHistoryLine(msg, format);
            return;
        }

        AppScheduleLocal l;

        try {
            l = AppScheduleUtil.getLocalHome(v.getPartitionId()).findByPrimaryKey(v.getId());
            updateHistoryLine(l, msg, v.getLocalizer());
        } catch (ObjectNotFoundException e) {
            log.error("Failed while update history line of AppSchedule", e);
        }
    }

    /**
     * Splits the stored history on newlines, dropping empty lines, trims it to the limit, appends
     * "timestamp message" and writes the params back to the entity.
     */
    public synchronized static void updateHistoryLine(AppScheduleLocal l, String msg, ReportLocalizer localizer) {
        AppScheduleValue v = l.getAppScheduleValue();
        ScheduleProperties p = new ScheduleProperties(v.getParams());

        ArrayList<String> executionHistory = new ArrayList<String>();
        String scheduleTimeZone = p.getString("scheduleTimeZone");
        String history = p.getString("executionHistory");

        if ((history != null) && (history.length() > 0)) {
            StringTokenizer t = new StringTokenizer(history, "\n");
            while (t.hasMoreTokens()) {
                String item = t.nextToken();
                if ((item != null) && (item.length() > 0)) {
                    executionHistory.add(item);
                }
            }
        }
        final String ELLIPSIS = ". . .";
        DateFormat format;
        try {
            format = new SimpleDateFormat(localizer.getValue(ReportKeys.SCHEDULER_DATE_FORMAT), localizer.getLocale());
        } catch (Exception e) {
            log.warn("Cannot get dateFormat", e);
            format = logDateFormat;
        }
        // The timestamp is the current time in the schedule's own time zone.
        String timestamp = DateUtils.format(scheduleTimeZone, format, System.currentTimeMillis());

        boolean truncated = false;
        // A leading ellipsis from earlier trimming is taken out before counting so it is not
        // counted as an entry; a lone ellipsis line is left in place.
        if ((executionHistory.size() > 1) && ELLIPSIS.equals(executionHistory.get(0))) {
            executionHistory.remove(0);
        }
        // Example: an ellipsis plus 20 entries loses the ellipsis, then one old entry, leaving 19;
        // the ellipsis goes back in front and the new line makes 20 entries again.
        while (executionHistory.size() >= MAX_HISTORY_LINES) {
            executionHistory.remove(0);
            truncated = true;
        }
        if (truncated) {
            executionHistory.add(0, ELLIPSIS);
        }
        executionHistory.add(timestamp + " " + msg);

        StringBuilder buf = new StringBuilder();
        for (String item : executionHistory) {
            if (buf.length() > 0) {
                buf.append("\n");
            }
            buf.append(item);
        }

        p.setString("executionHistory", buf.toString());
        v.setParams(p.toString());
        l.setAppScheduleValue(v);
    }

    /**
     * Formats in the schedule's time zone with the localized pattern; on failure it falls back to
     * logDateFormat, which uses the JVM default zone instead.
     */
    public static String formatDateTime(ReportScheduleValue rsv, long timestamp) {
        Calendar c = DateUtils.getCalendar(rsv.getScheduleTimeZone());
        c.setTimeInMillis(timestamp);
        try {
            SimpleDateFormat f = new SimpleDateFormat(rsv.getLocalizer().getValue(ReportKeys.SCHEDULER_DATE_FORMAT), rsv.getLocalizer().getLocale());
            f.setTimeZone(TimeZone.getTimeZone(rsv.getScheduleTimeZone()));
            return f.format(c.getTime());

        } catch (Exception e) {
            log.warn("Cannot get dateFormat", e);
            return logDateFormat.format(c.getTime());
        }
    }

    /**
     * Each branch below records one history line and sets the final status; the value is stored
     * only after these changes, through create.
     */
    public static void createScheduledReport(ReportScheduleValue newScheduleValue, Long partitionId) throws Exception {
        if (newScheduleValue.getAppScheduleStatus() == null) {
            newScheduleValue.setAppScheduleStatus(ScheduleStatus.CREATED);
        }
        long nextRunTime = newScheduleValue.calculateNextRunDate();
        newScheduleValue.setNextRunTime(nextRunTime);

        // A disabled schedule records only its creation and stores next run time 0.
        if (!newScheduleValue.getEnabled()) { // IF DISABLED
            updateHistoryLine(newScheduleValue, newScheduleValue.getLocalizer().getValue(ReportKeys.SCHEDULER_SCHEDULE_IS_CREATED));
            newScheduleValue.setNextRunTime(0);
            newScheduleValue.setAppScheduleStatus(ScheduleStatus.DISABLED);
        } else {
            if (nextRunTime == 0) {
                updateHistoryLine(newScheduleValue, newScheduleValue.getLocalizer().getValue(ReportKeys.SCHEDULER_WRONG_SCHEDULE_INTERVAL));
                newScheduleValue.setAppScheduleStatus(ScheduleStatus.DISABLED);
            } else {
                updateHistoryLine(newScheduleValue, newScheduleValue.getLocalizer().getValue(ReportKeys.SCHEDULER_NEXT_RUN_TIME_SCHEDULED) + ": "
                        + formatDateTime(newScheduleValue, nextRunTime));
                newScheduleValue.setAppScheduleStatus(ScheduleStatus.SCHEDULED);
            }
        }

        AppScheduleValue v = newScheduleValue.getAppScheduleValue();

        AppScheduleUtil.getLocalHome(partitionId).create(partitionId, v);
    }
    
    /**
     * With onlyForCount all report schedules of the partition are returned and userId is ignored;
     * otherwise only that user's. Any entry that cannot be converted is deleted from storage and
     * skipped, and a failure of that deletion propagates.
     */
    public static Collection<ReportScheduleValue> getScheduledReports(Long partitionId, long userId, boolean onlyForCount) throws Exception {
        Collection<ReportScheduleValue> res = new ArrayList<ReportScheduleValue>();

        Collection<AppScheduleValue> list = null;

        if (onlyForCount) {
            list = AppScheduleUtil.getLocalHome(partitionId).getSchedulesByPartitionAndType(partitionId, AppType.REPORTS.number());
        } else {
            list = AppScheduleUtil.getLocalHome(partitionId).getSchedulesByPartitionUserAndType(partitionId, userId, AppType.REPORTS.number());
        }

        Iterator<AppScheduleValue> i = list.iterator();
        while (i.hasNext()) {
            AppScheduleValue item = i.next();
            try {
                ReportScheduleValue v = new ReportScheduleValue(item);
                res.add(v);

            } catch (Exception e) {
                removeScheduledReport(item.getId(), partitionId);
            }
        }
        return res;
    }

    /**
     * Sets or clears the heartbeat that marks a schedule as being run. A null value writes NULL
     * unconditionally; forceUpdate writes the value unconditionally. Otherwise the row changes
     * only when its heartbeat is null or older than one hour before the new value: for 10,000,000
     * the condition is heartbeat < 6,400,000. Returns false when no row changed, either because
     * the id is absent or the heartbeat is newer.
     */
    public static boolean setHeartBeat(DBInfo dbInfo, Long scheduleId, Long heartBeatValue, boolean forceUpdate) throws Exception {
        Connection conn = null;
        Statement stmt = null;
        String hb = heartBeatValue == null ? "NULL" : String.valueOf(heartBeatValue);
        boolean isUpdated = false;
        try {
            conn = DBCon.getCustomerConnection(dbInfo);
            stmt = conn.createStatement();
            String condition = !forceUpdate && heartBeatValue != null ? "and (heartbeat is null or heartbeat < " + (heartBeatValue-SCHEDULE_HEARTBEAT_TIMEOUT) + ")" : "" ;
            String sql = String.format("update app_schedule set heartbeat=%s where id=%s %s", hb, scheduleId, condition);
            int updated = stmt.executeUpdate(sql);
            if(updated>0){
                isUpdated = true;
            }
        }
        finally {
            // Both are closed in the finally block, so a failing update does not leave the
            // connection open.
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        log.info("Updating heartbeat for scheduleId=" + scheduleId + ", heartbeat="+hb + ", forceUpdate="+forceUpdate +", result="+String.valueOf(isUpdated));
        return isUpdated;
    }

}
