/*
 * Immutable agent group made of an id, a name and the ids of its users. The constructor copies the
 * user ids into its own list, turning null into an empty list. The getter gives a read-only view.
 * Equality compares all three fields, and the order of users counts.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * An agent group as agents see it: its name and the ids of its users.
 */
public class AgentGroupValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final Collection<Long> users;

    /**
     * The user ids are copied.
     */
    public AgentGroupValue(Long id, String name, Collection<Long> users) {
        this.id = id;
        this.name = name;
        // The copy keeps later changes to the caller's collection out of the group. It keeps the
        // caller's iteration order and any duplicate ids.
        this.users = users == null ? new ArrayList<Long>() : new ArrayList<Long>(users);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Collection<Long> getUsers() {
        // A read-only view over the internal list: callers can read but not change the members.
        return Collections.unmodifiableCollection(users);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AgentGroupValue)) {
            return false;
        }
        AgentGroupValue that = (AgentGroupValue) o;
        // List equality depends on order, so users [1, 2] and [2, 1] make two groups unequal.
        return Objects.equals(id, that.id) && Objects.equals(name, that.name) && users.equals(that.users);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, users);
    }

    @Override
    public String toString() {
        // Prints the whole user id list, which grows with the group.
        return "{id=" + id + " name=" + name + " users=" + users + '}';
    }
}
