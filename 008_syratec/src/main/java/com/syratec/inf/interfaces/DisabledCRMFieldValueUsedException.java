package com.syratec.inf.interfaces;

import java.util.Map;
import java.util.Set;

/**
 * Values switched off in contact fields are still used; gives, by field name, the values and where
 * they are used.
 */
public class DisabledCRMFieldValueUsedException extends InfException {

    private static final long serialVersionUID = 1L;

    private final Map<String, Set<String>> usages;

    public DisabledCRMFieldValueUsedException(Map<String, Set<String>> usages) {
        super("Disabled field values are in use: " + usages);
        // Kept as given, not copied, so later changes to the map show in getUsages. The map's
        // toString is also in the message.
        this.usages = usages;
    }

    public Map<String, Set<String>> getUsages() {
        return usages;
    }
}
