package com.syratec.inf.interfaces;

/**
 * Each option present in the set turns its behaviour on; an empty set keeps both defaults.
 */
public enum LookupCRMSessionsOption {
    /**
     * Should all contact dial attempts be included in lookup. False is default.
     */
    INCLUDE_ALL_DIAL_ATTEMPTS,

    /**
     * Should records posted by other agents be included in lookup. False is default.
     */
    INCLUDE_POSTED_BY_OTHER_USERS;
}
