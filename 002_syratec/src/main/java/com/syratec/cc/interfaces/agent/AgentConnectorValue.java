/*
 * An immutable, serializable description of a connector: its id, flags, name, description, target
 * URL, post query, starting message and the ids of the dispositions it applies to. The constructor
 * copies the dispositions and the getter hands out only a read-only view, so the held list cannot
 * change after construction. equals and hashCode cover every field, so two values are equal only
 * when all of them match.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * A classic connector as the agent desktop runs it: where to go, how, and for which dispositions.
 */
public class AgentConnectorValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final long flags;
    private final String name;
    private final String description;
    private final String url;
    private final String postQuery;
    private final String startingConnectorMessage;
    private final Collection<Long> dispositions;

    /**
     * The disposition ids are copied.
     */
    public AgentConnectorValue(Long id, long flags, String name, String description, String url, String postQuery,
                               String startingConnectorMessage, Collection<Long> dispositions) {
        this.id = id;
        this.flags = flags;
        this.name = name;
        this.description = description;
        this.url = url;
        this.postQuery = postQuery;
        this.startingConnectorMessage = startingConnectorMessage;
        // A null collection becomes an empty list, so getDispositions, equals and hashCode never
        // meet null. The copy keeps later changes to the caller's collection out of this value.
        this.dispositions = dispositions == null ? new ArrayList<Long>() : new ArrayList<Long>(dispositions);
    }

    @Override
    public Long getId() {
        return id;
    }

    public long getFlags() {
        return flags;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getPostQuery() {
        return postQuery;
    }

    public String getStartingConnectorMessage() {
        return startingConnectorMessage;
    }

    public Collection<Long> getDispositions() {
        // A read-only view over the internal list: any write through it throws
        // UnsupportedOperationException, and each call returns a new wrapper.
        return Collections.unmodifiableCollection(dispositions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AgentConnectorValue)) {
            return false;
        }
        AgentConnectorValue that = (AgentConnectorValue) o;
        // The lists compare by position, so the same disposition ids in another order make two
        // values unequal.
        return flags == that.flags && Objects.equals(id, that.id) && Objects.equals(name, that.name)
                && Objects.equals(description, that.description) && Objects.equals(url, that.url)
                && Objects.equals(postQuery, that.postQuery)
                && Objects.equals(startingConnectorMessage, that.startingConnectorMessage)
                && dispositions.equals(that.dispositions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, flags, name, description, url, postQuery, startingConnectorMessage, dispositions);
    }

    @Override
    public String toString() {
        // Only id, name, url and flags appear; description, post query, starting message and
        // dispositions are left out.
        return "{id=" + id + " name=" + name + " url=" + url + " flags=" + flags + '}';
    }
}
