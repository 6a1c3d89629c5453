/*
 * Moves both session request forms onto an executor, so sendRequest returns at once and throws
 * nothing checked. Each task calls the matching delegate overload and turns a
 * SessionManagementException into a failure report.
 */
package com.syratec.cti.verint.ris;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Sends the requests of a SessionManagement on an executor; a request that cannot be sent is
 * reported to its handler as failed.
 */
public class AsyncSessionManagement implements SessionManagement {

    private final Executor executor;
    private final SessionManagement delegate;

    public AsyncSessionManagement(Executor executor, SessionManagement delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public void sendRequest(final SessionEvent event, final String callId, final String agentId,
            final String agentDataSource, final String deviceId, final String deviceDataSource,
            final Map<String, String> attributes, final ResponseHandler handler) {
        // Call-id form: the delegate runs later on the executor's thread with the captured
        // arguments.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.sendRequest(event, callId, agentId, agentDataSource, deviceId, deviceDataSource,
                            attributes, handler);
                } catch (SessionManagementException e) {
                    // Always reported as master, with value -1 and the exception's simple class
                    // name as code; the handler gets the report directly, unwrapped.
                    handler.onFailed(true, -1, e.getClass().getSimpleName(), e.getMessage());
                }
            }
        });
    }

    @Override
    public void sendRequest(final SessionEvent event, final String agentId, final String agentDataSource,
            final String deviceId, final String deviceDataSource, final Map<String, String> attributes,
            final String sessionId, final ResponseHandler handler) {
        // Session-id form, built on the same pattern as the call-id form; a null sessionId is
        // passed on as it is.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.sendRequest(event, agentId, agentDataSource, deviceId, deviceDataSource, attributes,
                            sessionId, handler);
                } catch (SessionManagementException e) {
                    // Uses the same failure mapping as the call-id form, so the report alone does
                    // not show which form failed.
                    handler.onFailed(true, -1, e.getClass().getSimpleName(), e.getMessage());
                }
            }
        });
    }
}
