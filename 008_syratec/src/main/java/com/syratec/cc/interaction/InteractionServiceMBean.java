package com.syratec.cc.interaction;

import com.syratec.ivr.engine.MediaType;

import java.util.Map;

/**
 * Visual IVR server API.
 */
public interface InteractionServiceMBean {
    /**
     * The JMX object name under which the service is looked up. Both the interaction service and
     * the remote debug proxy use this name.
     */
    String OBJECT_NAME = "five9.cc.interaction:service=InteractionService";

    /**
     * Create new session with handler id calculated based on DNIS.
     *
     * @param dnis used to generate session handler id to be initiated
     * @param initVars initial values for variables
     * @param clientAddress internet address of client (remote IP address)
     * @param backendId optional value of backend id in MediaEngine
     * @return event containing first state of newly created session
     * @throws InteractionHandlerNotFoundException thrown if no handlers registered for given DNIS.
     */
    InteractionEvent<VisualIvrScript> startSession(InteractionDnis dnis,
        Map<VariableId, String> initVars, String clientAddress, MediaType mediaType, String backendId)
        throws InteractionHandlerNotFoundException,
        InteractionException;


    /** Updates session inactivityExpiration */
    void updateTimeout(String sessionId) throws InteractionSessionNotFoundException;

    /**
     * Submit input synchronousely.
     * @return event that occurred after input
     */
    InteractionEvent<VisualIvrModule> submitSyncInput(String sessionId, VisualIvrInput input) throws InteractionException;

    /**
     * submit input asynchronously.
     */
    void submitInput(String sessionId, VisualIvrInput input) throws InteractionSessionNotFoundException;

    /**
     * Returns last event that occurred in session.
     *
     */
    InteractionEvent<VisualIvrModule> getSessionState(String sessionId) throws InteractionSessionNotFoundException;

    /**
     * Cancels session continuation. For example, this call can be used if user has hanged up the call.
     */
    void cancelSession(String sessionId) throws InteractionSessionNotFoundException;

    /**
     * Cancel client sesssion gracefully, i.e. originated by user.
     */
    void cancelCallback(String sessionId) throws InteractionSessionNotFoundException;
}
