/*
 * Immutable snapshot of a campaign profile for the agent side. It holds an id, a name, the
 * field-view mode, the field views, one flag and a disposition layout string. The constructor
 * copies the given field views into its own list, turning null into an empty list. The getter
 * returns a read-only view of that list. Equality and hashing cover all six fields, and field-view
 * order counts.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.cc.interfaces.DialProfileFieldViewMode;
import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * The part of a dial profile the agent desktop needs: field layout and disposition layout.
 */
public class AgentCampaignProfileValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final DialProfileFieldViewMode dialProfileFieldViewMode;
    /**
     * Always an ArrayList owned by this object and never null, which lets equals call
     * fieldViews.equals without a null check.
     */
    private final Collection<FieldViewFullValue> fieldViews;
    private final boolean ctiForceToViewCavs;
    private final String dispositionsUILayout;

    /**
     * The field views are copied.
     */
    public AgentCampaignProfileValue(Long id, String name, DialProfileFieldViewMode dialProfileFieldViewMode,
                                     Collection<FieldViewFullValue> fieldViews, boolean ctiForceToViewCavs,
                                     String dispositionsUILayout) {
        this.id = id;
        this.name = name;
        this.dialProfileFieldViewMode = dialProfileFieldViewMode;
        // Null becomes an empty list, so a profile built with null equals one built with an empty
        // collection. The copy is shallow: the list is new, but the FieldViewFullValue objects are
        // shared with the caller.
        this.fieldViews = fieldViews == null ? new ArrayList<FieldViewFullValue>()
                : new ArrayList<FieldViewFullValue>(fieldViews);
        this.ctiForceToViewCavs = ctiForceToViewCavs;
        this.dispositionsUILayout = dispositionsUILayout;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public DialProfileFieldViewMode getDialProfileFieldViewMode() {
        return dialProfileFieldViewMode;
    }

    public Collection<FieldViewFullValue> getFieldViews() {
        // A read-only view over the internal list, not a copy: callers cannot add or remove
        // entries, but the elements are the shared objects.
        return Collections.unmodifiableCollection(fieldViews);
    }

    public boolean getCtiForceToViewCavs() {
        return ctiForceToViewCavs;
    }

    public String getDispositionsUILayout() {
        return dispositionsUILayout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so a subclass instance can compare equal.
        if (!(o instanceof AgentCampaignProfileValue)) {
            return false;
        }
        AgentCampaignProfileValue that = (AgentCampaignProfileValue) o;
        // The list comparison depends on order: the same field views in a different order make two
        // profiles unequal.
        return ctiForceToViewCavs == that.ctiForceToViewCavs && Objects.equals(id, that.id)
                && Objects.equals(name, that.name) && dialProfileFieldViewMode == that.dialProfileFieldViewMode
                && fieldViews.equals(that.fieldViews) && Objects.equals(dispositionsUILayout, that.dispositionsUILayout);
    }

    @Override
    public int hashCode() {
        // The list's hash also depends on element order, which keeps it consistent with equals.
        return Objects.hash(id, name, dialProfileFieldViewMode, fieldViews, ctiForceToViewCavs, dispositionsUILayout);
    }

    @Override
    public String toString() {
        // Leaves out the field views, the flag and the layout, so unequal profiles can print the
        // same text.
        return "{id=" + id + " name=" + name + " fieldViewMode=" + dialProfileFieldViewMode + '}';
    }
}
