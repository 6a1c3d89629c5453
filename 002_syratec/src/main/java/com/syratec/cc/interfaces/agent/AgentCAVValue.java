/*
 * Immutable snapshot of a CAVValue, built by copying each property of the source in the
 * constructor. The restriction collection is copied into a new ArrayList, so later changes to the
 * source's collection do not reach this object. The group is rebuilt through
 * NamedIdObject.Factory.create, and the system check is handed to CAVValueUtils with this
 * snapshot.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.cc.cav.CAVValue;
import com.syratec.cc.cav.CAVValueUtils;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.NamedIdObject;
import lombok.ToString;

import java.util.ArrayList;
import java.util.Collection;

@ToString
public final class AgentCAVValue implements CAVValue, NamedIdObject<Long> {

    private final NamedIdObject<Long> cavGroup;
    private final Long id;
    private final String name;
    private final Long systemId;
    private final CRMFieldDataType type;
    private final Collection<CRMFieldRestrictionValue> fieldRestrictions;
    private final boolean secure;

    public AgentCAVValue(CAVValue value) {
        this.id = value.getId();
        this.name = value.getName();
        this.systemId = value.getSystemId();
        this.type = value.getType();
        // The ArrayList copy constructor throws NullPointerException if the source returns a null
        // collection.
        this.fieldRestrictions = new ArrayList<CRMFieldRestrictionValue>(value.getFieldRestrictions());
        this.cavGroup = NamedIdObject.Factory.create(value.getCavGroup());
        this.secure = value.isSecure();
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Long getSystemId() {
        return this.systemId;
    }

    public CRMFieldDataType getType() {
        return this.type;
    }

    public NamedIdObject<Long> getCavGroup() {
        return this.cavGroup;
    }

    public Collection<CRMFieldRestrictionValue> getFieldRestrictions() {
        return this.fieldRestrictions;
    }

    public boolean isSystem() {
        // Not stored: CAVValueUtils computes it from this object on each call.
        return CAVValueUtils.isSystem(this);
    }

    public boolean isSecure() {
        return this.secure;
    }
}
