/*
 * Pairs a contact field with the label a view gives it. The field's type, restrictions and view
 * type come straight from the wrapped field, and toString gives the label, so a list or combo box
 * of these shows the viewed names.
 */
package com.syratec.cc.ui;

import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.interfaces.CRMFieldViewType;

import java.util.Collection;

/** A contact field as the user sees it: the field and the name its view gives it. */
public class ViewedCRMField {

    private final AgentCRMFieldInfoLight field;
    private final String viewedName;

    public ViewedCRMField(AgentCRMFieldInfoLight field, String viewedName) {
        this.field = field;
        // A null label falls back to the field's own name, so a view does not have to give one.
        this.viewedName = viewedName == null ? field.getName() : viewedName;
    }

    public String getName() {
        return field.getName();
    }

    public String getViewedName() {
        return viewedName;
    }

    public CRMFieldDataType getDataType() {
        return field.getDataType();
    }

    public Collection<CRMFieldRestrictionValue> getRestrictions() {
        return field.getRestrictions();
    }

    public CRMFieldViewType getViewType() {
        return field.getViewType();
    }

    @Override
    public String toString() {
        return viewedName;
    }
}
