package com.syratec.csv;

/** The import was cancelled (its thread interrupted) before it ended. */
public class CSVInterruptedImportException extends CSVException {

	private static final long serialVersionUID = 1L;

	public CSVInterruptedImportException() {
		super("CSV import interrupted");
	}
}
