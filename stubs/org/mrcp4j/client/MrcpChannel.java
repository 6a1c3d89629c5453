/*
 * Stand-in for the MRCPv2 client library mrcp4j (org.mrcp4j): no registry serves it. Only the
 * members the project calls. Messages are written and read in the MRCPv2 text form of RFC 6787
 * over the TCP connection to the speech server.
 */
package org.mrcp4j.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import org.mrcp4j.MrcpMethodName;
import org.mrcp4j.MrcpRequestState;
import org.mrcp4j.message.MrcpEvent;
import org.mrcp4j.message.MrcpMessage;
import org.mrcp4j.message.MrcpResponse;
import org.mrcp4j.message.header.MrcpHeaderName;
import org.mrcp4j.message.request.MrcpRequest;

/**
 * An MRCP channel on a TCP connection: requests wait for their response; events go to the
 * listeners, on the channel's reader thread.
 */
public class MrcpChannel {

    private final String channelId;
    private final Socket socket;
    private final OutputStream out;
    private final List<MrcpEventListener> listeners = new CopyOnWriteArrayList<MrcpEventListener>();
    private final Map<Long, MrcpResponse[]> pending = new ConcurrentHashMap<Long, MrcpResponse[]>();

    MrcpChannel(String channelId, Socket socket) throws IOException {
        this.channelId = channelId;
        this.socket = socket;
        this.out = socket.getOutputStream();
        final InputStream in = new BufferedInputStream(socket.getInputStream());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(in);
            }
        }, "MrcpChannel-" + channelId);
        reader.setDaemon(true);
        reader.start();
    }

    public MrcpRequest createRequest(MrcpMethodName method) {
        return new MrcpRequest(method, channelId);
    }

    public void addEventListener(MrcpEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Sends the request and waits for its response.
     *
     * @throws MrcpInvocationException when the response status is 4xx or more
     * @throws TimeoutException when no response comes in time
     */
    public MrcpResponse sendRequest(MrcpRequest request, long timeoutMs)
            throws IOException, MrcpInvocationException, TimeoutException, InterruptedException {
        MrcpResponse[] slot = new MrcpResponse[1];
        pending.put(request.getRequestID(), slot);
        try {
            synchronized (out) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            long deadline = System.currentTimeMillis() + timeoutMs;
            synchronized (slot) {
                while (slot[0] == null) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        throw new TimeoutException("No MRCP response to request " + request.getRequestID());
                    }
                    slot.wait(left);
                }
            }
        } finally {
            pending.remove(request.getRequestID());
        }
        if (slot[0].getStatusCode() >= 400) {
            throw new MrcpInvocationException(slot[0]);
        }
        return slot[0];
    }

    /**
     * Closes the connection; a connection that fails to close is gone already.
     */
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }

    private void read(InputStream in) {
        try {
            while (true) {
                MrcpMessage message = readMessage(in);
                if (message == null) {
                    return;
                }
                if (message instanceof MrcpResponse) {
                    MrcpResponse response = (MrcpResponse) message;
                    MrcpResponse[] slot = pending.get(response.getRequestID());
                    if (slot != null) {
                        synchronized (slot) {
                            slot[0] = response;
                            slot.notifyAll();
                        }
                    }
                } else {
                    for (MrcpEventListener l : listeners) {
                        l.eventReceived((MrcpEvent) message);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // The connection is gone; pending requests time out.
        }
    }

    /** Reads one response or event; null at the end of the stream. */
    static MrcpMessage readMessage(InputStream in) throws IOException {
        String startLine = readLine(in);
        if (startLine == null) {
            return null;
        }
        String[] fields = startLine.trim().split("\\s+");
        if (fields.length < 5 || !fields[0].startsWith("MRCP/")) {
            throw new IOException("Not an MRCP message: " + startLine);
        }
        MrcpMessage message;
        if (Character.isDigit(fields[2].charAt(0))) {
            message = new MrcpResponse(Long.parseLong(fields[2]), Short.parseShort(fields[3]), MrcpRequestState.fromString(fields[4]));
        } else {
            message = new MrcpEvent(fields[2], Long.parseLong(fields[3]), MrcpRequestState.fromString(fields[4]));
        }
        int contentLength = 0;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String value = line.substring(colon + 1).trim();
            MrcpHeaderName name = MrcpHeaderName.fromString(line.substring(0, colon).trim());
            if (name == MrcpHeaderName.CONTENT_LENGTH) {
                contentLength = Integer.parseInt(value);
            } else if (name != null) {
                message.addHeader(name.createHeader(value));
            }
        }
        if (contentLength > 0) {
            byte[] body = new byte[contentLength];
            int n = 0;
            while (n < contentLength) {
                int r = in.read(body, n, contentLength - n);
                if (r < 0) {
                    throw new IOException("MRCP body cut short");
                }
                n += r;
            }
            message.setContent(new String(body, StandardCharsets.UTF_8));
        }
        return message;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                byte[] b = line.toByteArray();
                int len = b.length > 0 && b[b.length - 1] == '\r' ? b.length - 1 : b.length;
                return new String(b, 0, len, StandardCharsets.UTF_8);
            }
            line.write(c);
        }
        return line.size() == 0 ? null : line.toString("UTF-8");
    }
}
