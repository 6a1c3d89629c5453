/*
 * Pairs a long index with an ArrayList of cached items; both fields are public and reassignable.
 */
package com.syratec.inf.report.server;

import java.util.ArrayList;

class CacheInfo<T> {

    public long index;
    
    public ArrayList<T> cache;

    public CacheInfo(long cacheIndex, ArrayList<T> cache) {
        this.index = cacheIndex;
        this.cache = cache;
    }
}
