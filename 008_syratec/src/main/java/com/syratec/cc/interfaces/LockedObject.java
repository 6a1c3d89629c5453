/*
 * Names a locked object by its type and id string, so it can serve as a key in hash-based sets and
 * maps. equals and hashCode both use just these two fields. Because equals compares getClass, an
 * instance of a subclass never equals a plain LockedObject.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.objects.ObjectType;

import java.io.Serializable;
import java.util.Objects;

/**
 * An object a user has locked for editing, by its type and name. Two locks are equal when they
 * are on the same object.
 */
public class LockedObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ObjectType objectType;
    private final String objectId;

    public LockedObject(ObjectType objectType, String objectId) {
        this.objectType = objectType;
        this.objectId = objectId;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LockedObject other = (LockedObject) o;
        // Objects.equals accepts null on either side, so two locks of the same type that both have
        // a null id are equal.
        return Objects.equals(objectType, other.objectType)
                && Objects.equals(objectId, other.objectId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal locks give equal hashes.
        return Objects.hash(objectType, objectId);
    }

    @Override
    public String toString() {
        return "LockedObject[objectType=" + objectType + ", objectId=" + objectId + "]";
    }
}
