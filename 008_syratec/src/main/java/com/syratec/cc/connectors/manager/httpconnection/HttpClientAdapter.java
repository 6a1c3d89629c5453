package com.syratec.cc.connectors.manager.httpconnection;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * An HTTP client handed out by a connection manager for one request; {@link #release()} gives it
 * back, after which the manager may shut down once it is no longer in use.
 */
public class HttpClientAdapter {

    private final HttpClient httpClient;
    private final ThreadSafeClientConnManagerAdapter owner;
    /**
     * Set only by release and never reset.
     */
    private boolean released;

    HttpClientAdapter(HttpClient httpClient, ThreadSafeClientConnManagerAdapter owner) {
        this.httpClient = httpClient;
        this.owner = owner;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // Once released, the manager may already have shut down, so the client is not used again.
        if (released) {
            throw new IllegalStateException("The HTTP client was released");
        }
        return httpClient.execute(request);
    }

    /**
     * Gives the client back to its manager; later calls do nothing.
     */
    public synchronized void release() {
        // The flag makes sure the client goes back to the manager at most once, however often
        // release is called.
        if (!released) {
            released = true;
            owner.freeHttpClient(httpClient);
        }
    }
}
