/*
 * Writes one table into a folder and returns the resulting file path.
 */
package com.syratec.rr.writer;

import com.syratec.rr.database.Table;

import java.nio.file.Path;

public interface TableExporter {

    Path export(String folder, Table table);
}
