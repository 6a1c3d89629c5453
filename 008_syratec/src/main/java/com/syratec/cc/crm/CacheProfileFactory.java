/*
 * Supplies the fixed cache settings used for CRM record caches: one profile for database-backed
 * records and one for session data with a caller-chosen size. Each call returns a new profile
 * object, and both profiles read time from the system ticker, so entries expire on real elapsed
 * time.
 */
package com.syratec.cc.crm;

import com.google.common.base.Ticker;

class CacheProfileFactory {
    private CacheProfileFactory() {
    }

    public static CacheProfile getDbCacheProfile() {
        return new DbCacheProfile();
    }

    public static CacheProfile getSessionCacheProfile(int maxCacheSize) {
        return new SessionCacheProfile(maxCacheSize);
    }

    /**
     * Entries expire 30 seconds after being written and at most 2000 are kept, with Guava's
     * concurrency hint set to 16.
     */
    private static class DbCacheProfile implements CacheProfile {
        private static final long INVALIDATE_CACHE_SEC = 30L;
        private static final int MAX_CACHE_SIZE = 2000;
        private static final int CONCURRENCY_LEVEL = 16;

        @Override
        public long getInvalidateSec() {
            return INVALIDATE_CACHE_SEC;
        }

        @Override
        public int getMaxSize() {
            return MAX_CACHE_SIZE;
        }

        @Override
        public int getConcurrencyLevel() {
            return CONCURRENCY_LEVEL;
        }

        @Override
        public Ticker getTicker() {
            return Ticker.systemTicker();
        }
    }

    /**
     * Entries live ten minutes (600 seconds); the size cap is whatever the caller passed, with no
     * check of its range.
     */
    private static class SessionCacheProfile implements CacheProfile {
        private static final long INVALIDATE_CACHE_SEC = 600L;
        private static final int CONCURRENCY_LEVEL = 16;
        private final int maxCacheSize;

        SessionCacheProfile(int maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
        }

        @Override
        public long getInvalidateSec() {
            return INVALIDATE_CACHE_SEC;
        }

        @Override
        public int getMaxSize() {
            return maxCacheSize;
        }

        @Override
        public int getConcurrencyLevel() {
            return CONCURRENCY_LEVEL;
        }

        @Override
        public Ticker getTicker() {
            return Ticker.systemTicker();
        }
    }

}
