package com.syratec.cc.connectors;

/**
 * Runs the requests of the connectors: on the server as HTTP requests, on the agent desktop by
 * opening a browser.
 */
public interface ConnectorExecutor {

    /**
     * Runs one connector.
     *
     * @return the HTTP status, or a negative code of {@link ConnectorExecutionUtil} on failure
     */
    int execute(ConnectorExecutorData connectorExecutorData);

    /** Reports what came of the connectors of one event. */
    void complete(ConnectorExecutionResultInfo connectorExecutionResult);
}
