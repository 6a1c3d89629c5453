package com.syratec.cc.vm.common;

/**
 * Voicemail columns a {@link Selector} can sort by; the lower-case name is the column name.
 */
public enum VoicemailField {
    /**
     * Renaming a constant changes the column sorted by.
     */
    CREATED
}
