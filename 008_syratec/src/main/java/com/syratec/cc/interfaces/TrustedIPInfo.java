package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The IP address ranges users may connect from, and whether that restriction is on.
 */
public class TrustedIPInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean accessControlEnabled;
    private final List<IPRange> items;

    public TrustedIPInfo(boolean accessControlEnabled, List<IPRange> items) {
        this.accessControlEnabled = accessControlEnabled;
        // Copied, so later changes to the caller's list do not show here. A null list becomes
        // empty, and validate then passes.
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    public boolean isAccessControlEnabled() {
        return accessControlEnabled;
    }

    /**
     * Returns the live list, so changes made through it are seen by validate.
     */
    public List<IPRange> getItems() {
        return items;
    }

    /**
     * Checks every range.
     *
     * @throws IllegalIPRangeException for the first range that is not valid
     */
    public void validate() throws IllegalIPRangeException {
        for (IPRange range : items) {
            range.validate();
        }
    }

    @Override
    public String toString() {
        return "TrustedIPInfo[accessControlEnabled=" + accessControlEnabled + ", items=" + items + "]";
    }
}
