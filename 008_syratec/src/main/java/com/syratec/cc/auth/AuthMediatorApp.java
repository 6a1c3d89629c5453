package com.syratec.cc.auth;

/**
 * Used by the application layer
 */
public interface AuthMediatorApp extends AuthMediator {

    /**
     * Prepares the mediator for use, before any auth header is requested.
     */
    void init();

    void shutdown();
}
