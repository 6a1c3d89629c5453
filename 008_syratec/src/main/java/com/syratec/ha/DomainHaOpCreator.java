/*
 * Contract for creating domain HA operations of one type and reason for a set of domain ids,
 * optionally linked to a causing operation.
 */
package com.syratec.ha;

import java.util.Map;
import java.util.Set;

interface DomainHaOpCreator
{
    public Map<Long, String> createProcessDomainHaOperation(Set<Long> domainIds, final OperationType operationType,
                                                            final ReasonOperand reasonOperand,
                                                            final Long causeOperationId, final String causeOperationType);

}
