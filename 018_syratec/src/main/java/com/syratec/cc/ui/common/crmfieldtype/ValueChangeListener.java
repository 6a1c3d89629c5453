package com.syratec.cc.ui.common.crmfieldtype;

/** Hears the value of a typed component change by the user. */
public interface ValueChangeListener {

    /** The new value, as database text (null for no value). */
    void valueChanged(String newValue);
}
