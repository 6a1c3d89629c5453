/*
 * Opens and keeps one SIP dialog to a CTI host. The constructor sends the INVITE at once, and
 * JSipImpl then calls onResponse and onTimeout for it, and onRequest for the host's requests on
 * the registered Call-ID. SUBSCRIBE requests fill the subscriptions map with expiry times, which
 * sendNotification checks before it sends a NOTIFY in the dialog. The SIP threads, the shared
 * timer thread and callers of sendNotification all read established, terminated and dialog;
 * terminate() or a remote BYE ends everything through ended(). The listener hears of establishment
 * or failure, of each new or ended subscription, and of a remote hang-up.
 */
package com.syratec.telecom.jsip.impl;

import com.syratec.nice.cti.CtiNotificationListener;
import com.syratec.nice.cti.CtiSession;
import com.syratec.nice.cti.CtiSessionListener;
import com.syratec.nice.imm.ImmPackage;
import com.syratec.telecom.jsip.JSipEntity;
import com.syratec.telecom.jsip.JSipException;
import com.syratec.telecom.jsip.SipEntityRole;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.TimeoutEvent;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.EventHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.Header;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.jboss.logging.Logger;

/**
 * A CTI link to a NICE recording host over SIP. The session is an INVITE dialog (without media)
 * to sip:&lt;session id&gt;@&lt;cti host&gt;, through a proxy of the given role when there is one. In
 * the dialog the CTI host SUBSCRIBEs to the IMM packages (event "call-state", "agent-status") it
 * wants; the platform then sends its IMM messages as NOTIFYs of those events.
 * <p>
 * An INVITE not answered within the no-answer timeout is cancelled and the session fails; a 422
 * is retried with the peer's Min-SE; subscription expiries are held between the minimum and the
 * maximum (the default when none is asked for); a session this side refreshes is refreshed with
 * UPDATE at half its interval.
 */
public class JSipCTISession implements CtiSession, JSipImpl.CallHandler, JSipImpl.ClientHandler {

    private static final Logger log = Logger.getLogger(JSipCTISession.class);
    /**
     * One daemon thread shared by every session runs both the no-answer checks and the UPDATE
     * refreshes.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "JSip CTI sessions");
        t.setDaemon(true);
        return t;
    });

    private final JSipImpl jsip;
    private final Object sessionId;
    private final CtiSessionListener listener;
    private final EnumSet<ImmPackage> supportedPackages;
    private final String ctiHost;
    private final int minSubscriptionExpires;
    private final int defaultSubscriptionExpires;
    private final int maxSubscriptionExpires;
    private final SessionTimer.Capabilities sessionTimer;
    private final SipEntityRole proxyType;

    /**
     * Maps each package to its absolute expiry in epoch milliseconds. It is a concurrent map
     * because SUBSCRIBE handling and notification senders use it from different threads.
     */
    private final Map<ImmPackage, Long> subscriptions = new ConcurrentHashMap<ImmPackage, Long>();
    private final Set<JSipEntity> triedProxies = new HashSet<JSipEntity>();
    /**
     * Replaced by each INVITE attempt, so a 422 retry runs under a new Call-ID.
     */
    private volatile String callId;
    private volatile ClientTransaction inviteTx;
    private volatile Dialog dialog;
    private volatile boolean established;
    private volatile boolean terminated;
    /**
     * Counts the INVITEs resent after a 422.
     */
    private int retries422;
    private ScheduledFuture<?> noAnswer;
    private ScheduledFuture<?> refresh;

    public JSipCTISession(JSipImpl jsip, Object sessionId, CtiSessionListener listener,
                          EnumSet<ImmPackage> supportedPackages, String ctiHost, int naTimeoutMs,
                          int minSubscriptionExpires, int defaultSubscriptionExpires, int maxSubscriptionExpires,
                          SessionTimer.Capabilities sessionTimer, SipEntityRole proxyType) throws Exception {
        this.jsip = jsip;
        this.sessionId = sessionId;
        this.listener = listener;
        // With no packages, Allow-Events says "none" and every SUBSCRIBE is refused.
        this.supportedPackages = supportedPackages == null ? EnumSet.noneOf(ImmPackage.class) : supportedPackages;
        this.ctiHost = ctiHost;
        this.minSubscriptionExpires = minSubscriptionExpires;
        this.defaultSubscriptionExpires = defaultSubscriptionExpires;
        this.maxSubscriptionExpires = maxSubscriptionExpires;
        this.sessionTimer = sessionTimer;
        this.proxyType = proxyType;
        // The INVITE goes out before the timer is armed; if it throws, the constructor fails and
        // no timer runs. -1 adds no Min-SE.
        invite(-1);
        if (naTimeoutMs > 0) {
            noAnswer = TIMER.schedule(new Runnable() {
                @Override
                public void run() {
                    // Checked when the timer fires, since the answer or an end may have come
                    // first.
                    if (!established && !terminated) {
                        log.warn(JSipCTISession.this + ": no answer in " + naTimeoutMs + " ms");
                        fail();
                    }
                }
            }, naTimeoutMs, TimeUnit.MILLISECONDS);
        }
    }

