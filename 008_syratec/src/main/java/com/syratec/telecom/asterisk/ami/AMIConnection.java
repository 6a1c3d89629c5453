/*
 * Holds one TCP connection to the Asterisk Manager Interface. connect opens the socket, checks the
 * greeting line, starts a daemon reader thread and sends a Login action. read splits the incoming
 * text into messages at blank lines, and dispatch hands events and responses to the listener but
 * keeps the login response for itself. connect(true) waits on this object's monitor until dispatch
 * or the end of the reader calls notifyAll. The socket and out fields are shared with the reader,
 * which clears them when the stream ends.
 */
package com.syratec.telecom.asterisk.ami;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A connection to the Asterisk Manager Interface (TCP, default port 5038). After the login, what
 * the manager sends is read on a thread of its own and given to the listener: events, responses,
 * and the end of the connection.
 */
public class AMIConnection {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int LOGIN_TIMEOUT_MS = 10000;

    private final AMIListener listener;
    private final Object appData;
    private String host = "localhost";
    private int port = 5038;
    private String username = "";
    private String password = "";

    private volatile Socket socket;
    private volatile OutputStream out;
    private volatile boolean loggedIn;
    /**
     * Guarded by this object's monitor: dispatch sets it on the reader thread, and connect reads
     * it while waiting.
     */
    private AMIResponse loginResponse;

    public AMIConnection(AMIListener listener, Object appData) {
        this.listener = listener;
        this.appData = appData;
    }

    /** What the owner keeps with the connection. */
    public Object getAppData() {
        return appData;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Connects and logs in.
     *
     * @param wait whether to wait for the login's answer
     * @return null when logged in (or not waited for), else why the login failed
     */
    public String connect(boolean wait) throws IOException {
        synchronized (this) {
            // Cleared first so that a response from an earlier connection cannot pass for this
            // login.
            loginResponse = null;
        }
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        socket = s;
        out = s.getOutputStream();
        final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        // The greeting is consumed here, before the reader thread takes over the stream.
        String banner = in.readLine();
        if (banner == null || !banner.startsWith("Asterisk Call Manager")) {
            // loggedIn is still false at this point, so no Logoff is sent and the socket is simply
            // closed.
            close(true);
            return "not an Asterisk manager: " + banner;
        }
        Thread reader = new Thread(() -> read(in), "AMI-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();

        // The "login-" prefix is how dispatch recognises the answer to this action.
        String actionId = AMIUtils.getUniqueId("login-");
        AMIAction login = new AMIAction("Login");
        login.put("Username", username);
        login.put("Secret", password);
        login.put("ActionID", actionId);
        sendAction(login);
        if (!wait) {
            return null;
        }
        synchronized (this) {
            long deadline = System.currentTimeMillis() + LOGIN_TIMEOUT_MS;
            // The loop also ends when the reader clears socket, so a dropped connection returns
            // "connection closed" at once instead of waiting out the ten seconds.
            while (loginResponse == null && socket != null) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return "no answer to login";
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return "interrupted";
                }
            }
            if (loginResponse == null) {
                return "connection closed";
            }
            return loginResponse.isSuccess() ? null : loginResponse.get("message");
        }
    }

    /** Whether the connection is open and logged in. */
    public boolean isOk(boolean checkLogin) {
        Socket s = socket;
        return s != null && !s.isClosed() && (!checkLogin || loggedIn);
    }

    public void sendAction(AMIAction action) throws IOException {
        OutputStream o = out;
        if (o == null) {
            throw new IOException("AMI connection is not open");
        }
        // Writes are serialised on the stream so that actions from two threads are never
        // interleaved on the wire.
        synchronized (o) {
            o.write(action.toWire().getBytes(StandardCharsets.UTF_8));
            o.flush();
        }
    }

    /**
     * @param logoff whether to log off first
     */
    public void close(boolean logoff) throws IOException {
        Socket s = socket;
        if (s == null) {
            return;
        }
        if (logoff && loggedIn) {
            try {
                sendAction(new AMIAction("Logoff"));
            } catch (IOException e) {
                // closing anyway
            }
        }
        // The fields are cleared before the socket closes, so isOk and sendAction see the
        // connection as gone. Closing the socket ends the reader, whose finally block calls
        // onStop.
        socket = null;
        out = null;
        s.close();
    }

    private void read(BufferedReader in) {
        try {
            AMIMessage current = null;
            String line;
            while ((line = in.readLine()) != null) {
                // A blank line ends a message. For example, "Response: Success" and "ActionID:
                // login-1" followed by a blank line make one AMIResponse. A message still open
                // when the stream ends is never dispatched.
                if (line.isEmpty()) {
                    if (current != null) {
                        dispatch(current);
                        current = null;
                    }
                    continue;
                }
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (current == null) {
                    // The first key of a message picks its class: "Event" makes an AMIEvent, and
                    // any other key makes an AMIResponse.
                    current = "Event".equalsIgnoreCase(key) ? new AMIEvent() : new AMIResponse();
                }
                current.set(key, value);
            }
        } catch (IOException e) {
            // the connection is gone
        } finally {
            // Runs however the reader stops. notifyAll wakes a connect still waiting for its
            // login, and onStop is called only after the monitor is released.
            synchronized (this) {
                socket = null;
                out = null;
                loggedIn = false;
                notifyAll();
            }
            listener.onStop(this);
        }
    }

    private void dispatch(AMIMessage message) {
        if (message instanceof AMIEvent) {
            listener.onEvent(this, (AMIEvent) message);
            return;
        }
        AMIResponse response = (AMIResponse) message;
        String actionId = response.get("actionid");
        // A login response stops here and sets loggedIn. Responses without this prefix, or without
        // an action id, go to the listener.
        if (actionId != null && actionId.startsWith("login-")) {
            synchronized (this) {
                loginResponse = response;
                loggedIn = response.isSuccess();
                notifyAll();
            }
            return;
        }
        listener.onResponse(this, response);
    }

    @Override
    public String toString() {
        return "AMIConnection[" + host + ":" + port + (loggedIn ? ", logged in" : "") + "]";
    }
}
