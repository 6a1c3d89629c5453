package com.syratec.ivr.common;

// Imported by name so that Module never falls back to java.lang.Module.
import com.syratec.ivr.common.Module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A way out of a module: its name (null for the plain way on) and the module it leads to. A
 * branch of a Case module carries the conditions that select it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Branch implements Serializable {

    /**
     * The class is Serializable; a changed shape of fields without a new version number may break
     * reading of stored objects.
     */
    private static final long serialVersionUID = 1L;

    public String name;
    /**
     * Written as the id of the target module, not as a copy of it, so that module must be in the
     * same document with an XML id to be found on reading.
     */
    @XmlIDREF
    private Module descendant;
    @XmlElementWrapper
    public List<Condition> conditions = new ArrayList<Condition>();

    public Branch() {
    }

    public Branch(Module descendant) {
        // A null name marks the plain way on.
        this(null, descendant);
    }

    public Branch(String name, Module descendant) {
        this.name = name;
        this.descendant = descendant;
    }

    public String getName() {
        return name;
    }

    public Module getDescendant() {
        return descendant;
    }

    public void setDescendant(Module descendant) {
        this.descendant = descendant;
    }

    @Override
    public String toString() {
        return "Branch{name=" + name + ", descendant=" + descendant + "}";
    }
}
