package com.syratec.csv.interfaces;

import com.syratec.csv.CSVException;

import java.io.BufferedReader;
import java.util.List;

/** What {@link com.syratec.csv.CSVImporter} reads from and hands the records to. */
public interface CSVImportHandler {

	BufferedReader getReader();

	/**
	 * Called once before the records with the column captions by position (null for columns
	 * nobody reads).
	 */
	void startImport(List<String> columns, boolean strict) throws CSVException;

	/** @param line the line the record starts at (1-based) */
	void importRecord(List<String> values, int line) throws CSVException;
}