    /** The SIP event name of the package: CALL_STATE is "call-state". */
    static String eventName(ImmPackage p) {
        // For example, AGENT_STATUS gives "agent-status". packageOf reverses this ignoring case
        // and gives null for any other event.
        return p.name().toLowerCase().replace('_', '-');
    }

    static ImmPackage packageOf(String event) {
        for (ImmPackage p : ImmPackage.values()) {
            if (eventName(p).equalsIgnoreCase(event)) {
                return p;
            }
        }
        return null;
    }

    private synchronized void invite(int minSE) throws Exception {
        // The old Call-ID is unregistered so late traffic of the previous attempt no longer
        // reaches this session.
        String cid = callId;
        if (cid != null) {
            jsip.unregisterCall(cid);
        }
        cid = jsip.newCallId();
        callId = cid;
        SipURI target = jsip.createSipURI(sessionId + "@" + ctiHost);
        // From is cti at the local IP. The proxy, when the role and service give one, is chosen
        // with the set of those already tried.
        SipURI from = jsip.getAddressFactory().createSipURI("cti", jsip.getLocalIP());
        Request req = jsip.createRequest(Request.INVITE, target, null, from, null, target, cid, 1L);
        if (proxyType != null && jsip.getService() != null) {
            JSipEntity proxy = jsip.getService().assignProxy(proxyType, triedProxies);
            if (proxy != null) {
                jsip.addRoute(req, proxy.getHost());
            }
        }
        req.addHeader(jsip.createHeader("Allow", "INVITE, ACK, BYE, CANCEL, SUBSCRIBE, NOTIFY, UPDATE, OPTIONS"));
        req.addHeader(jsip.createHeader("Allow-Events", allowEvents()));
        SessionTimer.addHeaders(jsip, req, sessionTimer, minSE);
        // Registered before the send so requests of the host that arrive with the answer find the
        // session.
        jsip.registerCall(cid, this);
        inviteTx = jsip.send(req, this);
    }

