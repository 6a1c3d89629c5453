/*
 * Mapped superclass for entities with a Long id, generated by a custom Hibernate strategy class.
 * The id is compared with isIdentity, which the static collection helpers use to find or remove
 * entities by id. Subclasses must supply getIdentityName.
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
abstract public class IdEntity implements Serializable
{

    /**
     * Null until it is assigned or generated on save.
     */
    protected Long id = null;

    public IdEntity()
    {
        super();
    }

    public IdEntity(long id)
    {
        this.id = id;
    }

    /**
     * Values come from the named generator, which is backed by the EntityIdentifierGenerator
     * strategy class.
     */
    @Id
    @GeneratedValue(generator = "five9")
    @GenericGenerator(name = "five9", strategy = "com.syratec.datamodel.EntityIdentifierGenerator")
    @Column(name = "id", nullable = false)
    public Long getId()
    {
        return this.id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    @Transient
    abstract public String getIdentityName();

    @Transient
    public boolean isIdentity(Long entityId)
    {
        // An entity with no id matches nothing, not even a null argument. Otherwise Long.equals
        // compares values, so 5L matches 5L.
        return (getId() != null ? getId().equals(entityId) : false);
    }

    /// tells whether the collection holds an entity with the given id
    @Transient
    public static boolean isInCollection(Collection<? extends IdEntity> collection, Long entityId)
    {
        // A linear scan that stops at the first match. A null collection throws
        // NullPointerException.
        for (IdEntity entity : collection) {
            if (entity.isIdentity(entityId)) {
                return true;
            }
        }
        return false;
    }

    /// removes the first entity with the given id from the collection and returns it, or null if none matches
    @Transient
    public static <E extends IdEntity> E removeFromCollection(Collection<E> collection, Long entityId)
    {
        Iterator<E> iterator = collection.iterator();

        while (iterator.hasNext()) {
            E entity = iterator.next();
            if (entity.isIdentity(entityId)) {
                // Removing through the iterator avoids ConcurrentModificationException. Only the
                // first match is removed, so later entities with the same id stay.
                iterator.remove();
                return entity;
            }
        }

        return null;
    }

}
