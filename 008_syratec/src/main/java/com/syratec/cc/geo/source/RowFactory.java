/*
 * Turns one parsed record and its line number into a Row.
 */
package com.syratec.cc.geo.source;

import com.syratec.cc.geo.data.Row;

import java.util.List;

public interface RowFactory {

    Row createRow(List<String> record, int lineNumber);

}
