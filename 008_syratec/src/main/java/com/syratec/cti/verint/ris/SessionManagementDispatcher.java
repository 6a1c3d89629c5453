package com.syratec.cti.verint.ris;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each request to every SessionManagement registered, in order; the first registered is
 * the primary (master).
 */
public class SessionManagementDispatcher implements SessionManagement {

    private final List<SessionManagement> targets = new CopyOnWriteArrayList<SessionManagement>();

    public void register(SessionManagement target) {
        targets.add(target);
    }

    @Override
    public void sendRequest(SessionEvent event, String callId, String agentId, String agentDataSource,
            String deviceId, String deviceDataSource, Map<String, String> attributes, ResponseHandler handler)
            throws SessionManagementException {
        boolean master = true;
        SessionManagementException failure = null;
        for (SessionManagement target : targets) {
            try {
                target.sendRequest(event, callId, agentId, agentDataSource, deviceId, deviceDataSource, attributes,
                        new MasterFlagHandler(handler, master));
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

    @Override
    public void sendRequest(SessionEvent event, String agentId, String agentDataSource, String deviceId,
            String deviceDataSource, Map<String, String> attributes, String sessionId, ResponseHandler handler)
            throws SessionManagementException {
        boolean master = true;
        SessionManagementException failure = null;
        for (SessionManagement target : targets) {
            try {
                target.sendRequest(event, agentId, agentDataSource, deviceId, deviceDataSource, attributes, sessionId,
                        new MasterFlagHandler(handler, master));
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
