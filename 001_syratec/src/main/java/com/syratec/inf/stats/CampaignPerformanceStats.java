/*
 * Keeps per-day counters of a campaign's finished calls for a rolling 30 days and reports their
 * sum as one value. Call events arrive through update, which first drops days that left the range
 * and deletes their rows at once; counting marks the day and the whole object unsaved and unsent.
 * flush turns each unsaved day into an INSERT (new id) or UPDATE statement that the caller runs.
 * Construction with load reads the partition's rows, keeps one row per day and deletes the rest.
 * After removeFromDB, flush adds no statements.
 */
package com.syratec.inf.stats;

import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.inf.interfaces.CampaignPerformanceStatsUtil;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.interfaces.IdHolder;
import com.syratec.inf.interfaces.StatsWindow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.jboss.logging.Logger;

/**
 * Performance of an outbound campaign over the last 30 days: calls, calls connected to an agent and
 * abandoned calls. Each day (counted in Pacific Standard Time) has its own row (window type 3, the
 * hour offset is the day number modulo 30); the rolling value is their sum.
 */
class CampaignPerformanceStats {
    private static final Logger log = Logger.getLogger(CampaignPerformanceStats.class);

    /**
     * A day is kept while its number is above today's minus 30, so at most 30 days are held.
     */
    static final int DAYS = 30;
    static final int DAY_WINDOW = 3;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Long campaignId;
    private final Long partitionId;
    private final ConnectionSupplier connSupplier;
    private final IdGen idFactory;
    /**
     * Created by nextId on the first insert and reused afterwards.
     */
    private IdHolder idHolder;

    /** The days by day number. */
    private final Map<Long, Day> days = new TreeMap<>();
    /**
     * saved starts true because nothing is counted yet; sent starts false so the first
     * getUnsentStateValues reports the sum.
     */
    private boolean saved = true;
    private boolean sent = false;
    private boolean removedFlag = false;

    /** Counters of one day. */
    private static final class Day {
        /**
         * Null until the day's row is inserted or loaded; flush uses it to choose INSERT or
         * UPDATE.
         */
        Long id;
        final long dayNumber;
        int totalCalls;
        int connected;
        int abandoned;
        boolean saved = true;

        Day(long dayNumber) {
            this.dayNumber = dayNumber;
        }
    }

    CampaignPerformanceStats(Long campaignId, CustomerInfo customerInfo, ConnectionSupplier connSupplier, boolean load) {
        this.campaignId = campaignId;
        this.partitionId = customerInfo.getPartitionId();
        this.connSupplier = connSupplier;
        this.idFactory = customerInfo.getIdFactory();
        if (load) {
            loadFromDB();
        }
    }

    public Long getCampaignId() {
        return campaignId;
    }

    /**
     * The time is shifted by PST_OFFSET before dividing, so days start at that zone's midnight;
     * floorDiv keeps times before the epoch in the lower day instead of rounding toward zero.
     */
    static long dayNumber(long time) {
        return Math.floorDiv(time + CampaignPerformanceStatsUtil.PST_OFFSET, DAY_MS);
    }

    /**
     * Inverse of dayNumber: dayStart(dayNumber(t)) <= t < dayStart(dayNumber(t) + 1).
     */
    static long dayStart(long dayNumber) {
        return dayNumber * DAY_MS - CampaignPerformanceStatsUtil.PST_OFFSET;
    }

    private void loadFromDB() {
        List<CampaignPerformanceStatsValue> duplicates = new ArrayList<>();
        for (CampaignPerformanceStatsValue v : CampaignPerformanceStatsUtil.getByPartitionId(partitionId, connSupplier)) {
            // A second row for a day already holding an id makes loadedFromDB return false, so
            // that row is collected and deleted below.
            if (v.getCampaignId() == campaignId && !loadedFromDB(v)) {
                duplicates.add(v);
            }
        }
        if (!duplicates.isEmpty()) {
            log.warn("removing " + duplicates.size() + " duplicate campaign performance records");
            CampaignPerformanceStatsUtil.deleteValues(duplicates, connSupplier);
        }
    }

    /**
     * Takes a row read from the database.
     *
     * @return false if the day was already read (a duplicate row)
     */
    public synchronized boolean loadedFromDB(CampaignPerformanceStatsValue v) {
        // The day comes from the row's reset time; the stored hour offset is not read.
        long dayNumber = dayNumber(v.getResetTime());
        Day day = days.get(dayNumber);
        // A day created by update before its row was read has no id and is replaced by the row's
        // counters.
        if (day != null && day.id != null) {
            return false;
        }
        day = new Day(dayNumber);
        day.id = v.getId();
        day.totalCalls = v.getTotalCalls();
        day.connected = v.getCallsConnected();
        day.abandoned = v.getCallsAbandoned();
        days.put(dayNumber, day);
        // saved is left as is because the loaded values match the database.
        sent = false;
        return true;
    }

    /** Counts finished calls of the campaign; drops days older than the 30 days. */
    public synchronized void update(StatsUpdateEvent event) {
        // Any timed event, call or not, expires old days first.
        if (event instanceof TimedStatsUpdateEvent) {
            expire(((TimedStatsUpdateEvent) event).getTimestamp());
        }
        if (!(event instanceof CallStatsUpdateEvent)) {
            return;
        }
        CallProps call = ((CallStatsUpdateEvent) event).getCallProps();
        // Preview calls that were skipped, or not answered by an agent, are not counted.
        if (call.skippedInPreview || (call.isPreviewCall && !call.answeredByAgent)) {
            return;
        }
        // Counted by creation time (or now if unset), not by the event's end-time timestamp.
        long time = call.createTime > 0 ? call.createTime : System.currentTimeMillis();
        long dayNumber = dayNumber(time);
        // Example: today is day 100, so calls of day 70 or earlier are ignored and days 71..100
        // remain, matching expire's oldest of 71.
        if (dayNumber <= dayNumber(System.currentTimeMillis()) - DAYS) {
            return;
        }
        Day day = days.computeIfAbsent(dayNumber, Day::new);
        day.totalCalls++;
        // Connected needs both an agent answer and a positive session duration.
        if (call.answeredByAgent && call.sessionDuration > 0) {
            day.connected++;
        }
        if (call.abandoned) {
            day.abandoned++;
        }
        day.saved = false;
        saved = false;
        sent = false;
    }

