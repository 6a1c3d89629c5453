package com.syratec.telecom.interfaces;

import java.util.Collections;
import java.util.Set;

/**
 * Capability sets to ask media channels for (see ChannelCapabilities).
 */
public interface TelecomConstants {

    /** The capability of call analysis (voice and tone detection). */
    int ANALYZE_CAPABILITY = 1;

    /** Any media channel. */
    Set<Integer> emptyCapabilities = Collections.<Integer>emptySet();

    /** A media channel that can analyze a call. */
    Set<Integer> analyzeCapabilities = Collections.singleton(ANALYZE_CAPABILITY);
}
