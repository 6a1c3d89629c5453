/*
 * Places one outgoing call. dial() builds an INVITE and sends it through JSipImpl with this object
 * as the client handler, so each attempt's provisional, final and timeout events come back to
 * onResponse and onTimeout. A rejected attempt may be replaced by a new request: one with
 * credentials, one to a redirect target, or one with a fresh Call-ID through another proxy. Each
 * replacement swaps invite and tx. Otherwise fail() or connected() sets finished, and after that
 * only a late 2xx is acted on, with ACK and BYE. The public fields are read by buildInvite, so
 * they must be set before dial(); tx, finished and cancelled are shared between the timer thread
 * and SIP threads.
 */
package com.syratec.telecom.jsip.impl;

import com.syratec.telecom.AnalyzeParams;
import com.syratec.telecom.AnalyzeType;
import com.syratec.telecom.CallData;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.interfaces.AnalyzeListener;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.jsip.JSipEntity;
import com.syratec.telecom.jsip.JSipService;
import com.syratec.telecom.sdp.Sdp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ResponseEvent;
import javax.sip.TimeoutEvent;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.Header;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.jboss.logging.Logger;

/**
 * One outgoing call of a {@link JSipChannel}: the INVITE, its answers and its retries.
 * <p>
 * The call goes to number@toDomain (a number holding '@' is taken as a SIP address), through a
 * proxy of the channel's role when JSipService has one. A digest challenge is answered once with
 * the channel's credentials; a redirection (3xx) is followed up to the channel's limit; a response
 * listed in "try another proxy" codes, or no response at all, tries the next proxy. The dial
 * timeout of the params cancels an unanswered call as NO_ANSWER. The dial listener gets one
 * result and then onTransmissionEnded (after the analysis, when asked for).
 */
public class DialData implements JSipImpl.ClientHandler {

    private static final Logger log = Logger.getLogger(DialData.class);

    /**
     * One daemon thread shared by every DialData runs all dial timeouts one after another, and it
     * does not keep the JVM alive.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "JSip dial timer");
        t.setDaemon(true);
        return t;
    });

    /** Extra headers of the INVITE. */
    public final List<Header> headers = new ArrayList<Header>();
    /** Retransmissions of the INVITE (the stack's own count applies; kept for the log). */
    public int inviteRetransmitCount;
    /** First retransmission interval of the INVITE in ms (0: the stack's). */
    public int T1;
    public String fromUser;
    public String fromDomain;
    public String toDomain;

    private final JSipChannel chan;
    private final DialOperationListener listener;
    private final DialParams params;
    private final boolean itsp;

    /**
     * Handed to assignProxy on every build of the INVITE so the service sees which proxies this
     * call already used; it is never cleared here, so it spans all retries of the call.
     */
    private final Set<JSipEntity> triedProxies = new HashSet<JSipEntity>();
    /**
     * Read by cancel() on the timer thread while a retry on a SIP thread may replace it.
     */
    private volatile ClientTransaction tx;
    private Request invite;
    /**
     * Counts followed 3xx responses against the channel's maximum. authTried allows one digest
     * answer per proxy, and provisional, once set, stops failover on timeout.
     */
    private int redirections;
    private boolean authTried;
    private boolean provisional;
    private boolean earlyMedia;
    /**
     * Set by connected() or fail(). It limits the listener to a single result and turns later
     * responses into no-ops or a late hang-up.
     */
    private volatile boolean finished;
    private volatile boolean cancelled;
    private ScheduledFuture<?> timeout;

    /**
     * @param itsp true for a carrier (ITSP) call, whose From is the provider's identity
     */
    public DialData(JSipChannel chan, DialOperationListener listener, DialParams params, boolean itsp) {
        this.chan = chan;
        this.listener = listener;
        this.params = params;
        this.itsp = itsp;
    }

    ClientTransaction getTransaction() {
        return tx;
    }

