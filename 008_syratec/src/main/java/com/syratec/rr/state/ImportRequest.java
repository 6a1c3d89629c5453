/*
 * Import request carrying the domain host plus dry-run, force and database-dump flags, always
 * typed IMPORT.
 */
package com.syratec.rr.state;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public final class ImportRequest extends ExecutionRequest {
	private final String domainHost;
	private final boolean dryRun;
	private final boolean force;
	private final boolean dbDump;

	/**
	 * The request id, domain id and creation time go to ExecutionRequest; domainHost comes before
	 * the three flags.
	 */
	public ImportRequest(String requestId, long domainId, LocalDateTime created,
						 String domainHost, boolean dryRun, boolean force, boolean dbDump) {
		super(requestId, domainId, created, RequestType.IMPORT);
		this.domainHost = domainHost;
		this.dryRun = dryRun;
		this.force = force;
		this.dbDump = dbDump;
	}
}
