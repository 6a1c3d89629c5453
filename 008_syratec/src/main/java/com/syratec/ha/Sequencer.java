package com.syratec.ha;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates callback ids sent with requests and used by callback dispatchers to demultiplex callback replies.  
 *
 */
class Sequencer {
    static final String RCSID = "$Id$";

    /**
     * Returns the next sequential id.
     * 
     * This is thread safe and get with no locking.  
     */
    public static long next() {
        // Returns the current value then increments, so the first id after reset is zero.
        return m_lastInvocation.getAndIncrement();
    }
    
    /** 
     * Restarts the sequence from zero.
     */
    static void reset() {
        // Replaces the counter instead of setting it, so a thread holding the old reference is not
        // affected; ids may repeat after a reset.
        m_lastInvocation = new AtomicLong( 0 );
    }

    private static AtomicLong m_lastInvocation;   
    static {
        reset();    
    }
}
