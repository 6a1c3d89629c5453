package com.syratec.csv;

import com.syratec.csv.interfaces.CSVExportHandler;
import com.syratec.db.CSVParser;

import java.io.PrintWriter;

/** Writes the rows of a handler as CSV. */
public final class CSVExporter {

	private CSVExporter() {
	}

	/**
	 * @param writeHeader whether a first record of captions is written
	 * @throws CSVParsingException when a value cannot be taken (its line is set, counting the
	 *         header) or the writer fails
	 */
	public static void doExport(CSVExportHandler<?> handler, CSVParser parser, boolean writeHeader) throws CSVParsingException {
		PrintWriter out = handler.getWriter();
		int line = 0;
		if (writeHeader) {
			parser.writeCSVRow(handler.getCaptions(), out);
			line++;
		}
		while (handler.hasNextRow()) {
			line++;
			try {
				parser.writeCSVRow(handler.nextRow(), out);
			} catch (CSVGetValueException e) {
				throw new CSVParsingException("Unable to get value for line " + line, e, line);
			}
		}
		if (out.checkError())
			throw new CSVParsingException("Error writing CSV", line);
	}
}
