package com.syratec.telecom.asterisk.ami;

/**
 * Receives what a manager connection reads: events, responses, and its end.
 */
public interface AMIListener {

    /**
     * Called on the connection's reader thread, so a slow handler delays every later message.
     */
    void onEvent(AMIConnection conn, AMIEvent event);

    void onResponse(AMIConnection conn, AMIResponse response);

    void onStop(AMIConnection conn);
}
