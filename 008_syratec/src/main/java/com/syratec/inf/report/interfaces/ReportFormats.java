package com.syratec.inf.report.interfaces;

/**
 * Formats a report result can be delivered in. The layout formats are rendered by the report
 * engine and limited in size when exported; the CSV formats stream the rows of the report's
 * query, each with its own separator, line ending and quoting.
 */
public enum ReportFormats {
	/**
	 * Layout formats have a null separator and line ending, and isCSV depends on that. A new CSV
	 * format needs a separator; a new layout format must leave it null.
	 */
	HTML("HTML", "html", "text/html", null, null, false),
	PDF("PDF", "pdf", "application/pdf", null, null, false),
	EXCEL("Excel", "xls", "application/vnd.ms-excel", null, null, false),
	EXCEL_XLSX("Excel (xlsx)", "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", null, null, false),
	RTF("RTF", "rtf", "application/rtf", null, null, false),
	CSV("CSV", "csv", "text/csv", ",", "\r\n", false),
	CSV_U("CSV (Unix)", "csv", "text/csv", ",", "\n", false),
	CSV_COLON("CSV (colon)", "csv", "text/csv", ":", "\r\n", false),
	CSV_SEMICOLON("CSV (semicolon)", "csv", "text/csv", ";", "\r\n", false),
	CSV_PIPE("CSV (pipe)", "csv", "text/csv", "|", "\r\n", false),
	CSV_DOUBLE_PIPE("CSV (double pipe)", "csv", "text/csv", "||", "\r\n", false),
	CSV_TAB("CSV (tab)", "csv", "text/csv", "\t", "\r\n", false),
	CSV_TRICKY("CSV (tilde)", "csv", "text/csv", "~", "\r\n", false),
	CSV_SPACE("CSV (space)", "csv", "text/csv", " ", "\r\n", false),
	/**
	 * Each field is on its own line, with a blank line between rows.
	 */
	CSV_NEW_LINE("CSV (new line)", "csv", "text/csv", "\r\n", "\r\n\r\n", false),
	CSV_FS("CSV (file separator)", "csv", "text/csv", "\u001c", "\r\n", false),
	/**
	 * Only these two formats quote every field, whatever its content.
	 */
	CSV_QUOTES("CSV (quoted)", "csv", "text/csv", ",", "\r\n", true),
	CSV_FS_QUOTES("CSV (file separator, quoted)", "csv", "text/csv", "\u001c", "\r\n", true);

	private final String displayName;
	private final String extension;
	private final String mimeType;
	private final String separator;
	private final String newLineSeparator;
	private final boolean forcedQuotesRequired;

	private ReportFormats(String displayName, String extension, String mimeType, String separator,
			String newLineSeparator, boolean forcedQuotesRequired) {
		this.displayName = displayName;
		this.extension = extension;
		this.mimeType = mimeType;
		this.separator = separator;
		this.newLineSeparator = newLineSeparator;
		this.forcedQuotesRequired = forcedQuotesRequired;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getExtension() {
		return extension;
	}

	/** An HTML result zipped with its images and scripts is a zip file. */
	public String getExtension(boolean zipHtml) {
		// Only HTML changes; zipHtml has no effect on the other formats.
		return zipHtml && this == HTML ? "zip" : extension;
	}

	public String getMimeType(boolean zipHtml) {
		// This must agree with getExtension(boolean): a zip extension goes with the zip type.
		return zipHtml && this == HTML ? "application/zip" : mimeType;
	}

	public boolean isCSV() {
		return separator != null;
	}

	/** Layout formats are built in memory, so their exports are limited in size and columns. */
	public boolean isSizeLimited() {
		return !isCSV();
	}

	public String getSeparator() {
		return separator;
	}

	public String getNewLineSeparator() {
		return newLineSeparator;
	}

	public boolean isForcedQuotesRequired() {
		return forcedQuotesRequired;
	}
}
