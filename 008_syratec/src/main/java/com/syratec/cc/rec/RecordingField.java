package com.syratec.cc.rec;

/**
 * Recording columns a {@link com.syratec.cc.vm.common.Selector} can sort by; the lower-case name
 * is the column name.
 */
public enum RecordingField {
    /**
     * The lower-case constant name is the column, so renaming a constant changes what is sorted
     * by.
     */
    CREATED,
    PD_CAMPAIGN_FK
}
