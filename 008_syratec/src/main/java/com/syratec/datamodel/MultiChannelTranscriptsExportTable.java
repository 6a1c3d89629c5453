/*
 * Adds no members of its own; it only extends CustomerTable.
 */
package com.syratec.datamodel;

public interface MultiChannelTranscriptsExportTable extends CustomerTable {
}
