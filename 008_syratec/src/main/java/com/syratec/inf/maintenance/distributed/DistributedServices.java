/*
 * Declares a single operation, migrateChannelService, taking and returning nothing.
 */
package com.syratec.inf.maintenance.distributed;

public interface DistributedServices {
	void migrateChannelService();
}
