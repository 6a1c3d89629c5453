/*
 * Short-id counterpart of IdEntity, with its own generator strategy class and the same id
 * comparison. Its removal helper is protected, so only subclasses and classes in the same package
 * can use it, and there is no membership check.
 */
package com.syratec.datamodel.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

@MappedSuperclass
abstract public class ShortIdEntity implements Serializable
{

    /**
     * Null until it is assigned or generated on save.
     */
    protected Short id = null;
    
    public ShortIdEntity()
    {
        super();
    }

    public ShortIdEntity(short id)
    {
        this.id = id;
    }

    @Id
    @GeneratedValue(generator = "five9")
    @GenericGenerator(name = "five9", strategy = "com.syratec.datamodel.EntityShortIdGenerator")
    @Column(name = "id", nullable = false)
    public Short getId()
    {
        return this.id;
    }

    public void setId(Short id)
    {
        this.id = id;
    }

    @Transient
    abstract public String getIdentityName();

    @Transient
    public boolean isIdentity(Short entityId)
    {
        // An entity with no id never matches. Short.equals matches only another Short with the
        // same value.
        return (getId() != null ? getId().equals(entityId) : false);
    }

    /// removes the first entity with the given id from the collection and returns it, or null if none matches
    @Transient
    protected static <E extends ShortIdEntity> E removeFromCollection(Collection<E> collection, Short entityId)
    {
        Iterator<E> iterator = collection.iterator();

        while (iterator.hasNext()) {
            E entity = iterator.next();
            if (entity.isIdentity(entityId)) {
                // Removing through the iterator keeps the iteration valid. Only the first entity
                // with a matching id is removed.
                iterator.remove();
                return entity;
            }
        }

        return null;
    }

}
