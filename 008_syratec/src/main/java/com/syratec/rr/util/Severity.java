/*
 * Five levels declared TRACE to CRIT; ordinals follow that order.
 */
package com.syratec.rr.util;

public enum Severity {
    TRACE,
    INFO,
    WARN,
    ERROR,
    CRIT
    ;
}
