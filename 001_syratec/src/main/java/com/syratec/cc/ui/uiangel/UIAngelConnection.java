package com.syratec.cc.ui.uiangel;

import com.syratec.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Tells a desktop companion application (which listens on a port of this computer, given by the
 * setting five9.uiangel.port) what the agent does: log in and out, calls start and finish. Each
 * event is one line "event sessionId". Without the setting nothing is sent; a companion that does
 * not answer is only logged.
 */
public final class UIAngelConnection {

    private static final Logger LOG = new Logger(UIAngelConnection.class);
    /**
     * Integer.getInteger gives -1 when the setting is missing or not a number, and that turns
     * sending off.
     */
    private static final UIAngelConnection INSTANCE = new UIAngelConnection(Integer.getInteger("five9.uiangel.port", -1));
    /**
     * This bounds only the connect, so a silent companion delays the caller by at most one second.
     */
    private static final int TIMEOUT_MSEC = 1000;

    private final int port;

    UIAngelConnection(int port) {
        this.port = port;
    }

    public static UIAngelConnection getInstance() {
        return INSTANCE;
    }

    public void onLogin(String sessionId) {
        send("login", sessionId);
    }

    public void onLogout(String sessionId) {
        send("logout", sessionId);
    }

    public void onCallStarted(String callSessionId) {
        send("callStarted", callSessionId);
    }

    public void onCallFinished(String callSessionId) {
        send("callFinished", callSessionId);
    }

    /**
     * Each event uses a new socket, which the finally block closes even when connecting or writing
     * fails. A null id is sent as the text "null".
     */
    private void send(String event, String id) {
        if (port <= 0) {
            return;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), TIMEOUT_MSEC);
            OutputStream out = socket.getOutputStream();
            out.write((event + " " + id + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            LOG.debug("UI angel is not reachable: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                LOG.trace("close failed", e);
            }
        }
    }
}
