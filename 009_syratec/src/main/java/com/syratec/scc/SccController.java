package com.syratec.scc;

import com.syratec.scc.request.SccRequest;

import javax.swing.JComponent;

/**
 * Talks to the SCC web application (text interactions) shown inside the client.
 */
public interface SccController {

    /**
     * Sends the request; does not wait.
     */
    <T> void sendRequest(SccRequest<T> request);

    /**
     * Sends the request and waits up to the timeout (milliseconds) until SCC has taken it.
     *
     * @return whether it was taken in time
     */
    <T> boolean sendRequestSynchronously(SccRequest<T> request, long timeout);

    /**
     * The component showing SCC.
     */
    JComponent getView();

    /**
     * Stops sending and releases the view.
     */
    void dispose();

    /**
     * The address the page was loaded from.
     */
    String getSccURL();
}
