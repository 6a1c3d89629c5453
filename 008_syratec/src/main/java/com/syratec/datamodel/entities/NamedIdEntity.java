package com.syratec.datamodel.entities;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Entity with a name column; subclasses override the column's constraints with @AttributeOverride.
 */
@MappedSuperclass
abstract public class NamedIdEntity extends IdEntity
{
    /**
     * Null until set by a constructor or setter.
     */
    protected String name = null;

    public NamedIdEntity()
    {
        super();
    }

    public NamedIdEntity(long id)
    {
        super(id);
    }

    public NamedIdEntity(long id, String name)
    {
        super(id);
        this.name = name;
    }

    @Column(name = "name")
    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
