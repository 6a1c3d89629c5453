/*
 * Groups the FTP account, the delete-after-upload choice and the file naming used when exporting
 * recordings.
 */
package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RecordingsFtpParams {
	private FtpCredentials credentials;
	private boolean deleteRecordingsOnUpload;
	private RecordingFileNamePatterns fileNamePatterns;
}
