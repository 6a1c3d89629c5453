/*
 * Abstract serializable base for statistics rows, holding id, window type, hour offset, reset
 * time, total call count and partition id. getFlags and the static getters pack window type and
 * hour offset into one long and unpack them. getTableName builds the per-partition table name that
 * CampaignStatsUtil queries, and the static compute helpers merge counter maps and averages from
 * two values. equals and hashCode use only the six fields declared here.
 */
package com.syratec.inf.interfaces;

import com.syratec.util.IntIntMap;
import com.syratec.util.LongIntMap;

import java.io.Serializable;

public abstract class StatsValue implements Serializable {

    private Long id;
    private int windowType;
    private int hourOffset;
    private long resetTime;
    private int totalCalls;
    private Long partitionId;

    public StatsValue() {
    }

    public StatsValue(
            final Long id,
            final int windowType,
            final int hourOffset,
            final long resetTime,
            final int totalCalls,
            final Long partitionId
    ) {
        this.id = id;
        this.windowType = windowType;
        this.hourOffset = hourOffset;
        this.resetTime = resetTime;
        this.totalCalls = totalCalls;
        this.partitionId = partitionId;
    }

    /**
     * Copies the six fields one by one; id and partitionId refer to the same immutable Long
     * objects as in other.
     */
    public StatsValue(StatsValue other) {
        this.id = other.id;
        this.windowType = other.windowType;
        this.hourOffset = other.hourOffset;
        this.resetTime = other.resetTime;
        this.totalCalls = other.totalCalls;
        this.partitionId = other.partitionId;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * Window type fills the low byte and hour offset the next byte. Example: window type 3 and
     * offset 5 give 3 | 1280 = 1283. The shift runs in int before widening, and the static getters
     * round-trip only values from 0 to 255.
     */
    public long getFlags() {
        return windowType | (hourOffset << 8);
    }

    public int getWindowType() {
        return windowType;
    }

    public static int getWindowType(final long flag) {
        return (int) (flag & 0xFF);
    }

    public void setWindowType(final int windowType) {
        this.windowType = windowType;
    }

    public int getHourOffset() {
        return hourOffset;
    }

    /**
     * Example: 1283 shifted right by 8 is 5, and masking keeps 5.
     */
    public static int getHourOffset(final long flag) {
        return (int) ((flag >> 8) & 0xFF);
    }

    public void setHourOffset(final int hourOffset) {
        this.hourOffset = hourOffset;
    }

    public long getResetTime() {
        return resetTime;
    }

    public void setResetTime(final long resetTime) {
        this.resetTime = resetTime;
    }

    public int getTotalCalls() {
        return totalCalls;
    }

    public void setTotalCalls(final int totalCalls) {
        this.totalCalls = totalCalls;
    }

    /**
     * Null or negative ids count as unsaved; zero does not, although
     * CampaignStatsUtil.deleteValues skips zero ids.
     */
    public boolean isNew() {
        return getId() == null || getId() < 0;
    }

    public Long getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(final Long partitionId) {
        this.partitionId = partitionId;
    }

    /**
     * Example: partition 12 and statsName agent give partition_12_agent_stats.
     */
    public static String getTableName(final long partitionId, final String statsName) {
        return "partition_" + partitionId + "_" + statsName + "_stats";
    }

    // --- Helper utilities -----------------------------------------------------------------------

    //todo remove code duplication

    public static IntIntMap computeCounterMapSumInt(
            final IntIntMap counters1, final IntIntMap counters2
    ) {
        // Adds counters2 into counters1 in place and returns counters1, so the first argument is
        // changed. Only when counters1 is null is a new map built from counters2, and two nulls
        // give null.
        if (counters1 == null) {
            if (counters2 == null) {
                return null;
            } else {
                return new IntIntMap(counters2);
            }
        } else {
            if (counters2 == null) {
                return counters1;
            } else {
                counters1.addValues(counters2);
                return counters1;
            }
        }
    }

    public static LongIntMap computeCounterMapSumLong(
            final LongIntMap counters1, final LongIntMap counters2
    ) {
        // Same rules as computeCounterMapSumInt, applied to LongIntMap.
        if (counters1 == null) {
            if (counters2 == null) {
                return null;
            } else {
                return new LongIntMap(counters2);
            }
        } else {
            if (counters2 == null) {
                return counters1;
            } else {
                counters1.addValues(counters2);
                return counters1;
            }
        }
    }

    /**
     * Weighted mean of two averages. Example: 2.0 over 3 calls and 6.0 over 1 call gives (6 + 6) /
     * 4 = 3.0; a combined count of zero or less returns 0.
     */
    public static double computeFairAvgSum(
            final double value1, final long count1,
            final double value2, final long count2
    ) {
        return (count1 + count2 <= 0)
                ? 0  // avoid NaN
                : ((value1 * count1 + value2 * count2) / (count1 + count2));
    }

    // --- hashCode, equals -----------------------------------------------------------------------

    @Override
    public int hashCode() {
        // Folds in the same six fields that equals compares, so equal values hash alike; resetTime
        // is folded from its two 32-bit halves.
        final int prime = 31;
        int result = 1;
        result = prime * result + hourOffset;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((partitionId == null) ? 0 : partitionId.hashCode());
        result = prime * result + (int) (resetTime ^ (resetTime >>> 32));
        result = prime * result + totalCalls;
        result = prime * result + windowType;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass rather than using instanceof means values of two different subclasses
        // are never equal, even when their base fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StatsValue other = (StatsValue) obj;
        if (hourOffset != other.hourOffset) {
            return false;
        }
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        if (partitionId == null) {
            if (other.partitionId != null) {
                return false;
            }
        } else if (!partitionId.equals(other.partitionId)) {
            return false;
        }
        if (resetTime != other.resetTime) {
            return false;
        }
        if (totalCalls != other.totalCalls) {
            return false;
        }
        if (windowType != other.windowType) {
            return false;
        }
        return true;
    }
}
