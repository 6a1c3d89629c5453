/*
 * Holds the two frequencies and duration of a tone as public final fields, with a toString for log
 * output.
 */
package com.syratec.cc.cm;

/**
 * DTMF parameters definition
 */
public final class DTMFParams
{
    public final int freq1;

    public final int freq2;

    public final int duration;
    
    public DTMFParams(int freq1, int freq2, int duration)
    {
        this.freq1 = freq1;
        this.freq2 = freq2;
        this.duration = duration;
    }
    
    public String toString()
    {
        return "freq1="+freq1+", freq2="+freq2+", duration="+duration;
    }
}
