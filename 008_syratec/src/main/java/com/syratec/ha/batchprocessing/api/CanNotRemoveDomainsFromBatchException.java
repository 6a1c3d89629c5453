/*
 * Reports that some domains could not be removed from a batch, keeping the batch id and the set of
 * domain ids.
 */
package com.syratec.ha.batchprocessing.api;

import java.util.Set;

public class CanNotRemoveDomainsFromBatchException extends BatchException {

	private static final long serialVersionUID = -5570028227304244187L;

	private final long batchId;
	private final Set<Long> domainIds;

	public CanNotRemoveDomainsFromBatchException(long batchId, Set<Long> domainIds) {
		this.batchId = batchId;
		this.domainIds = domainIds;
	}

	public long getBatchId() {
		return batchId;
	}

	public Set<Long> getDomainIds() {
		return domainIds;
	}

	/**
	 * With no dedicated callback, the message is built here. The set prints in its own string
	 * form, for example "domainIds=[3, 9]".
	 */
	@Override
	public void handle(BatchExceptionHandler handler) {
		handler.handleUnexpectedException("Can not remove domains from batch batchId=" + batchId + " domainIds=" + domainIds, this);
	}
}
