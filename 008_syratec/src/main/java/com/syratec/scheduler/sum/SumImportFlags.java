/*
 * Each flag names one bit of a long mask: value() returns 1L shifted left by that bit (bit 0 gives
 * 1), and value(false) returns 0.
 */
package com.syratec.scheduler.sum;

public enum SumImportFlags {
    CLEAN_BEFORE_IMPORT( 0 );

    private final int bit;
    SumImportFlags( int bit )
    {
        assert(bit < 64);
        this.bit = bit;
    }
    public int bit() { return bit; }

    public long value( boolean flag )
    {
        return flag ? value() : 0;
    }
    public long value()
    {
        return 1L << bit;
    }
}
