/*
 * Fans an agent request out as two executor tasks, one per server, and returns without waiting, so
 * sendRequest declares no checked exception. Each task wraps the caller's handler in a
 * MasterFlagHandler, which fixes the reported master flag to the server's role whatever that
 * server reports. With a multi-threaded executor the handler may be called from two threads at
 * once.
 */
package com.syratec.cti.verint.ris;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Sends each agent request to the primary and to the secondary RIS, both on the executor; the
 * handler is told of each, the primary as master.
 */
public class AgentMgmtPrimarySecondary implements AgentManagement {

    private final Executor executor;
    private final AgentManagement primary;
    private final AgentManagement secondary;

    public AgentMgmtPrimarySecondary(Executor executor, AgentManagement primary, AgentManagement secondary) {
        this.executor = executor;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void sendRequest(AgentEvent event, String agentId, String agentDataSource, String deviceId,
            String deviceDataSource, Map<String, String> attributes, ResponseHandler handler) {
        // The primary is submitted first, but when each task runs is up to the executor; an
        // exception from execute here keeps the secondary from being submitted.
        send(primary, true, event, agentId, agentDataSource, deviceId, deviceDataSource, attributes, handler);
        send(secondary, false, event, agentId, agentDataSource, deviceId, deviceDataSource, attributes, handler);
    }

    private void send(final AgentManagement target, final boolean master, final AgentEvent event,
            final String agentId, final String agentDataSource, final String deviceId, final String deviceDataSource,
            final Map<String, String> attributes, final ResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ResponseHandler h = new MasterFlagHandler(handler, master);
                try {
                    target.sendRequest(event, agentId, agentDataSource, deviceId, deviceDataSource, attributes, h);
                } catch (AgentManagementException e) {
                    // A request that could not be sent is reported as failed, with error value -1
                    // and the exception's simple class name as its code.
                    h.onFailed(master, -1, e.getClass().getSimpleName(), e.getMessage());
                }
            }
        });
    }
}
