package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** One part of the file name of exported transcripts. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TranscriptsFileNamePattern {
	private String type;
	/**
	 * The text of a constant part; type says which kind of part.
	 */
	private String value;
}
