/*
 * Forwards every SearchSchema call to the schema passed to the constructor, so an anonymous
 * subclass can override only the methods that differ and inherit the rest from the wrapped schema.
 * The schema classes in this package use it to build their correction schemas on top of
 * themselves.
 */
package com.syratec.cc.geo.search.impl;

import com.syratec.cc.geo.search.interfaces.SearchSchema;

import java.util.List;

/**
 * Allows to override some selected methods
 */
class SearchSchemaWrapper implements SearchSchema {
    private final SearchSchema wrappedSchema;

    /**
     * Only stores the reference and calls nothing on it, which is what lets the schema
     * constructors pass this while they are still running.
     */
    SearchSchemaWrapper(final SearchSchema schema) {
        wrappedSchema = schema;
    }

    @Override
    public String table() {
        return wrappedSchema.table();
    }

    @Override
    public String tableKey() {
        return wrappedSchema.tableKey();
    }

    @Override
    public String tableValue() {
        return wrappedSchema.tableValue();
    }

    @Override
    public List<Integer> prefixes() {
        return wrappedSchema.prefixes();
    }

    @Override
    public int getPrefixDbId(final int length) {
        return wrappedSchema.getPrefixDbId(length);
    }

    @Override
    public SearchSchema corrSearchSchema() {
        return wrappedSchema.corrSearchSchema();
    }

    @Override
    public String metaTable() {
        return wrappedSchema.metaTable();
    }

    @Override
    public boolean isCorrTableAvailable() {
        return wrappedSchema.isCorrTableAvailable();
    }

    @Override
    public boolean isDirectComparision() {
        return wrappedSchema.isDirectComparision();
    }

    @Override
    public boolean hasVersion() {
        return wrappedSchema.hasVersion();
    }

    @Override
    public boolean hasMeta() {
        return wrappedSchema.hasMeta();
    }
}
