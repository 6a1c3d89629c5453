package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.DiffCollection;

import java.util.Objects;

/**
 * An agent group with the ids of its users. The users are a diff collection, so additions and
 * removals can be saved one by one.
 */
public class AgentGroupFullValue extends NamedValue implements NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String description;
    /**
     * Starts empty and is never replaced; callers change users through the collection getUsers
     * returns.
     */
    private DiffCollection<Long> users = new DiffCollection<Long>();

    /**
     * The description starts null.
     */
    public AgentGroupFullValue(Long id, String name) {
        this.id = id;
        this.name = name;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public DiffCollection<Long> getUsers() {
        return users;
    }

    /**
     * A value without an id equals only itself; otherwise ids and every field must match.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (id == null || !(other instanceof AgentGroupFullValue)) {
            return false;
        }
        AgentGroupFullValue that = (AgentGroupFullValue) other;
        return id.equals(that.id) && Objects.equals(name, that.name) && Objects.equals(description, that.description)
                && Objects.equals(users, that.users);
    }

    @Override
    public int hashCode() {
        // Users are left out of the hash. This is still consistent, because equal values already
        // share id, name and description.
        return Objects.hash(id, name, description);
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + " description=" + description + " users=" + users + '}';
    }
}
