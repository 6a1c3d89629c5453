/*
 * Passes each session request, in either form, synchronously to every registered target in
 * registration order. Both overloads capture their arguments in a lambda of the private Request
 * type and hand it to dispatch. Dispatch owns the loop, the master flag and the failure rule, so a
 * change there applies to both forms.
 */
package com.syratec.cti.verint.ris;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each request to every SessionManagement registered, in order; the first registered is
 * the primary (master).
 */
public class SessionManagementDispatcher implements SessionManagement {

    /**
     * Copy-on-write list: targets registered during a dispatch are not seen by that dispatch's
     * loop.
     */
    private final List<SessionManagement> targets = new CopyOnWriteArrayList<SessionManagement>();

    public void register(SessionManagement target) {
        targets.add(target);
    }

    @Override
    public void sendRequest(SessionEvent event, String callId, String agentId, String agentDataSource,
            String deviceId, String deviceDataSource, Map<String, String> attributes, ResponseHandler handler)
            throws SessionManagementException {
        dispatch(handler, (target, targetHandler) -> target.sendRequest(event, callId, agentId, agentDataSource,
                deviceId, deviceDataSource, attributes, targetHandler));
    }

    @Override
    public void sendRequest(SessionEvent event, String agentId, String agentDataSource, String deviceId,
            String deviceDataSource, Map<String, String> attributes, String sessionId, ResponseHandler handler)
            throws SessionManagementException {
        dispatch(handler, (target, targetHandler) -> target.sendRequest(event, agentId, agentDataSource, deviceId,
                deviceDataSource, attributes, sessionId, targetHandler));
    }

    /**
     * Lets one loop serve both overloads; its send may throw the checked
     * SessionManagementException, which the java.util.function interfaces do not allow.
     */
    private interface Request {
        void send(SessionManagement target, ResponseHandler handler) throws SessionManagementException;
    }

    /**
     * Every target gets the request, even after one fails; the first failure is thrown afterwards.
     */
    private void dispatch(ResponseHandler handler, Request request) throws SessionManagementException {
        boolean master = true;
        SessionManagementException failure = null;
        // Example: with targets A, B and C where B throws, A gets master true and B and C get
        // false, and B's exception is thrown after C is sent; with no targets the method returns
        // and the handler is never called.
        for (SessionManagement target : targets) {
            try {
                request.send(target, new MasterFlagHandler(handler, master));
            } catch (SessionManagementException e) {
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
