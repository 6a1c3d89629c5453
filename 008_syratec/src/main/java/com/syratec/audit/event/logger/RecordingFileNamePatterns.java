/*
 * Lists the parts of recording export file names and the time zone of their date parts.
 */
package com.syratec.audit.event.logger;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RecordingFileNamePatterns {
	/**
	 * Empty, not null, after the no-argument constructor.
	 */
	private List<RecordingFileNamePattern> patterns = new ArrayList<>();
	/** Time zone id of the date parts. */
	private String timeZone;
}
