package com.syratec.csv;

import com.syratec.csv.interfaces.CSVImportHandler;
import com.syratec.db.CSVParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * Reads the CSV of a handler record by record and hands the records over. Blank lines are
 * skipped. The import stops with {@link CSVInterruptedImportException} when its thread is
 * interrupted.
 */
public final class CSVImporter {

	private CSVImporter() {
	}

	/** The first record holds the column captions. */
	public static void doImport(CSVImportHandler handler, CSVParser parser, boolean strict) throws CSVException, IOException {
		BufferedReader in = handler.getReader();
		List<String> header = parser.readRecord(in, strict);
		if (header == null)
			return; // empty input: nothing to import
		handler.startImport(header, strict);
		importRecords(handler, parser, in, strict);
	}

	/** There is no header; the columns are given by position. */
	public static void doImport(CSVImportHandler handler, CSVParser parser, List<String> columns, boolean strict)
			throws CSVException, IOException {
		doImport(handler, parser, columns, 0, strict);
	}

	/** The first records (e.g. a header) are skipped; the columns are given by position. */
	public static void doImport(CSVImportHandler handler, CSVParser parser, List<String> columns, int linesToSkip,
			boolean strict) throws CSVException, IOException {
		BufferedReader in = handler.getReader();
		for (int i = 0; i < linesToSkip; i++) {
			if (parser.readRecord(in, false) == null)
				return;
		}
		handler.startImport(columns, strict);
		importRecords(handler, parser, in, strict);
	}

	private static void importRecords(CSVImportHandler handler, CSVParser parser, BufferedReader in, boolean strict)
			throws CSVException, IOException {
		while (true) {
			if (Thread.currentThread().isInterrupted())
				throw new CSVInterruptedImportException();
			int line = parser.getLinesRead() + 1;
			List<String> record = parser.readRecord(in, strict);
			if (record == null)
				return;
			if (record.size() == 1 && record.get(0).trim().isEmpty())
				continue;
			try {
				handler.importRecord(record, line);
			} catch (CSVParsingException e) {
				if (e.getLine() == 0)
					e.setLine(line);
				throw e;
			}
		}
	}
}
