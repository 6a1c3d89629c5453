package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** The FTP export settings of a domain; parts not set are null. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FtpParams {
	/**
	 * Each export kind carries its own credentials, independent of the others.
	 */
	private RecordingsFtpParams recordings;
	private ScheduledReportsFtpParams scheduledReports;
	private TranscriptsFtpParams transcripts;
}
