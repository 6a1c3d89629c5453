/*
 * Adds the source line number to an ArrayRow, so printed rows can point back to their input line.
 * copy keeps that number and the shared header map while duplicating the values.
 */
package com.syratec.cc.geo.source;

import com.syratec.cc.geo.data.Row;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

/**
 * A {@link com.syratec.cc.geo.data.Row} implementation based on csv record and line number.
 *
 */
public class MetaRow extends ArrayRow {

    private final int lineNumber;

    public MetaRow(List<String> record, Map<String, Integer> headerToIndex, int lineNumber) {
        super(record, headerToIndex);
        this.lineNumber = lineNumber;
    }

    @Override
    public String toString() {
        // Gives output such as @line: 2 {id=7, } for the first data row.
        return "@line: " + lineNumber + ' ' + super.toString();
    }

    /**
     * @return the lineNumber
     */
    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public Row copy() {

        return new MetaRow(Lists.newArrayList(getRecord()), getHeaderToIndex(), lineNumber);
    }
}
