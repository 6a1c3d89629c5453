/*
 * Static entry points for building a LivePersonException from outside its package, whose
 * constructors are package-private.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

public final class LivePersonExceptionFactory {
    public static LivePersonException create(String message, Exception e) {
        return new LivePersonException(message, e);
    }

    public static LivePersonException create(String message) {
        return new LivePersonException(message);
    }

    /**
     * The two timeout types, one from Apache HttpClient and one from java.net, get fixed
     * user-facing texts while keeping the cause. Any other exception goes to the wrapping
     * constructor, which takes the cause's message or, failing that, its class name.
     */
    public static LivePersonException create(Exception e) {
        if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
            return new LivePersonException("Can't connect to chat provider to perform request", e);
        } else if (e instanceof java.net.SocketTimeoutException) {
            return new LivePersonException("Can't communicate with chat provider because of network issue", e);
        }
        else {
            return new LivePersonException(e);
        }
    }
}
