/*
 * Records timing for named processing stages. TimeStats keeps one TimeStat per stage name in
 * first-seen order, plus per-name sums of extra times. Calling update in sequence times
 * consecutive stages: each call ends the previous stage and starts the named one. Reusing a name
 * restarts that stage and counts another attempt. toString lists each stage, then the extras, then
 * a TOTAL span.
 */
package com.syratec.scheduler.sum;

import com.syratec.util.FieldAppender;
import com.syratec.util.ThreadSafeSimpleDateFormat;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.syratec.scheduler.sum.SumUtils.error;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * This class provides a container for the task execution statistics.
 * All methods of this class are thread unsafe.
 */
class TimeStats
{

    /**
     * Shows only the time of day of the first attempt start; the durations are printed separately
     * in milliseconds.
     */
    private static final DateFormat DATETIME_FORMATTER = new ThreadSafeSimpleDateFormat("HH:mm:ss");

    static class TimeStat
    {
        private long firstAttemptStart;
        private long lastAttemptStart;
        private long lastAttemptEnd;
        private int numAttempts;
        private boolean ended;

        /**
         * Creation counts as the first attempt start. The end equals the start, so toString prints
         * only the time until end() moves it.
         */
        public TimeStat() {
            firstAttemptStart = System.currentTimeMillis();
            lastAttemptStart = firstAttemptStart;
            lastAttemptEnd = lastAttemptStart;
            numAttempts = 1;
            ended = false;
        }

        public void end() {
            lastAttemptEnd =  System.currentTimeMillis();
            ended = true;
        }

        /**
         * firstAttemptStart is left unchanged, so the overall span covers every attempt of the
         * stage.
         */
        public void restart() {
            lastAttemptStart = System.currentTimeMillis();
            lastAttemptEnd = lastAttemptStart;
            ++numAttempts;
            ended = false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append(DATETIME_FORMATTER.format(new Date(firstAttemptStart)));

            // For example, a first start at 10:00:00.000 ended 1500 ms later gives "10:00:00
            // (1500)". A restart at +2000 ended at +2500 gives "10:00:00 (500/2500#2)", meaning
            // the last attempt, the whole span and the attempt count.
            if (firstAttemptStart != lastAttemptEnd) {
                sb.append(" (");

                if (ended && firstAttemptStart != lastAttemptStart) {
                    sb.append(lastAttemptEnd - lastAttemptStart);
                    sb.append("/");
                }

                sb.append(lastAttemptEnd - firstAttemptStart);

                if (ended && numAttempts > 1) {
                    sb.append("#");
                    sb.append(numAttempts);
                }

                sb.append(")");
            }

            return sb.toString();
        }

        public long getFirstAttemptStart() {
            return firstAttemptStart;
        }

        public long getLastAttemptStart() {
            return lastAttemptStart;
        }

        public long getLastAttemptEnd() {
            return lastAttemptEnd;
        }

        public int getNumAttempts() {
            return numAttempts;
        }

        public boolean isEnded() {
            return ended;
        }

    }


    final Map<String, TimeStat> map = new LinkedHashMap<>();
    final Map<String, Long> extraMap = new LinkedHashMap<>();
    String lastTaskName = null;

    public TimeStats()
    {
    }

    /**
     * putAll copies references, so both instances share the same TimeStat objects, and end or
     * restart on either shows in both.
     */
    public TimeStats(TimeStats that)
    {
        this.map.putAll(that.map);
        this.extraMap.putAll(that.extraMap);
        this.lastTaskName = that.lastTaskName;
    }

    /**
     * For example, update("a") then update("b") ends "a" and starts "b". The latest stage stays
     * open until another update or an explicit taskEnd.
     */
    public void update(String taskName) {

        if (lastTaskName != null) {
            taskEnd(lastTaskName);
        }

        taskStart(taskName);

        lastTaskName = taskName;
    }

    /**
     * When a name is seen again, its existing stat is restarted rather than replaced, which keeps
     * its first start time.
     */
    public void taskStart(String taskName) {
        TimeStat stat = map.get(taskName);
        if (stat != null) {
            stat.restart();
        } else {
            map.put(taskName, new TimeStat());
        }
    }

    public void taskEnd(String taskName) {
        TimeStat stat = map.get(taskName);
        if (stat != null) {
            stat.end();
        } else {
            error("TimeStats.taskEnd(): no data for ended task \"" + taskName + "\"");
        }
    }

    /**
     * Times with the same name are summed; the first call for a name adds to zero.
     */
    public void extra(String extraName, long extraTime) {
        Long value = extraMap.get(extraName);
        extraMap.put(extraName, (value == null ? 0 : value) + extraTime);
    }

    @Override
    public String toString() {
        FieldAppender fa = new FieldAppender();
        long totalStart = Long.MAX_VALUE;
        long totalEnd = Long.MIN_VALUE;

        for (Map.Entry<String, TimeStat> item : map.entrySet())
        {
            fa.append(item.getKey(), item.getValue());
            totalStart = min(totalStart, item.getValue().firstAttemptStart);
            totalEnd = max(totalEnd, item.getValue().lastAttemptEnd);
        }

        for (Map.Entry<String, Long> item : extraMap.entrySet())
        {
            fa.append(item.getKey(), item.getValue());
        }

        // TOTAL runs from the earliest first start to the latest last end across stages; extra
        // times are not added to it.
        fa.append("TOTAL", totalEnd - totalStart);

        return fa.toString();
    }

}
