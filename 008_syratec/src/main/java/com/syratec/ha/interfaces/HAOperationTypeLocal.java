/*
 * Read-only local view of an operation type entity, giving its ordinal, its name and the matching
 * OperationType value.
 */
package com.syratec.ha.interfaces;

import com.syratec.ha.OperationType;

import javax.ejb.EJBLocalObject;

public interface HAOperationTypeLocal extends EJBLocalObject {
    public Long getOrdinal();

    public String getName();

    public OperationType getOperationType();

}
