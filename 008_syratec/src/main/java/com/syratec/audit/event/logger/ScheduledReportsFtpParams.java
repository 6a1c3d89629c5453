/*
 * Holds only the FTP account used for exporting scheduled reports.
 */
package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ScheduledReportsFtpParams {
	private FtpCredentials credentials;
}
