/*
 * Holds the common fields of a stats record: id, window type, hour offset, reset time, call count
 * and partition id, with two ways to build an instance from values or from another record and
 * field-by-field equality. Static helpers pack and unpack window type and hour offset in one long
 * flag, round values to whole thousands, form partition table names, merge counter maps, and
 * combine averages weighted by their counts.
 */
package com.syratec.inf.interfaces;

import com.syratec.util.IntIntMap;
import com.syratec.util.LongIntMap;

import java.io.Serializable;

/**
 * Base transport class for stats values.
 */
public abstract class StatsValue implements Serializable {

    /**
     * A null or negative id marks a record treated as new by isNew.
     */
    private Long   id;
    private int    windowType;
    private int    hourOffset;
    private long   resetTime;
    private int    totalCalls;
    private Long   partitionId;

    public StatsValue() {
    }

    public StatsValue( Long id, int windowType, int hourOffset, long resetTime, int totalCalls, Long partitionId ) {
        this.id = id;
        this.windowType = windowType;
        this.hourOffset = hourOffset;
        this.resetTime = resetTime;
        this.totalCalls = totalCalls;
        this.partitionId = partitionId;
    }

    /**
     * Copies all six fields from other, which must not be null.
     */
    public StatsValue( StatsValue other ) {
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

    public void setId( Long id ) {
        this.id = id;
    }

    public long getFlags() {
        // Shift binds tighter than |, so hourOffset lands in bits 8 and up and windowType in the
        // low byte. Example: windowType 3 and hourOffset 5 give 3 | 1280 = 1283. The static
        // getters recover both only when each lies in 0..255; a larger windowType would spill into
        // the hour bits.
        return windowType | hourOffset << 8;
    }

    public int getWindowType() {
        return windowType;
    }

    public static int getWindowType( long flag ) {
        // Keeps the low eight bits: 1283 & 0xff = 3.
        return (int)(flag & (long)0xff);
    }
    public void setWindowType( int windowType ) {
        this.windowType = windowType;
    }

    public int getHourOffset() {
        return hourOffset;
    }

    public static int getHourOffset( long flag ) {
        // Shifts past the window byte and keeps the next eight bits: (1283 >> 8) & 0xff = 5.
        return (int)((flag >> 8) & (long)0xff);
    }

    public static long getRoundedValue(long value)
    {
        // Rounds to the nearest thousand with halves going up for non-negative values: 1499 gives
        // 1000, 1500 gives 2000, 499 gives 0.
        return ( value == 0 ? 0 : ((value + 500 ) / 1000) * 1000 );
    }

    public void setHourOffset( int hourOffset ) {
        this.hourOffset = hourOffset;
    }

    public long getResetTime() {
        return resetTime;
    }

    public void setResetTime( long resetTime ) {
        this.resetTime = resetTime;
    }

    public int getTotalCalls() {
        return totalCalls;
    }

    public void setTotalCalls( int totalCalls ) {
        this.totalCalls = totalCalls;
    }

    public boolean isNew() {
        return getId() == null || getId() < 0;
    }

    public Long getPartitionId() {
        return partitionId;
    }

    public void setPartitionId( Long partitionId ) {
        this.partitionId = partitionId;
    }

    public static String getTableName(long partitionId, String tableName) {
        // Example: partitionId 7 and tableName agent give partition_7_agent_stats.
        return "partition_"+partitionId+"_"+tableName+"_stats";
    }

    /**
     * Sums two int counter maps, adding the second into the first when both are present.
     */
    public static IntIntMap computeCounterMapSumInt( IntIntMap counters1, IntIntMap counters2 ) {
        // With both null the result is null; with only counters1 null a new map built from
        // counters2 is returned; with both present counters1 is changed in place. Callers must use
        // the returned map, since a null first argument yields a different object.
        if ( counters1 == null ) {
            if ( counters2 == null )
                return null;
            return new IntIntMap( counters2 );
        } else if ( counters2 == null )
            return counters1;
        else {
            counters1.addValues( counters2 );
            return counters1;
        }
    }

    /**
     * Sums two long counter maps, adding the second into the first when both are present.
     */
    public static LongIntMap computeCounterMapSumLong( LongIntMap counters1, LongIntMap counters2 ) {
        if ( counters1 == null ) {
            if ( counters2 == null )
                return null;
            // Same rules as the int version: a new map only when counters1 is null, otherwise
            // counters1 itself, summed in place when counters2 exists.
            return new LongIntMap( counters2 );
        } else if( counters2 == null ) {
            return counters1;
        } else {
            counters1.addValues( counters2 );
            return counters1;
        }
    }

    public static double computeFairAvgSum( double avg1, long fact1, double avg2, long fact2 ) {
      // Weighted mean of two averages by their counts: avg1 2.0 over 3 and avg2 4.0 over 1 give (6
      // + 4) / 4 = 2.5. When the counts sum to zero or less it returns 0 rather than dividing,
      // which at zero would give NaN.
      return ( fact1 + fact2 > 0) ? (( avg1* (double) fact1 ) + ( avg2 * (double) fact2  ) ) / (double)( fact1 + fact2 ) : 0;
    }

    @Override
    public int hashCode() {
        // Mixes the same six fields that equals compares, so equal objects hash alike; fields
        // added by subclasses are not included.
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
    public boolean equals( Object obj ) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        // Requires the exact same class, so instances of two different subclasses are never equal
        // even with identical base fields.
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        final StatsValue other = (StatsValue) obj;
        if ( hourOffset != other.hourOffset ) {
            return false;
        }
        if ( id == null ) {
            if ( other.id != null ) {
                return false;
            }
        } else if (!id.equals(other.id) ) {
            return false;
        }
        if ( partitionId == null ) {
            if ( other.partitionId != null ) {
                return false;
            }
        } else if ( !partitionId.equals(other.partitionId) ) {
            return false;
        }
        if ( resetTime != other.resetTime ) {
            return false;
        }
        if ( totalCalls != other.totalCalls ) {
            return false;
        }
        if ( windowType != other.windowType ) {
            return false;
        }
        return true;
    }
}
