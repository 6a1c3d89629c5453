/*
 * Callback receiving the domain, resource type and id a cleanup task reports.
 */
package com.syratec.inf.dbtablewasher;

public interface CleanupListener {
    void syncObject(Long domainId, ResourceType resourceType, Long resourceId);
}
