package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.resources.ResourceType;

/**
 * Implement by who is interested in resources migration.
 *  
 */
public interface ResourceListener {
    void onResourceMovedOut(ResourceType type, Object resource);

    /**
     * The returned mode says whether the incoming resource migrates synchronously or
     * asynchronously.
     */
    ResourceMigrationMode onResourceMovedIn(ResourceType type, Object resource);

    void onResourceMigrated(ResourceType type, Object resource);
}
