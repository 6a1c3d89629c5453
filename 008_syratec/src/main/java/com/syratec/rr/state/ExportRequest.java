/*
 * Export request carrying a target folder plus dry-run, force, folder-creation and database-dump
 * flags, always typed EXPORT.
 */
package com.syratec.rr.state;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public final class ExportRequest extends ExecutionRequest {
	private final String folder;
	private final boolean dryRun;
	private final boolean force;
	private final boolean createFolder;
	private final boolean dbDump;

	/**
	 * The parameters put createFolder before folder, unlike the field order, so positional callers
	 * must follow this signature.
	 */
	public ExportRequest(String requestId, long domainId, LocalDateTime created,
						 boolean createFolder, String folder, boolean dryRun, boolean force, boolean dbDump) {
        super(requestId, domainId, created, RequestType.EXPORT);
		this.createFolder = createFolder;
		this.folder = folder;
		this.dryRun = dryRun;
		this.force = force;
		this.dbDump = dbDump;
	}
}
