/*
 * Mapped superclass that adds a persisted flags value, stored as a bigint and never null, to named
 * entities with a Long id. Its constructors combine id, name and flags.
 */
package com.syratec.datamodel.entities;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
abstract public class FlaggedNamedIdEntity extends NamedIdEntity{
	/**
	 * Stays 0 under the constructors that take no flags argument, which matches the column
	 * default.
	 */
	protected long flags;

    public FlaggedNamedIdEntity()
    {
        super();
    }

    public FlaggedNamedIdEntity(long id)
    {
        super(id);
    }

    public FlaggedNamedIdEntity(long id, String name)
    {
        super(id, name);
    }
    
    public FlaggedNamedIdEntity(long id, long flags)
    {
        super(id);
        this.flags = flags;
    }

    public FlaggedNamedIdEntity(long id, String name, long flags)
    {
        super(id, name);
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
