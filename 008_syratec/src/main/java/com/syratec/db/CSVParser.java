package com.syratec.db;

import com.syratec.csv.CSVParsingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads and writes CSV records (RFC 4180 style): fields separated by the delimiter (a comma by
 * default, any non-empty string allowed), optionally enclosed in double quotes, a quote inside a
 * quoted field written twice.
 * <p>
 * In {@link LineMode#MULTILINE} mode a quoted field may hold line breaks, so a record may span
 * lines; in {@link LineMode#SINGLELINE} mode every line is a record of its own.
 * <p>
 * Not thread safe: the parser counts the lines it has read.
 */
public class CSVParser {

	public enum LineMode {
		/** One record per line; a quote left open ends with the line. */
		SINGLELINE,
		/** Quoted fields may span lines. */
		MULTILINE
	}

	private static final char QUOTE = '"';
	/**
	 * Records are written ending with CRLF; on reading, whatever line endings
	 * BufferedReader.readLine recognises end a line.
	 */
	private static final String LINE_END = "\r\n";

	private final LineMode lineMode;
	private String delim = ",";
	/**
	 * Counts physical lines, so one record spanning three lines adds 3.
	 */
	private int linesRead;

	public CSVParser() {
		this(LineMode.SINGLELINE);
	}

	public CSVParser(LineMode lineMode) {
		// A null mode falls back to SINGLELINE.
		this.lineMode = lineMode == null ? LineMode.SINGLELINE : lineMode;
	}

	public LineMode getLineMode() {
		return lineMode;
	}

	public String getDelim() {
		return delim;
	}

	/** @throws IllegalArgumentException for a null or empty delimiter, or one holding a quote */
	public void setDelim(String delim) {
		// Line breaks are refused too: readLine splits on them, so a delimiter holding one could
		// never match within a line.
		if (delim == null || delim.isEmpty() || delim.indexOf(QUOTE) >= 0 || delim.indexOf('\n') >= 0 || delim.indexOf('\r') >= 0)
			throw new IllegalArgumentException("Invalid CSV delimiter: '" + delim + "'");
		this.delim = delim;
	}

	/** Physical lines read so far by {@link #readRecord}. */
	public int getLinesRead() {
		return linesRead;
	}

	/**
	 * Reads the next record.
	 *
	 * @param strict when true, text after a closing quote, a quote inside an unquoted field or a
	 *        quote left open fail the parse; otherwise they are taken as text
	 * @return the fields, or null at the end of the input
	 */
	public List<String> readRecord(BufferedReader in, boolean strict) throws IOException, CSVParsingException {
		String line = in.readLine();
		if (line == null)
			return null;
		linesRead++;
		// The first line of the record, so an unclosed quote is reported where the field began,
		// not where the input ended.
		int startLine = linesRead;
		List<String> fields = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false; // inside quotes
		boolean wasQuoted = false; // the current field started with a quote
		int i = 0;
		while (true) {
			if (i >= line.length()) {
				if (quoted) {
					if (lineMode == LineMode.MULTILINE) {
						String next = in.readLine();
						if (next != null) {
							linesRead++;
							// readLine strips the line end, so a '\n' stands in for it; a CRLF
							// inside a field reads back as one '\n'.
							field.append('\n');
							line = next;
							i = 0;
							continue;
						}
					}
					// In lenient mode the open field keeps all text read up to the end of the
					// input or line.
					if (strict)
						throw new CSVParsingException("Quoted field not closed", startLine);
				}
				// The last field is added at the line end: an empty line gives one empty field,
				// and "a," gives ["a", ""].
				fields.add(field.toString());
				return fields;
			}
			char c = line.charAt(i);
			if (quoted) {
				if (c == QUOTE) {
					// Inside quotes a doubled quote is one literal quote: "a""b" reads as a"b.
					if (i + 1 < line.length() && line.charAt(i + 1) == QUOTE) {
						field.append(QUOTE);
						i += 2;
					} else {
						quoted = false;
						i++;
					}
				} else {
					field.append(c);
					i++;
				}
			} else if (line.startsWith(delim, i)) {
				fields.add(field.toString());
				field.setLength(0);
				wasQuoted = false;
				i += delim.length();
			} else if (c == QUOTE && field.length() == 0 && !wasQuoted) {
				quoted = true;
				wasQuoted = true;
				i++;
			} else {
				if (strict && (wasQuoted || c == QUOTE))
					throw new CSVParsingException(wasQuoted ? "Text after closing quote at column " + (i + 1)
							: "Quote inside unquoted field at column " + (i + 1), linesRead);
				field.append(c);
				i++;
			}
		}
	}

	/** Splits one line (no line breaks inside fields), leniently. */
	public List<String> parseLine(String line) {
		try {
			// A separate parser, so this one's line count is untouched and line breaks never
			// continue a field.
			CSVParser single = new CSVParser(LineMode.SINGLELINE);
			single.delim = delim;
			List<String> r = single.readRecord(new BufferedReader(new java.io.StringReader(line)), false);
			// readLine returns null for "", so an empty line gives an empty list here, not one
			// empty field.
			return r == null ? new ArrayList<>() : r;
		} catch (IOException | CSVParsingException e) {
			// Lenient parsing throws no CSVParsingException, and reading from a String does no
			// real I/O.
			throw new IllegalStateException(e); // cannot happen for lenient in-memory parsing
		}
	}

	/** Writes the values as one record ended by CRLF; null values are written empty. */
	public void writeCSVRow(Collection<?> row, PrintWriter out) {
		out.print(toCSVRow(row));
		out.print(LINE_END);
	}

	/** The values as one record, without line end. */
	public String toCSVRow(Collection<?> row) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object v : row) {
			if (!first)
				sb.append(delim);
			first = false;
			// null and "" are both written as nothing, so they read back the same.
			appendField(sb, v == null ? "" : v.toString());
		}
		return sb.toString();
	}

	/** Quotes the value when it holds the delimiter, a quote, a line break or edge blanks. */
	private void appendField(StringBuilder sb, String s) {
		// The empty string is never quoted. Example: a"b is written as "a""b".
		boolean quote = s.contains(delim) || s.indexOf(QUOTE) >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0
				|| (!s.isEmpty() && (Character.isWhitespace(s.charAt(0)) || Character.isWhitespace(s.charAt(s.length() - 1))));
		if (!quote) {
			sb.append(s);
			return;
		}
		sb.append(QUOTE);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == QUOTE)
				sb.append(QUOTE);
			sb.append(c);
		}
		sb.append(QUOTE);
	}
}
