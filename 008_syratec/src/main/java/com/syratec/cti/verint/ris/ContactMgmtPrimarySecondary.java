/*
 * Fans a contact request out as two executor tasks, primary then secondary, and returns without
 * waiting. The eleven arguments are bundled in a Request so each task carries them. Each task
 * wraps the caller's handler in a MasterFlagHandler set to its server's role and turns a
 * ContactManagementException into a failure report.
 */
package com.syratec.cti.verint.ris;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Sends each contact request to the primary and to the secondary RIS, both on the executor; the
 * handler is told of each, the primary as master.
 */
public class ContactMgmtPrimarySecondary implements ContactManagement {

    private final Executor executor;
    private final ContactManagement primary;
    private final ContactManagement secondary;

    public ContactMgmtPrimarySecondary(Executor executor, ContactManagement primary, ContactManagement secondary) {
        this.executor = executor;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void sendRequest(ContactEvent event, String agentId, String agentDataSource, String deviceId,
            String deviceDataSource, Map<String, String> attributes, RestartSession restartSession, String contactId,
            String ruleId, MediaType mediaType, String sessionId, ResponseHandler handler) {
        // Two Request objects are built with the same values, and both hold the same attributes
        // map, so a change to that map before a task runs is seen by that task.
        send(primary, true, new Request(event, agentId, agentDataSource, deviceId, deviceDataSource, attributes,
                restartSession, contactId, ruleId, mediaType, sessionId), handler);
        // If execute throws for the primary, this line is not reached and the secondary request is
        // never sent.
        send(secondary, false, new Request(event, agentId, agentDataSource, deviceId, deviceDataSource, attributes,
                restartSession, contactId, ruleId, mediaType, sessionId), handler);
    }

    /** The arguments of one request. */
    private static final class Request {
        /**
         * The fields are final and set once in the constructor, so a task on another thread sees
         * them fully built.
         */
        final ContactEvent event;
        final String agentId;
        final String agentDataSource;
        final String deviceId;
        final String deviceDataSource;
        final Map<String, String> attributes;
        final RestartSession restartSession;
        final String contactId;
        final String ruleId;
        final MediaType mediaType;
        final String sessionId;

        Request(ContactEvent event, String agentId, String agentDataSource, String deviceId, String deviceDataSource,
                Map<String, String> attributes, RestartSession restartSession, String contactId, String ruleId,
                MediaType mediaType, String sessionId) {
            this.event = event;
            this.agentId = agentId;
            this.agentDataSource = agentDataSource;
            this.deviceId = deviceId;
            this.deviceDataSource = deviceDataSource;
            this.attributes = attributes;
            this.restartSession = restartSession;
            this.contactId = contactId;
            this.ruleId = ruleId;
            this.mediaType = mediaType;
            this.sessionId = sessionId;
        }
    }

    private void send(final ContactManagement target, final boolean master, final Request r,
            final ResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag comes from the role given to send, not from what the target reports.
                ResponseHandler h = new MasterFlagHandler(handler, master);
                try {
                    target.sendRequest(r.event, r.agentId, r.agentDataSource, r.deviceId, r.deviceDataSource,
                            r.attributes, r.restartSession, r.contactId, r.ruleId, r.mediaType, r.sessionId, h);
                } catch (ContactManagementException e) {
                    // Value -1 and the exception's simple class name as code mark a request that
                    // was never sent, as in the other fan-out classes.
                    h.onFailed(master, -1, e.getClass().getSimpleName(), e.getMessage());
                }
            }
        });
    }
}
