/*
 * Builds the three kinds of RIS client for a server address, each an anonymous class that sends
 * every call to fail(). None of the returned sendRequest methods throws, so callers learn of a
 * failure only through the handler, where it is always reported as master.
 */
package com.syratec.cti.verint.ris.impl;

import com.syratec.cti.verint.ris.AgentEvent;
import com.syratec.cti.verint.ris.AgentManagement;
import com.syratec.cti.verint.ris.ContactEvent;
import com.syratec.cti.verint.ris.ContactManagement;
import com.syratec.cti.verint.ris.MediaType;
import com.syratec.cti.verint.ris.ResponseHandler;
import com.syratec.cti.verint.ris.SessionEvent;
import com.syratec.cti.verint.ris.SessionManagement;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the clients of a Verint Recorder Integration Service (RIS) server. The RIS server is an
 * outside host whose protocol client is not part of this build: the clients given here log each
 * request and report it to the handler as failed (error value -1, code "RIS_UNAVAILABLE"), so the
 * notifiers run as they do when the recorder cannot be reached.
 */
public class VerintProvider {

    private static final Logger LOG = LoggerFactory.getLogger(VerintProvider.class);

    /**
     * Every report from these clients carries this errorCode, while the async and fan-out classes
     * use an exception's simple class name, so a handler can tell the two apart by this value.
     */
    public static final String ERROR_CODE = "RIS_UNAVAILABLE";

    public AgentManagement getAgentManagement(boolean secure, String host, int port, int connectTimeoutMs,
            int readTimeoutMs) {
        // The address is built once per client and used only for the log line and the failure
        // message.
        final String server = url(secure, host, port);
        return new AgentManagement() {
            @Override
            public void sendRequest(AgentEvent event, String agentId, String agentDataSource, String deviceId,
                    String deviceDataSource, Map<String, String> attributes, ResponseHandler handler) {
                fail(server, event, agentId, handler);
            }
        };
    }

    public ContactManagement getContactManagement(boolean secure, String host, int port, int connectTimeoutMs,
            int readTimeoutMs) {
        final String server = url(secure, host, port);
        return new ContactManagement() {
            @Override
            public void sendRequest(ContactEvent event, String agentId, String agentDataSource, String deviceId,
                    String deviceDataSource, Map<String, String> attributes, RestartSession restartSession,
                    String contactId, String ruleId, MediaType mediaType, String sessionId, ResponseHandler handler) {
                fail(server, event, agentId, handler);
            }
        };
    }

    /**
     * Both session forms behave the same way; neither the callId nor the sessionId is logged.
     */
    public SessionManagement getSessionManagement(boolean secure, String host, int port, int connectTimeoutMs,
            int readTimeoutMs) {
        final String server = url(secure, host, port);
        return new SessionManagement() {
            @Override
            public void sendRequest(SessionEvent event, String callId, String agentId, String agentDataSource,
                    String deviceId, String deviceDataSource, Map<String, String> attributes, ResponseHandler handler) {
                fail(server, event, agentId, handler);
            }

            @Override
            public void sendRequest(SessionEvent event, String agentId, String agentDataSource, String deviceId,
                    String deviceDataSource, Map<String, String> attributes, String sessionId, ResponseHandler handler) {
                fail(server, event, agentId, handler);
            }
        };
    }

    private static String url(boolean secure, String host, int port) {
        return (secure ? "https" : "http") + "://" + host + ":" + port;
    }

    /**
     * The event is taken as Object so that one method serves agent, contact and session events;
     * only its toString reaches the log.
     */
    private static void fail(String server, Object event, String agentId, ResponseHandler handler) {
        LOG.debug("RIS {}: {} of agent {} not sent, no RIS client", server, event, agentId);
        // A null handler is allowed, and the request is then only logged.
        if (handler != null) {
            // Reported on the calling thread before sendRequest returns; when a MasterFlagHandler
            // wraps the handler, its own flag replaces the master true given here.
            handler.onFailed(true, -1, ERROR_CODE, "No RIS client for " + server);
        }
    }
}
