/*
 * Sends an Invocation elsewhere; NoDistributedService makes the proxy handler fall back locally.
 */
package com.syratec.inf.maintenance.distributed;

import com.syratec.inf.maintenance.NoDistributedService;

public interface RequestForwarder {
	Object forward(Invocation invocation) throws NoDistributedService;
}
