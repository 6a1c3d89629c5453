/*
 * A DIALING_RULES resource whose only payload is a flag, which
 * sendExtendedResourceChangeNotification reads from "isStateDRChangedOnly". Its id is always -1.
 */
package com.syratec.inf.dc;

import java.io.Serializable;

public class DialingRulesResource extends AbstractResource implements Serializable
{
    private static final long serialVersionUID = 1L;

    // Null when created with the no-arg constructor
    private Boolean isStateDRChangedOnly;

    public DialingRulesResource() {}

    /**
     * Accepts only a Boolean; any other non-null type throws IllegalArgumentException naming that
     * type.
     */
    public DialingRulesResource(Object data) {
        if (data instanceof Boolean)
            isStateDRChangedOnly = (Boolean) data;
        else
            throw new IllegalArgumentException("Unknown parameter type " + data.getClass().getSimpleName());
    }

    @Override
    public Object getData()
    {
        return isStateDRChangedOnly;
    }

    @Override
    public Long getId()
    {
        return -1L;
    }

    @Override
    public ResourceType getType()
    {
        return ResourceType.DIALING_RULES;
    }

    public String toString()
    {
        return ResourceType.DIALING_RULES.toString();
    }

    public int hashCode()
    {
        // Mixes the flag into the type's hash, so the true, false and null flags hash differently.
        return ResourceType.DIALING_RULES.hashCode() + (isStateDRChangedOnly == null ? 0 : isStateDRChangedOnly.hashCode());
    }
}
