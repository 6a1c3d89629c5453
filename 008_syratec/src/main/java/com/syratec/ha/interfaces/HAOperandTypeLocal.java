/*
 * Read-only local view of an operand type entity, giving its ordinal and name.
 */
package com.syratec.ha.interfaces;

import javax.ejb.EJBLocalObject;

public interface HAOperandTypeLocal extends EJBLocalObject {
    public Long getOrdinal();

    public String getName();
}
