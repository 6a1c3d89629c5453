/*
 * Serializable value describing an IVR resource without its content, identified by a Long id. The
 * id, name and description can be changed after construction, but the type is final, so a value
 * keeps the kind of resource it was built with. The copy constructor takes all four fields from
 * another value, and IvrResourceFullValue builds on it to add the content.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

/**
 * An IVR resource (grammar or alphanumeric input definition) without its content: id, name, type
 * and description.
 */
public class IvrResourceLightValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private final IvrResourceType type;
    private String description;

    public IvrResourceLightValue(Long id, String name, IvrResourceType type, String description) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.description = description;
    }

    /**
     * Copies id, name, type and description from other; a null other throws NullPointerException
     * when its fields are read.
     */
    public IvrResourceLightValue(IvrResourceLightValue other) {
        this(other.id, other.name, other.type, other.description);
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

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public IvrResourceType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Leaves out the description and uses the runtime class name, so a subclass prints under
        // its own name, e.g. IvrResourceFullValue[id=7, name=menu, type=GRAMMAR_FILE].
        return getClass().getSimpleName() + "[id=" + id + ", name=" + name + ", type=" + type + "]";
    }
}
