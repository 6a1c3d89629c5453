/*
 * Serializable value object for a named, described group of local ANIs with a Long id. The ANIs
 * sit in a DiffCollection that the full constructor fills through set. getLocalAnis returns that
 * same collection, so callers edit the group's own copy.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.DiffCollection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public class ANIGroupValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String description;

    private DiffCollection<LocalANIValue> anis = new DiffCollection<>();

    public ANIGroupValue() {
    }

    public ANIGroupValue(String name, String description, Collection<LocalANIValue> anis) {
        // Delegates with a null id.
        this(null, name, description, anis);
    }

    public ANIGroupValue(Long id, String name, String description, Collection<LocalANIValue> anis) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.anis.set(anis);
    }

    /**
     * Sets only the id; name and description stay null, and the ANI collection is the freshly
     * created one with nothing set.
     */
    public ANIGroupValue(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public DiffCollection<LocalANIValue> getLocalAnis() {
        return anis;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Converts the ANI values to an array so that Arrays.toString formats each element.
        return "ANIGroupValue [id=" + id + ", name=" + name + ", description=" + description + ", anis=" + Arrays.toString(anis.getValues().toArray()) + "]";
    }

}
