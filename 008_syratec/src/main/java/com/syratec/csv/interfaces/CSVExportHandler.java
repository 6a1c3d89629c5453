package com.syratec.csv.interfaces;

import com.syratec.csv.CSVGetValueException;

import java.io.PrintWriter;
import java.util.List;

/** What {@link com.syratec.csv.CSVExporter} takes the rows from and writes them to. */
public interface CSVExportHandler<T> {

	PrintWriter getWriter();

	List<String> getCaptions();

	boolean hasNextRow();

	/** The values of the next item. */
	List<String> nextRow() throws CSVGetValueException;
}
