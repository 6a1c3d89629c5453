package com.syratec.ual.launcher;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/** Helpers of the launcher shared with the applications. */
public final class Utils {

    /**
     * 30 seconds, used both for connecting and for each read, so a stalled server fails with a
     * timeout instead of hanging.
     */
    private static final int TIMEOUT_MSEC = 30000;

    private Utils() {
    }

    /**
     * A connection to the URL, made with the JVM's certificate checks (an https URL whose server
     * is not trusted fails when it is read).
     */
    public static URLConnection getSecureConnection(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MSEC);
        connection.setReadTimeout(TIMEOUT_MSEC);
        // No cached copy is used; every connection goes to the server.
        connection.setUseCaches(false);
        return connection;
    }
}
