package com.syratec.cc.interaction;

import com.syratec.ivr.debug.RemoteDebugService;
import com.syratec.ivr.engine.MediaType;

import java.sql.SQLException;
import java.util.Map;

import javax.naming.NamingException;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Finds the interaction service host for a domain and returns JMX proxies for it.
 */
public interface InteractionServiceLocator {

    /**
     * Retrieves interaction service from DB based on a domain ID. If there are more then one interaction service
     * available, it will pick any.
     *
     * In order to initiate new interaction, clients should use @see startNewInteraction method.
     *
     * @param domainId domainId where call is being placed.
     * @return instance of InteractionServiceMBean. This instance will be a JMX proxy.
     *
     */
    InteractionServiceMBean getInteractionService(Long domainId) throws SQLException, NamingException;

    /**
     * Starts new interaction.
     *
     * Lookups for interaction service using domainId provided.
     * Starts interaction using provided parameters.
     * @param request interaction request
     * @return InteractionResponse object with service and interaction events.
     * @throws SQLException if DB failures occurred
     * @throws NamingException if lookup failures occurred
     * @throws InteractionException if interaction service failed to process request
     */

    InteractionResponse startNewInteraction(@NonNull InteractionRequest request)
            throws SQLException, NamingException, InteractionException;


    /**
     * Retrieves remote debugging service from DB based on a domain ID
     *
     * @return instance of RemoteDebugService
     */
    RemoteDebugService getRemoteDebugService(Long domainId) throws SQLException, NamingException;

    /**
     * Carries every argument of startSession, plus the domainId that is used to pick the host.
     */
    @Value
    @Builder
    class InteractionRequest {
        private final Long domainId;
        private final InteractionDnis dnis;
        private final Map<VariableId, String> initVars;
        private final String clientAddress;
        private final MediaType mediaType;
        private final String backendId;
    }

    @Value
    @Builder
    class InteractionResponse {
        /**
         * Lombok rejects a null service when build() runs, so a response always has a service to
         * send later input to.
         */
        @NonNull
        private final InteractionServiceMBean interactionService;
        private final InteractionEvent<VisualIvrScript> interactionEvent;
    }
}
