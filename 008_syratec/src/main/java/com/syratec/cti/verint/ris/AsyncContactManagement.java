/*
 * Hands each contact request to the delegate as an executor task, so the caller neither blocks nor
 * sees a ContactManagementException.
 */
package com.syratec.cti.verint.ris;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Sends the requests of a ContactManagement on an executor; a request that cannot be sent is
 * reported to its handler as failed.
 */
public class AsyncContactManagement implements ContactManagement {

    private final Executor executor;
    private final ContactManagement delegate;

    public AsyncContactManagement(Executor executor, ContactManagement delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public void sendRequest(final ContactEvent event, final String agentId, final String agentDataSource,
            final String deviceId, final String deviceDataSource, final Map<String, String> attributes,
            final RestartSession restartSession, final String contactId, final String ruleId, final MediaType mediaType,
            final String sessionId, final ResponseHandler handler) {
        // The task captures the final arguments, and the delegate runs later on the executor's
        // thread; only ContactManagementException is turned into a handler call.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.sendRequest(event, agentId, agentDataSource, deviceId, deviceDataSource, attributes,
                            restartSession, contactId, ruleId, mediaType, sessionId, handler);
                } catch (ContactManagementException e) {
                    // Reported as master whichever server the delegate targets, with error value
                    // -1 and the exception's simple class name as code; the handler is not wrapped
                    // here.
                    handler.onFailed(true, -1, e.getClass().getSimpleName(), e.getMessage());
                }
            }
        });
    }
}
