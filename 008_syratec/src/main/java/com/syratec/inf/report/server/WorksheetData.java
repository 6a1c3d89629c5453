/*
 * Enumerates two worksheet data kinds, VOICE and TEXT, with no behaviour.
 */
package com.syratec.inf.report.server;

public enum WorksheetData {
	VOICE, TEXT
}
