package com.syratec.ws.ivr.debug;

import com.syratec.ivr.debug.RemoteDebugService;

/**
 * Finds the server's debug service for a domain.
 */
@FunctionalInterface
public interface RemoteDebugServiceLocator {

    /**
     * Any failure of the look-up reaches the caller as the generic exception.
     */
    RemoteDebugService getRemoteDebugService(Long domainId) throws Exception;
}
