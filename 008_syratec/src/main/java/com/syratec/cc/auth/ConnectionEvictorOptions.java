/*
 * Supplies the period and idle timeout, in milliseconds, for evicting connections.
 */
package com.syratec.cc.auth;

public interface ConnectionEvictorOptions {
    int  getConnectionEvictionPeriodMs();
    int  getConnectionIdleTimeoutMs();
}
