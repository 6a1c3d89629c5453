/*
 * Sends each contact request synchronously to every registered target, in registration order, each
 * with a MasterFlagHandler whose flag is true only for the first.
 */
package com.syratec.cti.verint.ris;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each request to every ContactManagement registered, in order; the first registered is
 * the primary (master).
 */
public class ContactManagementDispatcher implements ContactManagement {

    /**
     * Copy-on-write list: a register call during a send is not seen by that send's loop, which
     * walks a snapshot.
     */
    private final List<ContactManagement> targets = new CopyOnWriteArrayList<ContactManagement>();

    public void register(ContactManagement target) {
        targets.add(target);
    }

    @Override
    public void sendRequest(ContactEvent event, String agentId, String agentDataSource, String deviceId,
            String deviceDataSource, Map<String, String> attributes, RestartSession restartSession, String contactId,
            String ruleId, MediaType mediaType, String sessionId, ResponseHandler handler)
            throws ContactManagementException {
        boolean master = true;
        ContactManagementException failure = null;
        // With no targets nothing is sent, the handler is never called and nothing is thrown.
        // Example: with three targets where the second throws, all three get the request and the
        // second's exception is thrown after the third is sent.
        for (ContactManagement target : targets) {
            try {
                target.sendRequest(event, agentId, agentDataSource, deviceId, deviceDataSource, attributes,
                        restartSession, contactId, ruleId, mediaType, sessionId, new MasterFlagHandler(handler, master));
            } catch (ContactManagementException e) {
                if (failure == null) {
                    failure = e;
                }
            }
            master = false;
        }
        if (failure != null) {
            throw failure;
        }
    }
}