    /** Sends the INVITE; the result goes to the listener. */
    public void dial() {
        JSipImpl jsip = chan.getJSip();
        try {
            String callId = jsip.newCallId();
            // When the channel refuses the dial, the listener is told directly rather than through
            // fail(), so onDialFailed is not called; no timer exists yet.
            if (!chan.startDial(this, callId)) {
                chan.notifyDialListener(listener, -5, -2);
                return;
            }
            invite = buildInvite(jsip, callId);
            if (invite == null) {
                fail(-8, -1);
                return;
            }
            // The timer starts before the send, so a send that throws still reaches fail(), which
            // cancels it. A timeout of 0 or less means no limit.
            if (params.getTimeoutMS() > 0) {
                timeout = TIMER.schedule(new Runnable() {
                    @Override
                    public void run() {
                        onDialTimeout();
                    }
                }, params.getTimeoutMS(), TimeUnit.MILLISECONDS);
            }
            tx = jsip.send(invite, this, T1);
        } catch (Exception e) {
            log.warn(chan + ": dial of " + params.getNumber() + " failed: " + e.getMessage(), e);
            fail(-5, -1);
        }
    }

    private Request buildInvite(JSipImpl jsip, String callId) throws Exception {
        String number = params.getNumber();
        if (number == null || number.isEmpty()) {
            number = chan.getUsername();
        }
        // A number holding '@' or starting with "sip:" is taken as the target as it stands; a
        // proxy is then used only when the stack forces one.
        boolean direct = number.indexOf('@') >= 0 || number.startsWith("sip:");

        JSipEntity proxy = null;
        JSipService service = jsip.getService();
        if (chan.getRole() != null && service != null && (!direct || jsip.isForceProxy())) {
            proxy = service.assignProxy(chan.getRole(), triedProxies);
        }
        String target;
        if (direct) {
            target = number;
        } else if (toDomain != null && !toDomain.isEmpty()) {
            target = number + '@' + toDomain;
        } else if (proxy != null) {
            target = number + '@' + proxy.getHost();
        } else {
            log.warn(chan + ": no proxy and no domain to call " + number + " through");
            return null;
        }
        SipURI requestURI = jsip.createSipURI(target);

        // The From user is fromUser (used even when empty), else a non-empty ANI, else the
        // channel's From id, else its user name.
        String user = fromUser != null ? fromUser
                : params.getAni() != null && !params.getAni().isEmpty() ? params.getAni()
                : chan.getFromId() != null ? chan.getFromId() : chan.getUsername();
        String host = fromDomain != null && !fromDomain.isEmpty() ? fromDomain : jsip.getLocalIP();
        URI fromURI = jsip.getAddressFactory().createSipURI(user, host);

        // CSeq starts at 1; challenged or redirected retries derive their request from this one
        // through nextRequest.
        Request req = jsip.createRequest(Request.INVITE, requestURI, params.getCallerIdName(), fromURI, null,
                                         requestURI, callId, 1L);
        // A Route header is added only with an assigned proxy, and retryNextProxy relies on it to
        // tell that a proxy was found.
        if (proxy != null) {
            jsip.addRoute(req, proxy.getHost());
        }
        for (Header h : headers) {
            req.addHeader(h);
        }
        RtpChannel rtp = chan.rtp;
        if (rtp != null) {
            Sdp offer = rtp.offer(callId, null);
            if (offer != null) {
                jsip.setBody(req, "application/sdp", offer.toString());
            }
        }
        return req;
    }

    /** Ends the attempt with CANCEL (or BYE once answered); the listener gets NO_ANSWER. */
    public void cancel() {
        // Set before the CANCEL so that the final error answer to the cancelled INVITE ends the
        // dial as -3 instead of starting a retry.
        cancelled = true;
        ClientTransaction t = tx;
        // Nothing is sent before the first send (tx null) or after the result. A CANCEL that
        // cannot be sent ends the dial here.
        if (t != null && !finished) {
            try {
                chan.getJSip().cancel(t);
            } catch (Exception e) {
                log.debug(chan + ": CANCEL not sent: " + e.getMessage());
                fail(-3, 0);
            }
        }
    }

    private void onDialTimeout() {
        if (!finished) {
            log.debug(chan + ": no answer from " + params.getNumber() + " in " + params.getTimeoutMS() + " ms");
            cancel();
        }
    }

    // ---------------------------------------------------------------- responses

