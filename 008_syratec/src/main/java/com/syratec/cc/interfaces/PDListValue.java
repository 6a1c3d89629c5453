/*
 * Serializable description of a dialing list, built either by the full constructor or by the
 * no-argument one plus setters; the id, name and size can be changed later, while the created and
 * modified timestamps are set only by the constructor and have no setters.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A dialing list: its name, the count of its records and when it was created and last changed.
 */
public class PDListValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    /**
     * Count of records, kept as given; setSize does no range check.
     */
    private int size;
    private Timestamp created;
    private Timestamp modified;

    public PDListValue() {
    }

    public PDListValue(Long id, String name, int size, Timestamp created, Timestamp modified) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.created = created;
        this.modified = modified;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns the stored Timestamp object itself, not a copy, so a caller's changes to it show in
     * this value.
     */
    public Timestamp getCreated() {
        return created;
    }

    public Timestamp getModified() {
        return modified;
    }

    @Override
    public String toString() {
        return "PDListValue[id=" + id + ", name=" + name + ", size=" + size + ", created=" + created + ", modified=" + modified + "]";
    }
}
