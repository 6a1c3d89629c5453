package com.syratec.cc.ui.common.crmfieldtype;

/** Gives the pattern a typed component shows its value in (null keeps the component's own). */
public interface DisplayFormatGetter {

    String getDisplayFormat();
}
