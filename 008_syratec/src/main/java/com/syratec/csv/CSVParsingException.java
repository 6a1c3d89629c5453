package com.syratec.csv;

/** The CSV text is malformed, or a record could not be read or written; carries the line (1-based, 0 if unknown). */
public class CSVParsingException extends CSVException {

	private static final long serialVersionUID = 1L;

	private int line;

	public CSVParsingException(String message) {
		super(message);
	}

	public CSVParsingException(String message, Throwable cause) {
		super(message, cause);
	}

	public CSVParsingException(String message, int line) {
		super(message);
		this.line = line;
	}

	public CSVParsingException(String message, Throwable cause, int line) {
		super(message, cause);
		this.line = line;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	@Override
	public String toString() {
		return line > 0 ? super.toString() + " (line " + line + ")" : super.toString();
	}
}
