/*
 * Enum with two constants, DESCRIPTION and NAME, each naming a field of an object.
 */
package com.syratec.cc.interfaces;

public enum I18nObjectField {
    DESCRIPTION,
    NAME
}
