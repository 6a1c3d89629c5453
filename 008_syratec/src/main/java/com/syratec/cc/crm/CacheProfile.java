/*
 * Settings a Guava cache is built from: expiry, size, concurrency, ticker.
 */
package com.syratec.cc.crm;

import com.google.common.base.Ticker;

interface CacheProfile {
    long getInvalidateSec();

    int getMaxSize();

    int getConcurrencyLevel();

    Ticker getTicker();
}
