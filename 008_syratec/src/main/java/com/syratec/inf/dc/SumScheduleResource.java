/*
 * A SUM_SCHEDULE resource with an id and an optional SumResourceData payload that is null when
 * built with the id alone.
 */
package com.syratec.inf.dc;

import java.io.Serializable;

public class SumScheduleResource extends AbstractResource implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Long id;

	private final SumResourceData data;

	public SumScheduleResource(Long id)
    {
        this(id, null);
    }

    public SumScheduleResource(Long id, SumResourceData data)
    {
        this.id = id;
        this.data = data;
    }

    public ResourceType getType()
    {
        return ResourceType.SUM_SCHEDULE;
    }

    public Long getId()
    {
        return id;
    }

    /**
     * Narrows the return type to SumResourceData, so callers holding this class need no cast.
     */
    @Override
    public SumResourceData getData()
    {
        return data;
    }

    /**
     * Prints both fields, showing "null" for absent data.
     */
    public String toString()
    {
        return "SUM_SCHEDULE[id: " + id + "; data: " + data + "]";
    }
}
