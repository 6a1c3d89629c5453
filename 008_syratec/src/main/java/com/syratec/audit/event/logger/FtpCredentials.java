package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** FTP account of a domain, without secrets: only whether user keys exist is kept. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FtpCredentials {
	/** True for SFTP; null when the protocol is unknown. */
	private Boolean isSecure;
	/** "host" or "host:port". */
	private String hostname;
	private String username;
	/**
	 * Records only whether user keys exist, never the keys themselves.
	 */
	private Boolean userKey;
}
