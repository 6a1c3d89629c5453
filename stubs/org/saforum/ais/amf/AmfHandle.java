/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais.amf): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais.amf;

import org.saforum.ais.AisBadHandleException;
import org.saforum.ais.AisInvalidParamException;
import org.saforum.ais.AisLibraryException;
import org.saforum.ais.AisStatus;

/**
 * A component's handle on the availability framework.
 */
public interface AmfHandle {

    /**
     * The callbacks a component gives when it asks for a handle.
     */
    class Callbacks {
        /**
         * The spec also defines healthcheck and terminate callbacks.
         */
        public SetCsiCallback setCsiCallback;
        public RemoveCsiCallback removeCsiCallback;
    }

    ComponentRegistry getComponentRegistry() throws AisBadHandleException;

    /**
     * Answers the framework's invocation with the given result.
     */
    void response(long invocation, AisStatus error) throws AisLibraryException, AisBadHandleException, AisInvalidParamException;

    void finalizeHandle() throws AisLibraryException, AisBadHandleException;
}
