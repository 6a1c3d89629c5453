package com.syratec.scheduler.sum;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.scheduler.sum.SumAppClasses.SumSchedule;
import com.syratec.scheduler.sum.SumAppClasses.SumTask;
import com.syratec.util.AbstractCache;
import com.syratec.util.FieldAppender;
import com.syratec.util.Pair;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;

import static com.syratec.scheduler.sum.SumUtils.closeRS;
import static com.syratec.scheduler.sum.SumUtils.commaString;
import static com.syratec.scheduler.sum.SumUtils.error;
import static com.syratec.scheduler.sum.SumUtils.executeSelectSQL;
import static com.syratec.scheduler.sum.SumUtils.getCustomerDBConnection;
import static com.syratec.scheduler.sum.SumUtils.isTrace;
import static com.syratec.scheduler.sum.SumUtils.trace;
import static java.lang.String.format;

/**
 * Represent cache of pairs of object names (names and names with object ids) of tasks. For unsupported kinds of
 * tasks it returns null object names.
 */
public class TaskObjectNamesCache
    extends AbstractCache<SumTask, Pair<String, String>, Object>
{

    @Override
    protected Map<SumTask, Pair<String, String>> createCacheMap()
    {
        // Access-ordered map (third argument true), so every successful get moves the entry to the
        // tail and eviction drops the least recently used task. The capacity property is read at
        // construction for the initial size and again on every insert.
        return new LinkedHashMap<SumTask, Pair<String, String>>(SumProperties.maxTaskObjectNamesCacheSize.get(), 0.75f, true)
        {

            @Override
            protected boolean removeEldestEntry(Map.Entry<SumTask, Pair<String, String>> eldest)
            {
                // Evicts only after the map grows past the limit, so it holds at most
                // maxTaskObjectNamesCacheSize entries. A change to the property takes effect on
                // the next insert without rebuilding the map.
                final boolean result = size() > SumProperties.maxTaskObjectNamesCacheSize.get();
                if (result && isTrace())
                {
                    trace("TaskObjectNames cache is full. Removing eldest entry (task id="
                            + (eldest.getKey() == null ? "<null>" : eldest.getKey().getId()) + ")");
                }
                return result;
            }
        };
    }

    @Override
    protected ReadWriteLock createReadWriteLock()
    {
        // Both read and write return the same exclusive ReentrantLock. A read must be exclusive
        // here because get on an access-ordered LinkedHashMap reorders entries and so changes the
        // map.
        return new ReadWriteLock()
        {
            private final Lock lock = new ReentrantLock();

            @Override
            public Lock readLock()
            {
                return lock;
            }

            @Override
            public Lock writeLock()
            {
                return lock;
            }
        };
    }

    /**
     * Gets object name of {@code task} from cache calculating it if needed.
     *
     * @param partitionId id of a partition to which this task belongs
     * @param task task to get object name from
     * @param showId whether to show objects ids
     * @return string with objects names (object names are taken in double quotes and comma separated) or null
     */
    public String getTaskObjectName(Long partitionId, SumTask task, boolean showId)
    {
        // A null partition is rejected here, but a null task is not. getValue would only log and
        // return null for a null partition.
        if (partitionId == null)
        {
            throw new NullPointerException("partitionId is null");
        }
        if (task == null)
        {
            return null;
        }

        // The partition id goes in as the extra argument to getValue; it is not part of the key.
        // The same task asked for under a different partition gets whatever was cached first.
        Pair<String, String> pair = lookup(task, partitionId);
        if (pair == null)
        {
            // Null means an unsupported task type, a missing partition database or an SQL failure.
            return null;
        }

        // Second holds the "name"/id form, first holds the plain quoted names.
        return showId ? pair.second : pair.first;
    }

    /**
     * Gets object name caption of {@code task} from cache calculating it if needed. Caption in contrast
     * to name is a string representing some predefined SUM GUI captions. For example "List(%list1%)" instead of
     * "list1" as in case of object name.
     *
     * @param partitionId id of a partition to which this task belongs
     * @param task        task to get object name from
     * @param showId        whether to show objects ids
     * @param shortTypeText whether to make task type text short
     * @return object name caption or null
     */
    public String getTaskObjectCaption(Long partitionId, SumTask task, boolean showId, boolean shortTypeText)
    {
        String objectName = getTaskObjectName(partitionId, task, showId);
        if (objectName == null)
        {
            return null;
        }

        String format;
        // The type set here must match getValue. Any type without a pair there already returned
        // null above, and any type not listed here returns null even when a name exists.
        switch (task.getType())
        {
            case CALL_LIST:
                format = shortTypeText ? "List(%1$s)" : "Call List %1$s";
                break;
            case DISPOSITIONS:
                format = shortTypeText ? "Disp(%1$s)" : "Dispositions for campaign %1$s";
                break;
            case CRM:
            case DNC:
                // CRM and DNC names are the fixed strings "CRM" and "DNC", so they are shown as
                // they are.
                format = "%1$s";
                break;
            default:
                return null;
        }

        return format(format, objectName);
    }

    /**
     * Get object names of {@link SumSchedule#getTask()} of {@code schedule}.
     *
     * @param schedule   schedule to get names from
     * @param showIds  whether to show object ids
     * @param shortTypeText whether to make task type text short
     * @return names of objects or null
     */
    public String getTasksObjectsCaptions(SumSchedule schedule, boolean showIds, boolean shortTypeText)
    {
        if (schedule == null)
        {
            return null;
        }

        return getTaskObjectCaption(schedule.getPartitionId(), schedule.getTask(), showIds, shortTypeText);
    }

    /**
     * Get task objects from {@link ScheduleInfo#task}.
     *
     * @param scheduleInfo schedule to get names from
     * @param showIds whether to show object ids
     * @param shortTypeText whether to make task type text short
     * @return object caption or null
     */
    public String getTasksObjectsCaptions(ScheduleInfo scheduleInfo, boolean showIds, boolean shortTypeText)
    {
        if (scheduleInfo == null)
        {
            return null;
        }

        return getTaskObjectCaption(scheduleInfo.partitionId, scheduleInfo.task, showIds, shortTypeText);
    }

    @Override
    protected Pair<String, String> getValue(SumTask task, Object partitionId)
    {
        if (partitionId == null)
        {
            error("TaskObjectNamesCache.getValue() partitionId is NULL");
            return null;
        }
        String query;
        if (task == null)
        {
            return null;
        }
        switch (task.getType())
        {
            case CALL_LIST:
                // Call list id is put straight into the IN clause. It must format as a number or a
                // comma list of numbers for the query to parse.
                query = format("SELECT id, name FROM pd_list WHERE id IN (%1$s)", task.getCallListId());
                break;
            case CRM:
                return new Pair<String, String>("CRM", "CRM");
            case DISPOSITIONS:
                Set<Long> ids = task.getCampaignsIds();
                // An empty campaign set returns "<NONE>" rather than running "IN ()", which is
                // invalid SQL.
                if (ids.isEmpty())
                {
                    return new Pair<String, String>("<NONE>", "<NONE>");
                }
                query = format("SELECT id, name FROM pd_campaign WHERE id IN (%1$s)", commaString(ids));
                break;
            case DNC:
                return new Pair<String, String>("DNC", "DNC");
            default:
                return null;
        }

        DBInfo dbInfo;
        try
        {
            // The cast relies on callers always passing a Long. Anything else gives a
            // ClassCastException, which is caught and logged here and returns null.
            dbInfo = DBInfo.getByPartitionId((Long) partitionId);
        } catch (Exception e)
        {
            error("TaskObjectNamesCache.getValue() Exception when getting DBInfo by partitionId %1$s: %2$s", partitionId, e.getMessage());
            return null;
        }

        Connection conn = null;
        ResultSet rs = null;
        try
        {
            conn = getCustomerDBConnection(dbInfo);
            rs = executeSelectSQL(conn, query, "TaskObjectNamesCache.getValue");
            FieldAppender faName = new FieldAppender(", ", "", "", "");
            FieldAppender faIdName = new FieldAppender(", ", "", "", "");
            // No matching rows gives a pair of two empty strings, not null, so a missing list is
            // cached as an empty name. With rows "a"/1 and "b"/2 the pair is ("\"a\", \"b\"",
            // "\"a\"/1, \"b\"/2").
            while (rs.next())
            {
                String id = rs.getString("id");
                String name = rs.getString("name");
                faName.appendValue("\"" + name + "\"");
                faIdName.appendValue("\"" + name + "\"/" + id);
            }

            return new Pair<String, String>(faName.toString(), faIdName.toString());
        } catch (SQLException e)
        {
            error("TaskObjectNamesCache.getValue() SQL exception: %1$s\nQuery: %2$s", e.getMessage(), query);
            return null;
        }
        finally {
            // Closed in reverse order of opening. Both run even if the query failed before rs was
            // assigned.
            closeRS(rs);
            SqlUtil.close(conn);
        }
    }
}
