/*
 * Builds a ConnectorManagerImpl from the service's domain id and event logger, using the given
 * thread factory.
 */
package com.syratec.cc.connectors.manager;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactory;

public class ConnectorManagerFactory
{
	public static ConnectorManager construct(CallCenterService ccs, F9ThreadFactory threadFactory)
	{
		return new ConnectorManagerImpl(ccs.getDomainId(), threadFactory, ccs.getEventLogger());
	}
}
