package com.syratec.cc.conf.ownership;

/**
 * What a role may do with an owned object (an IVR script, ...). The index is the permission's
 * bit within a role's bits (see {@link Role}).
 */
public enum Permission {
    /**
     * Indexes must stay below 3, the gap between role shifts, or one role's bits would overlap
     * another's.
     */
    READ(0),
    WRITE(1),
    VIEW(2);

    private final int index;

    Permission(int index) {
        this.index = index;
    }

    int getIndex() {
        return index;
    }
}
