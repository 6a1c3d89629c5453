package com.syratec.inf.stats;

import com.syratec.inf.interfaces.StatsWindow;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The statistics windows of one agent, skill or campaign.
 * <p>
 * Windows: the lifetime window (type 0, never ends by itself), and for each of the 24 hour
 * offsets (time zones, hours to add to UTC) a day (type 3, from local midnight), a week (type 1,
 * from Sunday) and a month (type 2, from the 1st) window; when a window ends it starts again
 * empty. The rolling hour (type 4) is the sum of twelve five-minute buckets, the current one and
 * the eleven before it.
 * <p>
 * Each window tells whether it changed since it was saved and since it was sent; this object
 * sums that up in {@link #isSaved()} and {@link #isSent()}.
 */
public abstract class CommonStats {

    /**
     * Changes every window, e.g. clears a counter.
     */
    public interface StatsModifier {
        void apply(BaseStatsValueHolder stats);
    }

    static final int WND_LIFETIME = 0;
    static final int WND_WEEK = 1;
    static final int WND_MONTH = 2;
    static final int WND_DAY = 3;
    static final int WND_ROLLING_HOUR = 4;
    /** Subscription to the week, month and day windows of one or any offset. */
    static final int WND_TIMEZONED = 5;
    static final int ANY_OFFSET = 255;

    static final long MINUTE_MS = 60L * 1000;
    static final long HOUR_MS = 60 * MINUTE_MS;
    static final long DAY_MS = 24 * HOUR_MS;
    static final long BUCKET_MS = 5 * MINUTE_MS;
    static final int ROLLING_BUCKETS = 12;

    /** All windows saved since their last change. */
    protected boolean saved = true;
    /** All subscribed windows sent since their last change. */
    protected boolean sent = false;

    /** The windows by their flags (window type and hour offset). */
    private final Map<Long, BaseStatsValueHolder> windows = new LinkedHashMap<>();
    /** The five-minute parts of the rolling hour, oldest first; they are not saved. */
    private final LinkedList<BaseStatsValueHolder> buckets = new LinkedList<>();

    /**
     * An empty window.
     *
     * @param type window type and hour offset as in {@link com.syratec.inf.interfaces.StatsValue#getFlags()}
     */
    protected abstract BaseStatsValueHolder createEmptyStatsValue(int type, long resetTime);

    /** Deletes the saved windows; the statistics are not saved any more afterwards. */
    abstract void removeFromDB();

    static long flags(int windowType, int hourOffset) {
        // The window type is in the low 8 bits and the hour offset above them. Example: flags(3,
        // 5) = 3 | 1280 = 1283. ANY_OFFSET gives 65280, which still fits the int cast.
        return windowType | ((long) hourOffset << 8);
    }

    /** Hours to add to UTC for an hour offset: 0..11 east, 12..23 as 12..1 hours west. */
    static int signedOffset(int hourOffset) {
        // Example: offset 11 is +11 hours, 12 is -12 and 13 is -11.
        return hourOffset >= 12 ? hourOffset - 24 : hourOffset;
    }

    /** Start of the window of the given type and offset that contains the time. */
    static long windowStart(int windowType, int hourOffset, long time) {
        long off = signedOffset(hourOffset) * HOUR_MS;
        switch (windowType) {
            case WND_DAY:
                // Example: for offset 2 (UTC+2), 23:00 UTC is 01:00 local on the next day.
                // floorDiv gives that local day, and the start is 22:00 UTC of the first day.
                return Math.floorDiv(time + off, DAY_MS) * DAY_MS - off;
            case WND_WEEK: {
                long day = Math.floorDiv(time + off, DAY_MS);
                // 1970-01-01 was a Thursday; weeks start on Sunday
                long dayOfWeek = Math.floorMod(day + 4, 7);
                return (day - dayOfWeek) * DAY_MS - off;
            }
            case WND_MONTH: {
                // Months vary in length, so the start is taken from the calendar date at the fixed
                // offset rather than computed.
                ZoneOffset zone = ZoneOffset.ofHours(signedOffset(hourOffset));
                LocalDate first = Instant.ofEpochMilli(time).atOffset(zone).toLocalDate().withDayOfMonth(1);
                return first.atStartOfDay().toInstant(zone).toEpochMilli();
            }
            case WND_ROLLING_HOUR:
                // Five-minute parts ignore the hour offset; the rolling hour exists only for
                // offset 0.
                return Math.floorDiv(time, BUCKET_MS) * BUCKET_MS;
            default:
                return time;
        }
    }

    /** End of the window that starts at the given time. */
    static long windowEnd(int windowType, int hourOffset, long start) {
        switch (windowType) {
            case WND_DAY:
                return start + DAY_MS;
            case WND_WEEK:
                return start + 7 * DAY_MS;
            case WND_MONTH: {
                ZoneOffset zone = ZoneOffset.ofHours(signedOffset(hourOffset));
                LocalDate first = Instant.ofEpochMilli(start).atOffset(zone).toLocalDate().withDayOfMonth(1);
                // The end is the 1st of the next month at local midnight, so every month window
                // ends exactly where the next one starts.
                return first.plusMonths(1).atStartOfDay().toInstant(zone).toEpochMilli();
            }
            case WND_ROLLING_HOUR:
                return start + BUCKET_MS;
            default:
                // The lifetime window and unknown types never end.
                return Long.MAX_VALUE;
        }
    }

    /**
     * Creates the empty windows. Subclasses call it once their fields are set.
     */
    protected void init() {
        long now = System.currentTimeMillis();
        // The time is taken once, so every window starts from the same instant.
        synchronized (this) {
            windows.clear();
            buckets.clear();
            addWindow(WND_LIFETIME, 0, now);
            addWindow(WND_ROLLING_HOUR, 0, now);
            // This makes 2 + 24 * 3 = 74 windows. The map keeps this insertion order for saving
            // and sending.
            for (int offset = 0; offset < 24; offset++) {
                addWindow(WND_DAY, offset, now);
                addWindow(WND_WEEK, offset, now);
                addWindow(WND_MONTH, offset, now);
            }
            buckets.add(newBucket(now));
        }
    }

    private void addWindow(int windowType, int hourOffset, long now) {
        // The rolling hour starts 11 parts before the current part, so it spans 12 parts (an
        // hour). Its next reset time is the maximum because the parts expire instead of the
        // window.
        long start = windowType == WND_ROLLING_HOUR ? windowStart(WND_ROLLING_HOUR, 0, now)
            - (ROLLING_BUCKETS - 1) * BUCKET_MS : windowStart(windowType, hourOffset, now);
        BaseStatsValueHolder holder = createEmptyStatsValue((int) flags(windowType, hourOffset), start);
        holder.setNextResetTime(windowType == WND_ROLLING_HOUR ? Long.MAX_VALUE
            : windowEnd(windowType, hourOffset, start));
        windows.put(flags(windowType, hourOffset), holder);
    }

    private BaseStatsValueHolder newBucket(long time) {
        long start = windowStart(WND_ROLLING_HOUR, 0, time);
        BaseStatsValueHolder bucket = createEmptyStatsValue((int) flags(WND_ROLLING_HOUR, 0), start);
        bucket.setNextResetTime(windowEnd(WND_ROLLING_HOUR, 0, start));
        return bucket;
    }

    /** The windows, without the parts of the rolling hour. */
    protected synchronized Collection<BaseStatsValueHolder> getWindows() {
        return new ArrayList<>(windows.values());
    }

    protected synchronized BaseStatsValueHolder getWindow(int windowType, int hourOffset) {
        return windows.get(flags(windowType, hourOffset));
    }

    /** The day window of the scope's hour offset (e.g. for "since midnight" values). */
    protected synchronized BaseStatsValueHolder getCurrentDayStats(StatsWindow scope) {
        checkExpiration(System.currentTimeMillis());
        BaseStatsValueHolder holder = windows.get(flags(scope.getWindowType(), scope.getHourOffset()));
        return holder != null ? holder : windows.get(flags(WND_DAY, scope.getHourOffset()));
    }

    /**
     * Rolls over the windows that ended before the time and the rolling hour.
     *
     * @return true if a window changed
     */
    protected boolean checkExpiration(long now) {
        // This method is not synchronized; callers must hold this object's lock because it changes
        // the windows and the parts.
        boolean changed = false;
        for (BaseStatsValueHolder holder : windows.values()) {
            int type = holder.getWindowType();
            if (type == WND_LIFETIME || type == WND_ROLLING_HOUR) {
                continue;
            }
            if (now >= holder.getNextResetTime()) {
                // The new start comes from the time, not from the old end. When several periods
                // passed, the window jumps straight to the current one.
                long start = windowStart(type, holder.getHourOffset(), now);
                holder.reset(start, true);
                holder.setNextResetTime(windowEnd(type, holder.getHourOffset(), start));
                changed = true;
            }
        }
        // Only one part is added, for the time's own five minutes, even after a longer gap.
        if (buckets.isEmpty() || now >= buckets.getLast().getNextResetTime()) {
            buckets.add(newBucket(now));
            changed = true;
        }
        // Example: at 10:07 the current part starts at 10:05, so the oldest kept part starts at
        // 09:10, which leaves 12 parts.
        long oldest = windowStart(WND_ROLLING_HOUR, 0, now) - (ROLLING_BUCKETS - 1) * BUCKET_MS;
        for (Iterator<BaseStatsValueHolder> i = buckets.iterator(); i.hasNext();) {
            if (i.next().getResetTime() < oldest) {
                i.remove();
                changed = true;
            }
        }
        if (changed) {
            // The rolling hour is rebuilt as the sum of the remaining parts, starting at the
            // oldest allowed start.
            recomputeRollingHour(oldest);
            sent = false;
            saved = false;
        }
        return changed;
    }

    private void recomputeRollingHour(long oldest) {
        BaseStatsValueHolder rolling = windows.get(flags(WND_ROLLING_HOUR, 0));
        if (rolling == null) {
            return;
        }
        rolling.reset(oldest, true);
        for (BaseStatsValueHolder bucket : buckets) {
            rolling.addStats(bucket);
        }
        rolling.setModified();
    }

    /**
     * Applies the event to every window; a timed event first rolls over the windows that ended.
     */
    public synchronized void update(StatsUpdateEvent event) {
        boolean changed = false;
        if (event instanceof TimedStatsUpdateEvent) {
            changed = checkExpiration(((TimedStatsUpdateEvent) event).getTimestamp());
        }
        for (BaseStatsValueHolder holder : windows.values()) {
            // The rolling hour is skipped because it is only ever rebuilt from the parts.
            if (holder.getWindowType() != WND_ROLLING_HOUR && event.apply(holder)) {
                changed = true;
            }
        }
        boolean bucketChanged = false;
        for (BaseStatsValueHolder bucket : buckets) {
            if (event.apply(bucket)) {
                bucketChanged = true;
            }
        }
        if (bucketChanged && !buckets.isEmpty()) {
            // The rebuilt window starts at the first remaining part. This can be later than an
            // hour ago, e.g. after init when there is one part.
            recomputeRollingHour(buckets.getFirst().getResetTime());
            changed = true;
        }
        if (changed) {
            sent = false;
            saved = false;
        }
    }

    /** Applies the modifier to every window. */
    public synchronized void modify(StatsModifier modifier) {
        for (BaseStatsValueHolder holder : windows.values()) {
            modifier.apply(holder);
        }
        for (BaseStatsValueHolder bucket : buckets) {
            modifier.apply(bucket);
        }
        sent = false;
        saved = false;
    }

    /**
     * Clears every window: the lifetime window starts at the time, the others keep their period.
     */
    public synchronized void reset(long timeStamp) {
        for (BaseStatsValueHolder holder : windows.values()) {
            int type = holder.getWindowType();
            // The lifetime window restarts at the time. The rolling hour keeps its start, and the
            // other windows start at their period containing the time.
            if (type == WND_LIFETIME) {
                holder.reset(timeStamp, true);
            } else if (type == WND_ROLLING_HOUR) {
                holder.reset(holder.getResetTime(), true);
            } else {
                holder.reset(windowStart(type, holder.getHourOffset(), timeStamp), true);
            }
            holder.setModified();
        }
        // The parts are replaced by one empty part for the time, so earlier parts do not come back
        // into the rolling hour.
        buckets.clear();
        buckets.add(newBucket(timeStamp));
        sent = false;
        saved = false;
    }

    /**
     * Takes a window read from the database. A window that has ended is started again (its row
     * is kept). A rolling hour row adds to the current part if it is recent.
     *
     * @return false if the window was already read (a duplicate row)
     */
    protected synchronized boolean loadedFromDB(BaseStatsValueHolder value) {
        int type = value.getWindowType();
        int offset = value.getHourOffset();
        long key = flags(type, offset);
        BaseStatsValueHolder existing = windows.get(key);
        // Only a window still marked new may be replaced. A second row for the same flags is
        // reported as a duplicate.
        if (existing != null && !existing.isNew()) {
            return false;
        }
        // Returning true means such a row is not reported as a duplicate.
        if (type > WND_ROLLING_HOUR || (type != WND_LIFETIME && type != WND_ROLLING_HOUR && offset >= 24)) {
            // not a window of this version: kept in the database, not used
            return true;
        }
        long now = System.currentTimeMillis();
        if (type == WND_ROLLING_HOUR) {
            if (existing == null) {
                return true;
            }
            // The rolling window in memory takes over the row's id instead of being replaced.
            existing.getValue().setId(value.getValue().getId());
            // A row whose reset time is within the last hour adds its whole value to the current
            // part. Older rows add nothing.
            if (value.getResetTime() >= now - HOUR_MS && !buckets.isEmpty()) {
                buckets.getLast().addStats(value);
                recomputeRollingHour(buckets.getFirst().getResetTime());
            }
        } else {
            if (type != WND_LIFETIME) {
                long start = windowStart(type, offset, now);
                // A window that ended restarts empty at its current period.
                if (value.getResetTime() < start) {
                    value.reset(start, true);
                }
                // The end is computed from the start that is kept, so an unexpired window ends at
                // its own period's end.
                value.setNextResetTime(windowEnd(type, offset, value.getResetTime()));
            } else {
                value.setNextResetTime(Long.MAX_VALUE);
            }
            // Loaded windows count as unsent, so subscribers get them on the next send.
            value.setUnsent();
            windows.put(key, value);
        }
        sent = false;
        return true;
    }

    static boolean isSubscribed(Set<StatsWindow> subscribers, BaseStatsValueHolder holder) {
        // Null subscribers means every window.
        if (subscribers == null) {
            return true;
        }
        int type = holder.getWindowType();
        int offset = holder.getHourOffset();
        for (StatsWindow sw : subscribers) {
            boolean typeMatches = sw.getWindowType() == type
                || (sw.getWindowType() == WND_TIMEZONED && (type == WND_DAY || type == WND_WEEK || type == WND_MONTH));
            // ANY_OFFSET matches every offset, but only for a matching type.
            if (typeMatches && (sw.getHourOffset() == offset || sw.getHourOffset() == ANY_OFFSET)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds copies of the subscribed windows that changed since they were sent; they then count as
     * sent.
     */
    public synchronized void getUnsentStats(Vector<BaseStatsValueHolder> items, Set<StatsWindow> subscribers) {
        for (BaseStatsValueHolder holder : windows.values()) {
            if (!holder.isSent() && isSubscribed(subscribers, holder)) {
                // A copy is sent, so later changes do not alter what was handed out.
                items.add(holder.cloneForSend());
                holder.setSent();
            }
        }
        // The whole object counts as sent even if some windows were left out as unsubscribed.
        sent = true;
    }

    /**
     * Like {@link #getUnsentStats(Vector, Set)}; with all, the subscribed windows are added whether
     * sent or not, and nothing counts as sent afterwards.
     */
    public synchronized void getUnsentStats(Vector<BaseStatsValueHolder> items, Set<StatsWindow> subscribers,
                                            boolean all) {
        if (!all) {
            getUnsentStats(items, subscribers);
            return;
        }
        // The windows roll over first, so ended periods are not sent. No window is marked sent
        // here.
        checkExpiration(System.currentTimeMillis());
        for (BaseStatsValueHolder holder : windows.values()) {
            if (isSubscribed(subscribers, holder)) {
                items.add(holder.cloneForSend());
            }
        }
    }

    /** The windows of the subscriptions are sent again. */
    public synchronized void forceResend(Set<StatsWindow> subscribers) {
        for (BaseStatsValueHolder holder : windows.values()) {
            // With null subscribers every window is sent again.
            if (isSubscribed(subscribers, holder)) {
                holder.setUnsent();
            }
        }
        sent = false;
    }

    /** Every window counts as changed, e.g. to collect all of them for deletion. */
    protected synchronized void setModifiedFlagForAll() {
        for (BaseStatsValueHolder holder : windows.values()) {
            holder.setModified();
        }
        saved = false;
    }

    /**
     * The windows that changed since saved: their values (when queries is null) or the statements
     * saving them (added to queries). All windows count as saved afterwards.
     */
    @SuppressWarnings("unchecked")
    protected synchronized <T> List<T> getUnsavedStatsValues(Collection<BaseStatsValueHolder.QueryData> queries) {
        // Each window adds either its values or its statements, depending on queries. The cast to
        // T is unchecked.
        List<T> list = new ArrayList<>();
        for (BaseStatsValueHolder holder : windows.values()) {
            holder.getUnsavedStatsValues(list, queries);
        }
        saved = true;
        return list;
    }

    /** Adds the statements saving the changed windows. */
    public synchronized void flush(Collection<BaseStatsValueHolder.QueryData> queries) {
        getUnsavedStatsValues(queries);
    }

    public boolean isSent() {
        return sent;
    }

    public boolean isSaved() {
        return saved;
    }
}
