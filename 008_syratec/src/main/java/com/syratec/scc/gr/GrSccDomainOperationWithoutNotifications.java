/*
 * Domain operation that keeps the base no-op hook, so its outcome callbacks report nothing.
 */
package com.syratec.scc.gr;

import com.syratec.ha.OperationType;

public class GrSccDomainOperationWithoutNotifications extends GrSccDomainOperation {

	public GrSccDomainOperationWithoutNotifications(Long domainId, OperationType opType) {
		super(domainId, opType);
	}

}
