package com.syratec.telecom.ac;

/**
 * A connection of two channels over the TDM bus.
 */
public class Bridge {

    /** Milliseconds a bridge waits before it connects (diagnostics). */
    public static volatile long delay;
}