    @Override
    public void onResponse(ResponseEvent event) {
        Response rsp = event.getResponse();
        int code = rsp.getStatusCode();
        // A 2xx arriving after the result, for instance one that crosses a timeout's CANCEL, is
        // still acknowledged and then ended with BYE.
        if (finished) {
            if (code >= 200 && code < 300) {
                // answered after we gave up: acknowledge and hang up at once
                hangUpLate(event);
            }
            return;
        }
        if (code < 200) {
            // 100 Trying changes nothing. Any other provisional marks the call alerting, and an
            // SDP in it is offered to RTP until one is accepted; that early media then stands for
            // the answer too.
            if (code > 100) {
                provisional = true;
                chan.onDialAlerting();
                Sdp sdp = JSipImpl.getSdp(rsp);
                RtpChannel rtp = chan.rtp;
                if (sdp != null && rtp != null && !earlyMedia) {
                    earlyMedia = rtp.accept(sdp) >= 0;
                }
            }
            return;
        }
        if (code < 300) {
            connected(event);
            return;
        }
        if (cancelled) {
            fail(-3, 0, code);
            return;
        }
        // Retries run in this order: one digest answer, a redirect within the limit, then the next
        // proxy. An exception in any of them falls through to the failure below with the mapped
        // dial event.
        try {
            if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED) && retryWithAuth(rsp)) {
                return;
            }
            if (code >= 300 && code < 400 && retryRedirected(rsp)) {
                return;
            }
            if ((chan.isTryAnotherProxyCode(code) || chan.getJSip().isNextRedirectionResponse(code)) && retryNextProxy()) {
                return;
            }
        } catch (Exception e) {
            log.warn(chan + ": retry of the dial failed: " + e.getMessage());
        }
        fail(chan.statusCodeToDialEvent(code), 0, code);
    }

    @Override
    public void onTimeout(TimeoutEvent event) {
        if (finished) {
            return;
        }
        try {
            // A timeout before any provisional tries the next proxy. Once the call rang or was
            // cancelled it ends as -3, otherwise as -9, both with 408.
            if (!cancelled && !provisional && retryNextProxy()) {
                return;
            }
        } catch (Exception e) {
            log.warn(chan + ": retry of the dial failed: " + e.getMessage());
        }
        fail(provisional || cancelled ? -3 : -9, 0, 408);
    }

    private boolean retryWithAuth(Response challenge) throws Exception {
        AuthData auth = chan.getAuthData();
        // Only one digest answer is sent per proxy, so a second challenge is not answered again.
        if (authTried || auth == null || !auth.hasCredentials()) {
            return false;
        }
        authTried = true;
        JSipImpl jsip = chan.getJSip();
        Request next = jsip.nextRequest(invite);
        next.addHeader(jsip.authorize(challenge, next, auth.login, auth.password));
        resend(next);
        return true;
    }

    private boolean retryRedirected(Response rsp) throws Exception {
        ContactHeader contact = (ContactHeader) rsp.getHeader(ContactHeader.NAME);
        // Only the first Contact is followed. For example, with a limit of 2 the third 3xx is not
        // followed.
        if (contact == null || redirections >= chan.getMaxRedirections()) {
            return false;
        }
        redirections++;
        JSipImpl jsip = chan.getJSip();
        Request next = jsip.nextRequest(invite);
        next.setRequestURI(contact.getAddress().getURI());
        resend(next);
        return true;
    }

    private boolean retryNextProxy() throws Exception {
        JSipImpl jsip = chan.getJSip();
        if (chan.getRole() == null || jsip.getService() == null) {
            return false;
        }
        // Each proxy gets a fresh Call-ID, and the channel is given it before the INVITE is built.
        String callId = jsip.newCallId();
        chan.changeCallId(callId);
        Request next = buildInvite(jsip, callId);
        // No Route header means no proxy was assigned, so there is nothing to fail over to.
        if (next == null || next.getHeader("Route") == null) {
            return false;
        }
        // A new proxy may challenge anew, so the digest answer is allowed once more.
        authTried = false;
        resend(next);
        return true;
    }

    private void resend(Request next) throws Exception {
        // Both are replaced so later retries build on the latest INVITE and cancel() targets the
        // current transaction.
        invite = next;
        tx = chan.getJSip().send(next, this, T1);
    }

    private void connected(ResponseEvent event) {
        // Set first so the timer callback or cancel() no longer acts on this call.
        finished = true;
        stopTimer();
        Response rsp = event.getResponse();
        // The dialog comes from the event or, failing that, from its client transaction, and the
        // ACK reuses the CSeq number of the 2xx.
        Dialog dialog = event.getDialog() != null ? event.getDialog() : event.getClientTransaction().getDialog();
        try {
            long cseq = ((CSeqHeader) rsp.getHeader(CSeqHeader.NAME)).getSeqNumber();
            chan.getJSip().ack(dialog, cseq);
        } catch (Exception e) {
            log.warn(chan + ": ACK not sent: " + e.getMessage());
        }
        Sdp answer = JSipImpl.getSdp(rsp);
        RtpChannel rtp = chan.rtp;
        // The answer SDP is applied only when early media was not already accepted.
        if (answer != null && rtp != null && !earlyMedia) {
            rtp.accept(answer);
        }
        chan.onDialConnected(dialog, params.getAni(), params.getNumber());

        // Reported as dial event 0 with the answer's status code. When analysis is enabled,
        // onTransmissionEnded waits until the IVR reports the end.
        CallData data = new CallData(0);
        data.setCallID(params.getCallId());
        data.setSipCode(rsp.getStatusCode());
        listener.onDialResult(data, ResultCause.OK());
        if (params.isAnalyzeEnabled()) {
            analyze();
        } else {
            listener.onTransmissionEnded();
        }
    }

    /** Call progress analysis of the answered call on an IVR channel. */
    private void analyze() {
        final IvrChannel ivr = chan.getIvrChannel();
        // With no IVR channel the analysis result is VOICE with event -8, and the transmission
        // ends at once.
        if (ivr == null) {
            listener.onAnalyzeResult(AnalyzeType.VOICE, -8, params.getCallId());
            listener.onTransmissionEnded();
            return;
        }
        ivr.analyze(new AnalyzeListener() {
            @Override
            public void onAnalyzeResult(AnalyzeType type, int dialEvent, String callId) {
                listener.onAnalyzeResult(type, dialEvent, callId);
            }

            @Override
            public void onTransmissionEnded() {
                chan.releaseIvrChannel(ivr);
                listener.onTransmissionEnded();
            }

            @Override
            public void onNetworkError() {
                listener.onNetworkError();
            }
        }, new AnalyzeParams());
    }

    private void hangUpLate(ResponseEvent event) {
        try {
            Dialog dialog = event.getDialog() != null ? event.getDialog() : event.getClientTransaction().getDialog();
            long cseq = ((CSeqHeader) event.getResponse().getHeader(CSeqHeader.NAME)).getSeqNumber();
            JSipImpl jsip = chan.getJSip();
            jsip.ack(dialog, cseq);
            jsip.sendInDialog(dialog, dialog.createRequest(Request.BYE), null);
        } catch (Exception e) {
            log.debug(chan + ": late answer not hung up: " + e.getMessage());
        }
    }

    private void fail(int dialEvent, int cause) {
        fail(dialEvent, cause, -1);
    }

    private void fail(int dialEvent, int cause, int sipCode) {
        // The first result wins and later calls do nothing. A sipCode of 0 or less (the
        // two-argument form passes -1) leaves the code unset.
        if (finished) {
            return;
        }
        finished = true;
        stopTimer();
        chan.onDialFailed();
        CallData data = new CallData(dialEvent);
        data.setCallID(params.getCallId());
        if (sipCode > 0) {
            data.setSipCode(sipCode);
        }
        listener.onDialResult(data, new ResultCause(cause));
        listener.onTransmissionEnded();
    }

    private void stopTimer() {
        ScheduledFuture<?> t = timeout;
        if (t != null) {
            t.cancel(false);
        }
    }

    @Override
    public String toString() {
        return "DialData[" + chan.getChannelName() + " -> " + params.getNumber() + (itsp ? ", itsp" : "") + "]";
    }
}
