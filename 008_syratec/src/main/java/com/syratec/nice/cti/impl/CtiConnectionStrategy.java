/*
 * Supplies reconnect timeouts and can be reset back to its start.
 */
package com.syratec.nice.cti.impl;

public interface CtiConnectionStrategy {

    long getNextConnectionTimeout();

    void reset();

}
