package com.syratec.audit.event.logger;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TranscriptsFileNamePatterns {
	/**
	 * Empty with the no-argument constructor. The time zone here is a display name, not an id.
	 */
	private List<TranscriptsFileNamePattern> patterns = new ArrayList<>();
	/** Display name of the time zone of the date parts. */
	private String timeZone;
}
