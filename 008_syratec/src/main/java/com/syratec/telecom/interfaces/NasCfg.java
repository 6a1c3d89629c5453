package com.syratec.telecom.interfaces;

/**
 * A NAS as a telephony board mounts it, with the board's counts of buffer overruns (recording
 * timeouts) and underruns (play timeouts) on it.
 */
public interface NasCfg {

    long getOverRunCounter();

    long getUnderRunCounter();
}
