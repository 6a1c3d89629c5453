/*
 * Gives resource listeners default callbacks, so a subclass overrides only the notifications it
 * needs.
 */
package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.resources.ResourceType;

public abstract class ResourceListenerHelper implements ResourceListener {
    public void onResourceMigrated(ResourceType type, Object resource) {
    }

    public ResourceMigrationMode onResourceMovedIn(ResourceType type,
        Object resource) {
        // A moved-in resource defaults to blocking migration unless a subclass returns ASYNC.
        return ResourceMigrationMode.SYNC;
    }

    public void onResourceMovedOut(ResourceType type, Object resource) {
    }    
}
