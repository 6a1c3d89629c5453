/*
 * Reports that a set of MGR domain migrations could not be added to a batch, keeping the batch id
 * and the rejected collection.
 */
package com.syratec.ha.batchprocessing.api;

import java.util.Collection;

public class CanNotAddDomainsToBatchException extends BatchException {
	private static final long serialVersionUID = 4589977102766402622L;

	private final long batchId;
	private final Collection<MgrDomainMigration> domains;

	public CanNotAddDomainsToBatchException(long batchId, Collection<MgrDomainMigration> domains) {
		this.batchId = batchId;
		this.domains = domains;
	}

	public long getBatchId() {
		return batchId;
	}

	public Collection<MgrDomainMigration> getDomains() {
		return domains;
	}

	/**
	 * No dedicated callback exists for this failure. The message is built here and includes the
	 * collection's string form, for example "batchId=5 domains=[...]".
	 */
	@Override
	public void handle(BatchExceptionHandler handler) {
		handler.handleUnexpectedException("Can not add domains to batch batchId=" + batchId + " domains=" + domains, this);
	}
}
