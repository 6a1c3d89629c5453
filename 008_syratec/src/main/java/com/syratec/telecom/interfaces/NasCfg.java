package com.syratec.telecom.interfaces;

/**
 * A NAS as a telephony board mounts it, with the board's counts of buffer overruns (recording
 * timeouts) and underruns (play timeouts) on it.
 */
public interface NasCfg {

    /** Where the NAS is mounted on this host. */
    String getNasMountPoint();

    long getOverRunCounter();

    long getUnderRunCounter();
}
