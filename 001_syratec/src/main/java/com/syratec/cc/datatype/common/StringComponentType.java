/*
 * Lists the kinds of component a text field may be shown with.
 */
package com.syratec.cc.datatype.common;

public enum StringComponentType {
    EMAIL,
    MULTILINE_TEXT,
    TEXT,
    URL
}