    private void expire(long now) {
        // Expired days are collected first and removed after the loop, since removing from the map
        // while iterating its values would throw.
        long oldest = dayNumber(now) - DAYS + 1;
        List<Day> expired = new ArrayList<>();
        for (Day day : days.values()) {
            if (day.dayNumber < oldest) {
                expired.add(day);
            }
        }
        if (!expired.isEmpty()) {
            for (Day day : expired) {
                days.remove(day.dayNumber);
            }
            deleteRows(expired);
            sent = false;
        }
    }

    /** The sum over the last 30 days. */
    public synchronized CampaignPerformanceStatsValue getFullCampaignPerformanceStatsValue() {
        // Expiring first keeps days out of range out of the sum even when no event arrived lately.
        expire(System.currentTimeMillis());
        int total = 0;
        int connected = 0;
        int abandoned = 0;
        // Start of the oldest day in range by the current clock.
        long start = dayStart(dayNumber(System.currentTimeMillis()) - DAYS + 1);
        for (Day day : days.values()) {
            total += day.totalCalls;
            connected += day.connected;
            abandoned += day.abandoned;
        }
        return new CampaignPerformanceStatsValue(null, 0, 0, start, total, partitionId, abandoned, connected,
            campaignId);
    }

    /** Adds the rolling value if it changed since it was last sent. */
    public synchronized void getUnsentStateValues(Vector<CampaignPerformanceStatsValue> values) {
        // sent is cleared by any change, so the sum is added at most once per change.
        if (!sent) {
            values.add(getFullCampaignPerformanceStatsValue());
            sent = true;
        }
    }

    public synchronized void forceResend(Set<StatsWindow> windows) {
        sent = false;
    }

    public synchronized boolean isSaved() {
        return saved;
    }

    /** Clears the counters; the rows of the days are kept (emptied). */
    public synchronized void reset(long timeStamp) {
        // Days and their ids are kept, so flush writes UPDATEs with zeros.
        for (Day day : days.values()) {
            day.totalCalls = 0;
            day.connected = 0;
            day.abandoned = 0;
            day.saved = false;
        }
        saved = false;
        sent = false;
    }

    /**
     * Performance counters are not changed by modifiers.
     */
    public void modify(CommonStats.StatsModifier modifier) {
    }

    /** Adds the statements saving the changed days. */
    public synchronized void flush(Collection<BaseStatsValueHolder.QueryData> queries) {
        // saved is left unchanged here.
        if (removedFlag) {
            log.info("StatsManager Error: Trying to save removed performance statistics for campaign " + campaignId);
            return;
        }
        String table = CampaignPerformanceStatsUtil.getTableName(partitionId);
        for (Day day : days.values()) {
            if (day.saved) {
                continue;
            }
            // hour_offset is floorMod(dayNumber, 30), in 0..29 even for negative days; e.g. day
            // 19000 gives 10, and day 19030 reuses slot 10.
            if (day.id == null) {
                day.id = nextId(table);
                queries.add(new BaseStatsValueHolder.QueryData("INSERT INTO " + table
                    + " (id, window_type, hour_offset, reset_time, total_calls, calls_connected, calls_abandoned,"
                    + " pd_campaign_fk) VALUES(?,?,?,?,?,?,?,?)", new Object[] {day.id, DAY_WINDOW,
                    Math.floorMod(day.dayNumber, DAYS), dayStart(day.dayNumber), day.totalCalls, day.connected,
                    day.abandoned, campaignId}));
            } else {
                queries.add(new BaseStatsValueHolder.QueryData("UPDATE " + table
                    + " SET total_calls=?, calls_connected=?, calls_abandoned=? WHERE id=?",
                    new Object[] {day.totalCalls, day.connected, day.abandoned, day.id}));
            }
            // Marked saved once the statement is queued, before the caller runs it.
            day.saved = true;
        }
        saved = true;
    }

    private long nextId(String table) {
        if (idHolder == null) {
            idHolder = idFactory.createLongIdHolder(table, "CampaignPerformanceStats", 1L, 10);
        }
        return idHolder.getNextId();
    }

    private void deleteRows(Collection<Day> expired) {
        List<Long> ids = new ArrayList<>();
        for (Day day : expired) {
            if (day.id != null) {
                ids.add(day.id);
            }
        }
        // Days without an id never had a row, so there is nothing to delete.
        if (ids.isEmpty()) {
            return;
        }
        String sql = "DELETE FROM " + CampaignPerformanceStatsUtil.getTableName(partitionId) + " WHERE id = ?";
        // One prepared statement is run per id; an SQLException stops the remaining deletes and is
        // only logged, while the days are already gone from the map.
        try (Connection conn = connSupplier.get(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (Long id : ids) {
                stmt.setLong(1, id);
                stmt.executeUpdate();
            }
        } catch (SQLException e) {
            log.error("Cannot delete expired performance statistics of campaign " + campaignId, e);
        }
    }

    /**
     * The values are copied before clearing; afterwards the sum is zero and flush adds nothing.
     */
    synchronized void removeFromDB() {
        removedFlag = true;
        deleteRows(new ArrayList<>(days.values()));
        days.clear();
    }
}
