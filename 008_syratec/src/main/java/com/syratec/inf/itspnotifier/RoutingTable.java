/*
 * Versioned, read-only snapshot of routing items. getItems returns an unmodifiable view, so
 * callers cannot change the items through it, but later changes to the set passed in still show.
 */
package com.syratec.inf.itspnotifier;

import java.util.Collections;
import java.util.Set;

final class RoutingTable {
    private final Set<RoutingItem> items;
    private final long version;

    RoutingTable(Set<RoutingItem> items, long version) {
        this.items = Collections.unmodifiableSet(items);
        this.version = version;
    }

    public Set<RoutingItem> getItems() {
        return items;
    }

    public long getVersion() {
        return version;
    }
}
