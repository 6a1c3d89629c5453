package com.syratec.cc.geo.search.interfaces;

import java.util.List;

/**
 * Abstract represent of search schema between different tables.
 */
public interface SearchSchema {
    long UNDEFINED_VERSION = 0;
    
    String table();
    String tableKey();
    String tableValue();
    String metaTable();
    boolean isCorrTableAvailable();

    /**
     * return available prefixes as int in decremental order
     */
    List<Integer> prefixes();
    /**
     * Maps one prefix length to the id the database uses for it.
     */
    int getPrefixDbId(int prefix);
    
    SearchSchema corrSearchSchema();

    boolean isDirectComparision();
    boolean hasVersion();
    boolean hasMeta();
}
