package com.syratec.telecom;

import java.io.Serializable;

/**
 * Settings of a call analysis. None are set by callers today.
 */
public class AnalyzeParams implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 1L;
}
