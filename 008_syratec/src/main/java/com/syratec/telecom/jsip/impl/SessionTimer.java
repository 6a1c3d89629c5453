package com.syratec.telecom.jsip.impl;

import java.io.Serializable;
import java.text.ParseException;

import javax.sip.message.Request;

/**
 * SIP session timers (RFC 4028): what this side offers (Supported: timer, Session-Expires,
 * Min-SE) and which side refreshes the session.
 */
public final class SessionTimer {

    /** The side that refreshes the session; UNDEFINED leaves it to the answerer. */
    public enum Refresher {
        UNDEFINED,
        LOCAL,
        REMOTE
    }

    /**
     * The session timer settings of a session. A value below 0 is not sent (the peer's default
     * applies).
     */
    public static final class Capabilities implements Serializable {

        private static final long serialVersionUID = 1L;

        private final boolean support;
        private final int minExpires;
        private final int expires;
        private final Refresher refresher;
        private final int max422Retries;

        public Capabilities(boolean support, int minExpires, int expires, Refresher refresher, int max422Retries) {
            this.support = support;
            this.minExpires = minExpires;
            this.expires = expires;
            // getRefresher is never null.
            this.refresher = refresher == null ? Refresher.UNDEFINED : refresher;
            this.max422Retries = max422Retries;
        }

        public boolean isSupported() {
            return support;
        }

        public int getMinExpires() {
            return minExpires;
        }

        public int getExpires() {
            return expires;
        }

        public Refresher getRefresher() {
            return refresher;
        }

        /** How often a 422 (interval too small) is answered with a longer interval; below 0: once. */
        public int getMax422Retries() {
            return max422Retries;
        }

        @Override
        public String toString() {
            return "SessionTimer[" + (support ? "on" : "off") + ", minSE=" + minExpires + ", expires=" + expires
                    + ", refresher=" + refresher + "]";
        }
    }

    private SessionTimer() {
    }

    /**
     * Adds the session timer headers to an INVITE.
     *
     * @param minSE the Min-SE to ask for (a 422 raises it); below 0 for the settings' own
     */
    static void addHeaders(JSipImpl jsip, Request req, Capabilities caps, int minSE) throws ParseException {
        // With support off, nothing is added, not even "Supported: timer".
        if (caps == null || !caps.isSupported()) {
            return;
        }
        req.addHeader(jsip.createHeader("Supported", "timer"));
        // A Min-SE raised by a 422 wins over the configured one.
        int min = minSE >= 0 ? minSE : caps.getMinExpires();
        int se = caps.getExpires();
        // Session-Expires is never sent below Min-SE. For example, min 90 and se 60 send 90. With
        // se below 0, only Min-SE goes out.
        if (se >= 0 && min > se) {
            se = min;
        }
        if (se >= 0) {
            // addHeaders builds an INVITE sent by this side, so LOCAL is the UAC and REMOTE is the
            // UAS.
            String refresher = caps.getRefresher() == Refresher.LOCAL ? ";refresher=uac"
                    : caps.getRefresher() == Refresher.REMOTE ? ";refresher=uas" : "";
            req.addHeader(jsip.createHeader("Session-Expires", se + refresher));
        }
        if (min >= 0) {
            req.addHeader(jsip.createHeader("Min-SE", String.valueOf(min)));
        }
    }
}
