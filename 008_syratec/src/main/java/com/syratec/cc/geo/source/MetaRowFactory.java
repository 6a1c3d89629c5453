package com.syratec.cc.geo.source;

import com.syratec.cc.geo.data.Row;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * Class to speed up MetaRow creation. The {@code headerToIndex} is copied once
 * and shared by all created rows.
 *
 *
 */
public class MetaRowFactory implements RowFactory {

    private final Map<String, Integer> headerToIndex;

    public MetaRowFactory(Map<String, Integer> headerToIndex) {
        // The map is copied once so that rows share an immutable header, and later changes by the
        // caller cannot affect them.
        this.headerToIndex = ImmutableMap.copyOf(headerToIndex);
    }

    @Override
    public Row createRow(List<String> record, int lineNumber) {
        return new MetaRow(record, headerToIndex, lineNumber);
    }

}
