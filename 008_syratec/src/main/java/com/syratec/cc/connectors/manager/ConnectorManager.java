package com.syratec.cc.connectors.manager;

import com.syratec.cc.connectors.ConnectorEvent;
import com.syratec.cc.connectors.ConnectorEventContext;
import com.syratec.cc.connectors.ConnectorExecutionResultInfo;
import com.syratec.cc.interfaces.ConnectorValue;

import java.util.Collection;

import javax.net.ssl.SSLContext;

/**
 * Queues connector work per call and reports the outcomes to the statistics layer.
 */
public interface ConnectorManager
{
    void reinitialize(SSLContext sslcontext);

	void shutdown();

	/**
	 * Execute connectors with flag POST if dispositionIds contains call's disposition ID.
	 * If this layer is not available at the moment, the task is skipped.
	 * @param connectors
	 * @param context
	 * @param event
	 */
    void processConnectors(Collection<ConnectorValue> connectors, ConnectorEventContext context, ConnectorEvent event);

	/**
	 * Processes result of POST connectors execution
	 * @param result
	 */
	void processExecutionResult(ConnectorExecutionResultInfo result);
}
