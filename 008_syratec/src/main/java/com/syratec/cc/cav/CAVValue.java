package com.syratec.cc.cav;

import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;

/**
 * A call attached variable (CAV): a named, typed value attached to a call, kept in a CAV group.
 * System CAVs carry a system id: negative for the predefined ones, the contact field id for the
 * ones of contact fields.
 */
public interface CAVValue {

    /**
     * May be null; CAVFieldKeeper then keys the call data by the system id.
     */
    Long getId();

    String getName();

    /**
     * Null for user CAVs, negative for predefined ones, positive for contact fields.
     */
    Long getSystemId();

    CRMFieldDataType getType();

    NamedIdObject<Long> getCavGroup();

    Collection<CRMFieldRestrictionValue> getFieldRestrictions();

    boolean isSystem();

    boolean isSecure();
}
