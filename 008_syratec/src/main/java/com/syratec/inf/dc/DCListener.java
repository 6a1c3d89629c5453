/*
 * Callback pair for data changes in a domain: one call before the change and one after it, each
 * with the affected resources.
 */
package com.syratec.inf.dc;

import java.util.List;

public interface DCListener {

    public void onDataModificationStarted(final Long domainId, final List<? extends Resource> resources);

    public void onDataModificationCompleted(final Long domainId, final List<? extends Resource> resources);
}
