/*
 * Serializable value identifying an IVR script by a Long id, with a changeable name and an
 * optional description. Equality and the hash code depend on the id alone, so two values with the
 * same id but different names are equal.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of an IVR script: id, name and description.
 */
public class IvrScriptLightValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String description;

    public IvrScriptLightValue(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public IvrScriptLightValue(Long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * Takes only the id and name from any named id object, so the description stays null, as it
     * does with the two-argument constructor.
     */
    public IvrScriptLightValue(NamedIdObject<Long> object) {
        this(object.getId(), object.getName());
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Values of the same class are equal when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so a subclass instance is never equal to a plain
        // IvrScriptLightValue, even with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two values whose ids are both null count as equal, because Objects.equals treats two
        // nulls as equal.
        return Objects.equals(id, ((IvrScriptLightValue) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the id alone; a null id gives 0.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "IvrScriptLightValue[id=" + id + ", name=" + name + ", description=" + description + "]";
    }
}
