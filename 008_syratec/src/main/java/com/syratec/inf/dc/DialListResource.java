/*
 * An id-only resource of type DIAL_LIST that carries no payload; ResourceFactory builds it from
 * the id.
 */
package com.syratec.inf.dc;

import java.io.Serializable;

public class DialListResource extends AbstractResource implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Long id;

	public DialListResource(Long id)
	{
		this.id = id;
	}

	public ResourceType getType()
	{
		return ResourceType.DIAL_LIST;
	}

	public Long getId()
	{
		return id;
	}

	public Object getData()
	{
		return null;
	}

	public String toString()
	{
		return "DIAL_LIST[" + id + ']';
	}

	/**
	 * Folds the long id into an int and adds 629; an id of 5 gives 634.
	 */
	public int hashCode()
	{
		return 629 + ((int) (id ^ id >>> 32));
	}
}