    private String allowEvents() {
        StringBuilder sb = new StringBuilder();
        for (ImmPackage p : supportedPackages) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(eventName(p));
        }
        return sb.length() == 0 ? "none" : sb.toString();
    }

    // ---------------------------------------------------------------- INVITE responses

    @Override
    public void onResponse(ResponseEvent event) {
        Response rsp = event.getResponse();
        int code = rsp.getStatusCode();
        // Only final answers to the INVITE are acted on here; provisionals and answers to other
        // methods are ignored.
        if (code < 200 || !Request.INVITE.equals(((CSeqHeader) rsp.getHeader(CSeqHeader.NAME)).getMethod())) {
            return;
        }
        if (terminated) {
            return;
        }
        if (code < 300) {
            // A 2xx is acknowledged with its own CSeq number, and its dialog becomes the one
            // NOTIFY, UPDATE and BYE are sent in. A failed ACK is only logged, and the session
            // still counts as established.
            Dialog d = event.getDialog() != null ? event.getDialog() : event.getClientTransaction().getDialog();
            try {
                jsip.ack(d, ((CSeqHeader) rsp.getHeader(CSeqHeader.NAME)).getSeqNumber());
            } catch (Exception e) {
                log.warn(this + ": ACK not sent: " + e.getMessage());
            }
            dialog = d;
            established = true;
            cancelTimer(noAnswer);
            scheduleRefresh(rsp);
            listener.onSessionEstablished();
            return;
        }
        // A 422 is retried at least once, or up to the session timer's retry count when that is
        // larger. Min-SE is the first digits after the header's colon: "Min-SE: 1800" gives 1800,
        // and a missing header gives -1. A value that does not parse, or a failed resend, ends the
        // session like any other error code.
        if (code == 422 && (retries422 < Math.max(sessionTimer == null ? 0 : sessionTimer.getMax422Retries(), 1))) {
            retries422++;
            Header minSE = rsp.getHeader("Min-SE");
            try {
                int se = minSE == null ? -1 : Integer.parseInt(minSE.toString().replaceAll("(?s)^[^:]*:\\s*([0-9]+).*$", "$1"));
                invite(se);
                return;
            } catch (Exception e) {
                log.warn(this + ": retry after 422 failed: " + e.getMessage());
            }
        }
        log.warn(this + ": CTI host answered " + code);
        fail();
    }

    @Override
    public void onTimeout(TimeoutEvent event) {
        if (!established && !terminated) {
            fail();
        }
    }

    private void scheduleRefresh(Response rsp) {
        Header se = rsp.getHeader("Session-Expires");
        // Nothing is refreshed without a Session-Expires header and a session timer that supports
        // it.
        if (se == null || sessionTimer == null || !sessionTimer.isSupported()) {
            return;
        }
        String v = se.toString().replaceAll("(?s)^[^:]*:\\s*", "").trim();
        // Only refresher=uas leaves the refresh to the host; any other value, or none, makes this
        // side refresh. For example, "1800;refresher=uac" sends an UPDATE every 900 s, the first
        // after 900 s.
        boolean weRefresh = !v.contains("refresher=uas");
        int secs;
        try {
            secs = Integer.parseInt(v.split(";")[0].trim());
        } catch (NumberFormatException e) {
            // A value that does not parse leaves the session without refresh.
            return;
        }
        if (weRefresh && secs > 0) {
            refresh = TIMER.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // No notification listener is given, so only a refused UPDATE ends the
                    // session, through the response handler in sendInDialog.
                    sendInDialog(Request.UPDATE, null, null, null);
                }
            }, secs / 2, secs / 2, TimeUnit.SECONDS);
        }
    }

    // ---------------------------------------------------------------- requests of the CTI host

    @Override
    public void onRequest(RequestEvent event, ServerTransaction st) throws Exception {
        Request req = event.getRequest();
        String method = req.getMethod();
        // An ACK gets no answer. UPDATE, re-INVITE and OPTIONS get a plain 200 that changes
        // nothing, and any other method gets 405.
        if (Request.SUBSCRIBE.equals(method)) {
            onSubscribe(req, st);
        } else if (Request.BYE.equals(method)) {
            // The host's BYE is answered first, then the session is ended locally without sending
            // a BYE back.
            jsip.respond(st, Response.OK);
            ended();
            listener.onRemoteDisconnect();
        } else if (Request.ACK.equals(method)) {
            return;
        } else if (Request.UPDATE.equals(method) || Request.INVITE.equals(method) || Request.OPTIONS.equals(method)) {
            jsip.respond(st, Response.OK);
        } else {
            jsip.respond(st, Response.METHOD_NOT_ALLOWED);
        }
    }

    private void onSubscribe(Request req, ServerTransaction st) throws Exception {
        EventHeader eh = (EventHeader) req.getHeader(EventHeader.NAME);
        ImmPackage p = eh == null ? null : packageOf(eh.getEventType());
        // The JSipException carries the status of the refusal, 489 Bad Event, for an unknown or
        // unsupported package.
        if (p == null || !supportedPackages.contains(p)) {
            throw new JSipException("Unsupported event " + (eh == null ? null : eh.getEventType()), Response.BAD_EVENT);
        }
        ExpiresHeader exp = (ExpiresHeader) req.getHeader(ExpiresHeader.NAME);
        // A SUBSCRIBE without Expires asks for the default.
        int asked = exp == null ? defaultSubscriptionExpires : exp.getExpires();
        // Expires 0 ends the subscription; the listener hears of it only if one was running.
        if (asked == 0) {
            jsip.respond(st, Response.OK);
            if (subscriptions.remove(p) != null) {
                listener.onUnsubscribe(p);
            }
            return;
        }
        // A request below the minimum is refused with 423, and one above the maximum is cut down.
        // For example, with a maximum of 3600, a request for 7200 is held for 3600 s, stored as
        // now plus 3,600,000 ms.
        if (asked < minSubscriptionExpires) {
            throw new JSipException("Subscription interval too brief", Response.INTERVAL_TOO_BRIEF);
        }
        int granted = Math.min(asked, maxSubscriptionExpires);
        Response rsp = jsip.respond(st, Response.OK);
        // Without a response the subscription is not recorded.
        if (rsp == null) {
            return;
        }
        // A refresh of a running subscription only moves its expiry; onSubscribe fires for new
        // ones only.
        boolean isNew = subscriptions.put(p, System.currentTimeMillis() + granted * 1000L) == null;
        if (isNew) {
            listener.onSubscribe(p);
        }
    }

    /** The subscription of the package is running (not expired). */
    boolean isSubscribed(ImmPackage p) {
        // Expiry is found lazily: a lapsed entry is removed, and the listener told, only when it
        // is next checked here.
        Long until = subscriptions.get(p);
        if (until == null) {
            return false;
        }
        if (until < System.currentTimeMillis()) {
            subscriptions.remove(p);
            listener.onUnsubscribe(p);
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- CtiSession

    @Override
    public void sendNotification(String message, ImmPackage immPackage, final CtiNotificationListener l) {
        if (!established || terminated || !isSubscribed(immPackage)) {
            l.onNotificationFailure();
            return;
        }
        // Seconds left, rounded down but at least 1, go into Subscription-State. For example,
        // 2,500 ms left gives "active;expires=2".
        long left = Math.max((subscriptions.get(immPackage) - System.currentTimeMillis()) / 1000L, 1L);
        sendInDialog(Request.NOTIFY, immPackage, "active;expires=" + left, message, l);
    }

    private void sendInDialog(String method, ImmPackage p, String subState, String body) {
        sendInDialog(method, p, subState, body, null);
    }

    private void sendInDialog(String method, ImmPackage p, String subState, String body, final CtiNotificationListener l) {
        // The dialog is read once, so the whole request is built and sent on the same dialog.
        Dialog d = dialog;
        try {
            if (d == null) {
                throw new JSipException("no dialog");
            }
            Request req = d.createRequest(method);
            // Event and Subscription-State are added only when a package is given, as for NOTIFY;
            // a body is sent as application/xml.
            if (p != null) {
                req.addHeader(jsip.createHeader("Event", eventName(p)));
                req.addHeader(jsip.createHeader("Subscription-State", subState));
            }
            if (body != null) {
                jsip.setBody(req, "application/xml", body);
            }
            jsip.sendInDialog(d, req, new JSipImpl.ClientHandler() {
                @Override
                public void onResponse(ResponseEvent event) {
                    int code = event.getResponse().getStatusCode();
                    // Provisionals are skipped. With a notification listener, 2xx means success
                    // and anything else failure.
                    if (code < 200) {
                        return;
                    }
                    if (l != null) {
                        if (code < 300) {
                            l.onNotificationSuccess();
                        } else {
                            l.onNotificationFailure();
                        }
                    } else if (code >= 300 && Request.UPDATE.equals(event.getResponse().getHeader(CSeqHeader.NAME) == null
                            ? null : ((CSeqHeader) event.getResponse().getHeader(CSeqHeader.NAME)).getMethod())) {
                        log.warn(JSipCTISession.this + ": session refresh refused (" + code + ")");
                        terminate();
                        listener.onSessionFailed();
                    }
                }

                @Override
                public void onTimeout(TimeoutEvent event) {
                    // A timeout is reported only to a notification listener, so a refresh UPDATE
                    // that times out leaves the session up.
                    if (l != null) {
                        l.onNotificationFailure();
                    }
                }
            });
        } catch (Exception e) {
            // A request that cannot be built or sent counts as a failed notification.
            log.warn(this + ": " + method + " not sent: " + e.getMessage());
            if (l != null) {
                l.onNotificationFailure();
            }
        }
    }

    @Override
    public void terminate() {
        // Only the first call acts. An established dialog gets BYE and a pending INVITE is
        // cancelled; send errors are only logged, and the local state is ended either way.
        if (terminated) {
            return;
        }
        Dialog d = dialog;
        ClientTransaction t = inviteTx;
        try {
            if (established && d != null) {
                jsip.sendInDialog(d, d.createRequest(Request.BYE), null);
            } else if (t != null) {
                jsip.cancel(t);
            }
        } catch (Exception e) {
            log.debug(this + ": end of session not sent: " + e.getMessage());
        }
        ended();
    }

    private void fail() {
        // terminate() runs first, so the listener hears of the failure after the session has ended
        // locally.
        terminate();
        listener.onSessionFailed();
    }

    private void ended() {
        // Stops both timers and unregisters the Call-ID so no further requests reach the session.
        // Subscriptions are dropped without onUnsubscribe calls.
        terminated = true;
        cancelTimer(noAnswer);
        cancelTimer(refresh);
        jsip.unregisterCall(callId);
        subscriptions.clear();
    }

    private static void cancelTimer(ScheduledFuture<?> f) {
        if (f != null) {
            // Passing false lets a refresh or check already running finish rather than
            // interrupting it.
            f.cancel(false);
        }
    }

    @Override
    public String toString() {
        return "JSipCTISession[" + sessionId + "@" + ctiHost + (established ? ", established" : "")
                + (terminated ? ", terminated" : "") + ", subscriptions=" + subscriptions.keySet() + "]";
    }
}
