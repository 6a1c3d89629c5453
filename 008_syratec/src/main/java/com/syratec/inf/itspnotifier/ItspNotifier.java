/*
 * Receives routing changes: ItspEndpoint calls clear with its group at startup and update with
 * chunks of changed items; an ItspException makes it retry.
 */
package com.syratec.inf.itspnotifier;

import java.util.Collection;

interface ItspNotifier {
    void clear(long planId, long version) throws ItspException, InterruptedException;
    void update(Collection<RoutingItem> items, long version) throws ItspException, InterruptedException;
}
