package com.syratec.ivr.common;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A reference from a script to an object configured outside it (a prompt, skill, user, campaign,
 * disposition, script...). The id and the name are both kept, so a script moved to another domain
 * can find the object again by its name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ExternalObject implements NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields may be null, as after the no-argument constructor used when reading XML.
     */
    private Long id;
    private String name;

    public ExternalObject() {
    }

    public ExternalObject(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public ExternalObject(ExternalObject other) {
        // Throws NullPointerException when other is null.
        this(other.id, other.name);
    }

    /**
     * A reference to the given object; null for null.
     */
    public static ExternalObject createExternalObject(NamedIdObject<Long> object) {
        return object == null ? null : new ExternalObject(object.getId(), object.getName());
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExternalObject)) {
            return false;
        }
        ExternalObject other = (ExternalObject) o;
        // Both id and name must match, so two references with the same id but different names are
        // not equal.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects hash alike.
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        // For example "Sales(12)", or "null(null)" when nothing is set.
        return name + "(" + id + ")";
    }
}
