package com.syratec.datamodel.entities;

import com.syratec.inf.interfaces.NamedIdObject;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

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

    /**
     * The light (id and name) form of this entity, detached from it.
     */
    @Transient
    public NamedIdObject<Long> getNamedIdObject()
    {
        return NamedIdObject.Factory.create(getId(), getName());
    }

    /**
     * Copies the id and the name of the given light form into this entity.
     */
    public void setNamedIdObject(NamedIdObject<Long> value)
    {
        // value must not be null. The id is written before the name, and both replace what this
        // entity held.
        setId(value.getId());
        setName(value.getName());
    }
}
