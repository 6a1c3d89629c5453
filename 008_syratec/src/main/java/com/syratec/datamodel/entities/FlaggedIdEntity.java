/*
 * Mapped superclass that adds a persisted flags value, stored as a bigint and never null, to
 * entities with a Long id.
 */
package com.syratec.datamodel.entities;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
abstract public class FlaggedIdEntity extends IdEntity
{
	/**
	 * Stays 0 unless set by the three-argument constructor or the setter, which matches the column
	 * default.
	 */
	protected long flags;

    public FlaggedIdEntity()
    {
        super();
    }

    public FlaggedIdEntity(long id)
    {
        super(id);
    }

    public FlaggedIdEntity(long id, long flags)
    {
    	super(id);
    	this.flags = flags;
    }
    
	@Column(name = "flags", columnDefinition = "BIGINT(20) NOT NULL DEFAULT 0", nullable = false)
	public long getFlags() {
		return flags;
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}
	
}
