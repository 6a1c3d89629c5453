package com.syratec.inf.cdr.interfaces;

/**
 * Sources of multi-channel interaction data (the source column of an interaction). Interactions
 * handled by the platform itself have no source (compared as ''); their transcripts are kept, so
 * they can be reported and exported.
 */
public enum MultiChannelDataFieldSource {
	/**
	 * transcript true puts a source into getTranscriptSourcesSQL.
	 */
	NATIVE("", true);

	private final String source;
	private final boolean transcript;

	private MultiChannelDataFieldSource(String source, boolean transcript) {
		this.source = source;
		this.transcript = transcript;
	}

	public String getSource() {
		return source;
	}

	/** The quoted sources with transcripts, for an SQL IN list. */
	public static String getTranscriptSourcesSQL() {
		StringBuilder buf = new StringBuilder();
		for (MultiChannelDataFieldSource item : values()) {
			if (!item.transcript)
				continue;
			if (buf.length() > 0)
				buf.append(",");
			// Each source is wrapped in single quotes without escaping, so a source must not
			// itself contain a quote.
			buf.append("'").append(item.source).append("'");
		}
		return buf.toString();
	}
}
