/*
 * Holds the FTP account, which transcript kinds (chat, email, social) are exported, and their file
 * naming.
 */
package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TranscriptsFtpParams {
	private FtpCredentials credentials;
	private boolean exportChatTranscripts;
	private boolean exportEmailTranscripts;
	private boolean exportSocialTranscripts;
	private TranscriptsFileNamePatterns fileNamePatterns;
}
