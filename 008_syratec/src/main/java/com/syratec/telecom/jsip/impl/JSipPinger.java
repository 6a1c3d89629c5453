package com.syratec.telecom.jsip.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ResponseEvent;
import javax.sip.TimeoutEvent;
import javax.sip.address.SipURI;
import javax.sip.message.Request;

import org.jboss.logging.Logger;

/**
 * Pings SIP peers (the proxies) with OPTIONS at a fixed interval and tells each peer's listener
 * whether it answers: any response means alive, a transaction timeout means dead. The listener
 * hears only changes (and the first result when asked to).
 */
public class JSipPinger {

    private static final Logger log = Logger.getLogger(JSipPinger.class);

    /** Told when a peer starts or stops answering. */
    public interface PeerListener {
        void onPeerStatus(String host, boolean alive);
    }

    private final JSipImpl jsip;
    /**
     * One daemon thread sends every ping and does not keep the JVM alive.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "JSip pinger");
        t.setDaemon(true);
        return t;
    });
    private final List<Peer> peers = new ArrayList<Peer>();

    public JSipPinger(JSipImpl jsip) {
        this.jsip = jsip;
    }

    /**
     * Starts pinging a peer.
     *
     * @param host the peer (host[:port]) the pings go to
     * @param port the peer's port when host has none (null: 5060)
     * @param fromHost host of the From of the pings (this host)
     * @param toHost host of the request URI (usually the peer)
     * @param interval ms between pings
     * @param t1 first retransmission interval of a ping (ms)
     * @param notifyFirst tell the listener the first result even when it is "alive"
     */
    public void addPeer(String host, String transport, Integer port, String fromHost, String fromUser, String toUser,
                        String toHost, Integer toPort, int interval, int retransmitCount, int t1,
                        PeerListener listener, boolean notifyFirst) {
        // Transport defaults to udp, and the request URI's host defaults to the pinged host.
        Peer p = new Peer(host, transport == null ? "udp" : transport, port, fromHost, fromUser, toUser,
                          toHost == null ? host : toHost, toPort, listener, notifyFirst);
        synchronized (peers) {
            peers.add(p);
            p.schedule(interval, retransmitCount, t1);
        }
    }

    /** Stops pinging the peers of the host and transport (null matches any). */
    public void removePeer(String host, String transport) {
        synchronized (peers) {
            // The loop runs backwards, so remove(i) shifts no peer that is still to be checked.
            for (int i = peers.size() - 1; i >= 0; i--) {
                Peer p = peers.get(i);
                if (p.matches(host, transport)) {
                    p.cancel();
                    peers.remove(i);
                }
            }
        }
    }

    /** New timing for the peers of the host and transport (null matches any). */
    public void changeParams(String host, String transport, int interval, int retransmitCount, int t1) {
        synchronized (peers) {
            for (Peer p : peers) {
                if (p.matches(host, transport)) {
                    // The task is cancelled first, so each peer has at most one scheduled task.
                    p.cancel();
                    p.schedule(interval, retransmitCount, t1);
                }
            }
        }
    }

    private final class Peer implements Runnable, JSipImpl.ClientHandler {
        final String host;
        final String transport;
        final Integer port;
        final String fromHost;
        final String fromUser;
        final String toUser;
        final String toHost;
        final Integer toPort;
        final PeerListener listener;
        volatile Boolean alive;
        volatile int t1;
        ScheduledFuture<?> task;

        Peer(String host, String transport, Integer port, String fromHost, String fromUser, String toUser,
             String toHost, Integer toPort, PeerListener listener, boolean notifyFirst) {
            this.host = host;
            this.transport = transport;
            this.port = port;
            this.fromHost = fromHost;
            this.fromUser = fromUser;
            this.toUser = toUser;
            this.toHost = toHost;
            this.toPort = toPort;
            this.listener = listener;
            // null makes the first result always reported. TRUE keeps a first "alive" silent, so
            // only a first failure is heard.
            this.alive = notifyFirst ? null : Boolean.TRUE;
        }

        boolean matches(String h, String t) {
            return (h == null || h.equalsIgnoreCase(host)) && (t == null || t.equalsIgnoreCase(transport));
        }

        void schedule(int interval, int retransmitCount, int t1) {
            this.t1 = t1;
            // With an interval of 0 or less, the peer stays listed but is never pinged.
            if (interval > 0) {
                // The first ping goes out at once. The delay runs from the end of run, which only
                // sends the ping and does not wait for the answer.
                task = timer.scheduleWithFixedDelay(this, 0, interval, TimeUnit.MILLISECONDS);
            }
        }

        void cancel() {
            if (task != null) {
                // false lets a ping that is already running finish.
                task.cancel(false);
                task = null;
            }
        }

        @Override
        public void run() {
            try {
                // toPort wins over port, and port is added only when toHost has no port of its
                // own. For example, toUser "u", toHost "h", toPort null and port 5080 give
                // "u@h:5080"; with both ports null, no port is written.
                String target = (toUser != null ? toUser + '@' : "") + toHost
                        + (toPort != null ? ":" + toPort : port != null && toHost.indexOf(':') < 0 ? ":" + port : "");
                SipURI uri = jsip.createSipURI(target);
                uri.setTransportParam(transport);
                SipURI from = jsip.getAddressFactory().createSipURI(fromUser != null ? fromUser : "ping",
                        fromHost != null ? fromHost : jsip.getLocalIP());
                Request options = jsip.createRequest(Request.OPTIONS, uri, null, from, null, uri, null, 1L);
                // A t1 of 0 keeps the stack's retransmission interval.
                jsip.send(options, this, t1);
            } catch (Exception e) {
                log.debug("Ping of " + host + " not sent: " + e.getMessage());
                // A ping that can't be sent counts as not answering.
                status(false);
            }
        }

        @Override
        public void onResponse(ResponseEvent event) {
            // Provisional responses are ignored; any final code, 4xx and 5xx included, counts as
            // alive.
            if (event.getResponse().getStatusCode() >= 200) {
                status(true);
            }
        }

        @Override
        public void onTimeout(TimeoutEvent event) {
            status(false);
        }

        private void status(boolean now) {
            Boolean before = alive;
            alive = now;
            // Only changes reach the listener, plus the first result when alive starts as null.
            if (before == null || before.booleanValue() != now) {
                log.info("SIP peer " + host + " is " + (now ? "alive" : "not answering"));
                if (listener != null) {
                    listener.onPeerStatus(host, now);
                }
            }
        }
    }
}
