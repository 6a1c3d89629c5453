/*
 * Wraps one JAIN-SIP stack and provider and acts as its SipListener: it builds requests and
 * responses, sends them in transactions and routes incoming traffic. Each client transaction
 * carries its ClientHandler in its application data, and processResponse and processTimeout read
 * it back from there. Requests are matched by Call-ID against the calls map that registerCall
 * fills; an unmatched INVITE goes to JSipService.onIncomingCall. Every handler runs on the
 * executor, not on the stack's thread. initialize must run before any message method, because it
 * sets the factories, the provider and the local address.
 */
package com.syratec.telecom.jsip.impl;

import com.syratec.telecom.jsip.JSipException;
import com.syratec.telecom.jsip.JSipService;
import com.syratec.telecom.sdp.Sdp;
import com.syratec.telecom.sdp.SdpParseException;
import com.syratec.telecom.sdp.impl.SdpFactoryImpl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.InvalidArgumentException;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionAlreadyExistsException;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.jboss.logging.Logger;

/**
 * The SIP user agent of JSipService, on a JAIN-SIP stack (the stack named "gov.nist", the JAIN-SIP
 * reference implementation, which must be on the class path at run time).
 * <p>
 * New INVITEs go to JSipService.onIncomingCall; requests of a call this agent knows (by Call-ID)
 * go to the handler registered for it ({@link #registerCall}); responses and timeouts go to the
 * handler given with the request ({@link #send}). All handlers run on the service's pool.
 */
public class JSipImpl implements SipListener {

    private static final Logger log = Logger.getLogger(JSipImpl.class);

    /** Told of the responses to a request sent with {@link JSipImpl#send}. */
    public interface ClientHandler {
        /**
         * Called on the executor for each response to the request, provisional ones included.
         */
        void onResponse(ResponseEvent event);

        /**
         * Called on the executor when the client transaction times out without a final response.
         */
        void onTimeout(TimeoutEvent event);
    }

    /** Told of the requests of a call (same Call-ID). */
    public interface CallHandler {
        /**
         * Called on the executor. st is null for an ACK; a JSipException thrown here becomes a
         * response with its status code.
         */
        void onRequest(RequestEvent event, ServerTransaction st) throws Exception;
    }

    private final JSipService service;
    private final String hostname;
    private final Executor executor;
    /**
     * Never null: the constructor substitutes an empty set.
     */
    private final Collection<Integer> nextRedirectionResponses;

    private volatile int inviteRetransmitCount = 7;
    private volatile int inviteT1 = 500;
    private volatile int registerRetransmitCount = 11;
    private volatile int registerT1 = 500;
    private volatile boolean forceProxy;

    /**
     * Set by initialize; stop sets stack back to null.
     */
    private SipStack stack;
    private SipProvider provider;
    private ListeningPoint listeningPoint;
    private AddressFactory addressFactory;
    private HeaderFactory headerFactory;
    private MessageFactory messageFactory;
    private String localIP;
    private int localPort;

    /**
     * Raised for each server transaction processRequest makes or receives, and lowered in
     * processTransactionTerminated.
     */
    private final AtomicInteger serverTransactionsActive = new AtomicInteger();
    private volatile int serverTransactionsLowWaterMark;
    private volatile int serverTransactionsHighWaterMark;

    /**
     * Call-ID to handler. It is a concurrent map because pool threads register and unregister
     * calls while the stack's thread looks them up.
     */
    private final Map<String, CallHandler> calls = new ConcurrentHashMap<String, CallHandler>();

    public JSipImpl(JSipService service, String hostname, Executor executor, Collection<Integer> nextRedirectionResponses) {
        this.service = service;
        this.hostname = hostname;
        this.executor = executor;
        this.nextRedirectionResponses = nextRedirectionResponses != null ? nextRedirectionResponses
                : Collections.<Integer>emptySet();
    }

    /**
     * Creates the stack and its listening point and starts it.
     *
     * @param tcp listen on TCP instead of UDP
     * @param maxServerTransactions the most server transactions; new INVITEs get 503 above it
     * @throws javax.sip.PeerUnavailableException when no JAIN-SIP implementation is on the class path
     */
    public void initialize(String stackName, int threadPoolSize, String addr, int port, String logLevel, boolean tcp,
                           int maxServerTransactions) throws Exception {
        SipFactory factory = SipFactory.getInstance();
        // Picks the "gov.nist" implementation; createSipStack fails if that implementation is not
        // on the class path.
        factory.setPathName("gov.nist");
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", stackName);
        // With automatic dialog support, the stack creates dialogs for dialog-creating
        // transactions, so getDialog on an INVITE transaction returns the dialog that the channels
        // keep.
        p.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "on");
        p.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", String.valueOf(threadPoolSize));
        // Lets the stack call the listener from several threads at once, which is why this class
        // keeps its shared state in concurrent and atomic types.
        p.setProperty("gov.nist.javax.sip.REENTRANT_LISTENER", "true");
        p.setProperty("gov.nist.javax.sip.MAX_SERVER_TRANSACTIONS", String.valueOf(maxServerTransactions));
        stack = factory.createSipStack(p);
        addressFactory = factory.createAddressFactory();
        headerFactory = factory.createHeaderFactory();
        messageFactory = factory.createMessageFactory();
        listeningPoint = stack.createListeningPoint(addr, port, tcp ? ListeningPoint.TCP : ListeningPoint.UDP);
        provider = stack.createSipProvider(listeningPoint);
        provider.addSipListener(this);
        stack.start();
        localIP = addr;
        localPort = port;
        serverTransactionsHighWaterMark = maxServerTransactions;
        // The low mark is four fifths of the high mark in integer math: 500 gives 400, and 7 gives
        // 5.
        serverTransactionsLowWaterMark = maxServerTransactions * 4 / 5;
        // Called after start, with the same stack name the stack was created under.
        setLoggerLevel(stackName, logLevel);
        log.info("JSIP stack " + stackName + " started on " + addr + ':' + port + (tcp ? "/tcp" : "/udp"));
    }

    public void stop() {
        SipStack s = stack;
        // A second call to stop, or a call before initialize, does nothing.
        if (s == null) {
            return;
        }
        // A failure while taking down the provider or listening point is logged, and the stack is
        // still stopped.
        try {
            provider.removeSipListener(this);
            s.deleteSipProvider(provider);
            s.deleteListeningPoint(listeningPoint);
        } catch (Exception e) {
            log.warn("Exception when stopping JSIP stack", e);
        }
        s.stop();
        stack = null;
    }

    /** Sets the level of the stack's logger: TRACE, DEBUG, INFO, WARN, ERROR or OFF. */
    public static void setLoggerLevel(String stackName, String level) {
        // A null level leaves the loggers as they are.
        if (level == null) {
            return;
        }
        Level l;
        // Trimmed and case-insensitive, so " warn " maps to WARNING; an unknown name logs a
        // warning and changes nothing.
        switch (level.trim().toUpperCase()) {
            case "TRACE":
                l = Level.FINEST;
                break;
            case "DEBUG":
                l = Level.FINE;
                break;
            case "INFO":
                l = Level.INFO;
                break;
            case "WARN":
                l = Level.WARNING;
                break;
            case "ERROR":
                l = Level.SEVERE;
                break;
            case "OFF":
                l = Level.OFF;
                break;
            default:
                log.warn("Unknown SIP stack log level " + level);
                return;
        }
        // Sets both the logger named after the stack and the "gov.nist" logger through
        // java.util.logging.
        java.util.logging.Logger.getLogger(stackName).setLevel(l);
        java.util.logging.Logger.getLogger("gov.nist").setLevel(l);
    }

    /**
     * The dial event (see DialEvent) of a final SIP response that ended a call attempt.
     */
    public static int statusCodeToDialEvent(int statusCode) {
        // For example, 200 or 202 gives 0, 486 gives -4, 404 gives -5, and a 302 or 488 not listed
        // here falls to -1.
        if (statusCode >= 200 && statusCode < 300) {
            return 0;
        }
        switch (statusCode) {
            case Response.BUSY_HERE:
            case Response.BUSY_EVERYWHERE:
                return -4;   // BUSY
            case Response.REQUEST_TIMEOUT:
            case Response.TEMPORARILY_UNAVAILABLE:
            case Response.REQUEST_TERMINATED:
                return -3;   // NO_ANSWER
            case Response.NOT_FOUND:
            case Response.GONE:
            case Response.ADDRESS_INCOMPLETE:
            case Response.AMBIGUOUS:
            case Response.DOES_NOT_EXIST_ANYWHERE:
                return -5;   // DIAL_ERROR
            case Response.FORBIDDEN:
            case Response.DECLINE:
                return -6;   // OPERATOR_INTERCEPT
            case Response.SERVER_INTERNAL_ERROR:
            case Response.BAD_GATEWAY:
            case Response.SERVICE_UNAVAILABLE:
            case Response.SERVER_TIMEOUT:
                return -9;   // TEMPORARILY_UNAVAILABLE
            case Response.NOT_ACCEPTABLE_HERE:
            case Response.SESSION_NOT_ACCEPTABLE:
                return -8;   // RESOURCE_UNAVAILABLE
            default:
                return -1;   // UNKNOWN_ERROR
        }
    }

    // ---------------------------------------------------------------- settings

    public JSipService getService() {
        return service;
    }

    public String getHostname() {
        return hostname;
    }

    public Executor getExecutor() {
        return executor;
    }

    public String getLocalIP() {
        return localIP;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getTransport() {
        // Before initialize there is no listening point, so UDP is assumed.
        return listeningPoint == null ? ListeningPoint.UDP : listeningPoint.getTransport();
    }

    public int getInviteRetransmitCount() {
        return inviteRetransmitCount;
    }

    public void setInviteRetransmitCount(int inviteRetransmitCount) {
        this.inviteRetransmitCount = inviteRetransmitCount;
    }

    public int getInviteT1() {
        return inviteT1;
    }

    public void setInviteT1(int inviteT1) {
        this.inviteT1 = inviteT1;
    }

    public int getRegisterRetransmitCount() {
        return registerRetransmitCount;
    }

    public void setRegisterRetransmitCount(int registerRetransmitCount) {
        this.registerRetransmitCount = registerRetransmitCount;
    }

    public int getRegisterT1() {
        return registerT1;
    }

    public void setRegisterT1(int registerT1) {
        this.registerT1 = registerT1;
    }

    public boolean isForceProxy() {
        return forceProxy;
    }

    /** Sends calls to direct stations through the station proxy too. */
    public void setForceProxy(boolean forceProxy) {
        this.forceProxy = forceProxy;
    }

    public int getServerTransactionsActive() {
        return serverTransactionsActive.get();
    }

    public int getServerTransactionsLowWaterMark() {
        return serverTransactionsLowWaterMark;
    }

    public int getServerTransactionsHighWaterMark() {
        return serverTransactionsHighWaterMark;
    }

    /** A 3xx-6xx code after which the call is tried at the next Contact of a redirection. */
    public boolean isNextRedirectionResponse(int statusCode) {
        // Locks the collection given to the constructor (or the empty set) while reading it.
        synchronized (nextRedirectionResponses) {
            return nextRedirectionResponses.contains(statusCode);
        }
    }

    // ---------------------------------------------------------------- messages

    public Header createHeader(String name, String value) throws ParseException {
        return headerFactory.createHeader(name, value);
    }

    public HeaderFactory getHeaderFactory() {
        return headerFactory;
    }

    public AddressFactory getAddressFactory() {
        return addressFactory;
    }

    public String newCallId() {
        // A fresh Call-ID from the provider; this needs initialize to have run.
        return provider.getNewCallId().getCallId();
    }

    public static String newTag() {
        // Keeps the low 40 bits of a random long, so at most 10 hex digits; leading zeros are
        // dropped.
        return Long.toHexString(ThreadLocalRandom.current().nextLong() & 0xffffffffffL);
    }

    /** sip:user@host (host may carry a port); a URI with "sip:" is taken as it is. */
    public SipURI createSipURI(String userAtHost) throws ParseException {
        // For example, "100@host:5060" becomes "sip:100@host:5060". The result is cast to SipURI,
        // so it must parse as a SIP URI.
        String s = userAtHost.startsWith("sip:") ? userAtHost : "sip:" + userAtHost;
        return (SipURI) addressFactory.createURI(s);
    }

    /**
     * A new out-of-dialog request.
     *
     * @param fromTag the tag of From; a new one when null
     */
    public Request createRequest(String method, URI requestURI, String fromDisplay, URI fromURI, String fromTag,
                                 URI toURI, String callId, long cseq) throws ParseException, InvalidArgumentException {
        // The To header gets no tag, as for a new dialog. The request carries Max-Forwards 70, one
        // Via for the local address, and a Contact of the local IP:port with no user.
        Address from = addressFactory.createAddress(fromURI);
        if (fromDisplay != null && !fromDisplay.isEmpty()) {
            from.setDisplayName(fromDisplay);
        }
        FromHeader fromH = headerFactory.createFromHeader(from, fromTag != null ? fromTag : newTag());
        ToHeader toH = headerFactory.createToHeader(addressFactory.createAddress(toURI), null);
        // Without a Call-ID, the provider makes a new one.
        CallIdHeader callIdH = headerFactory.createCallIdHeader(callId != null ? callId : newCallId());
        CSeqHeader cseqH = headerFactory.createCSeqHeader(cseq, method);
        MaxForwardsHeader mf = headerFactory.createMaxForwardsHeader(70);
        List<ViaHeader> vias = new ArrayList<ViaHeader>();
        vias.add(createVia());
        Request req = messageFactory.createRequest(requestURI, method, callIdH, cseqH, fromH, toH, vias, mf);
        req.addHeader(createContact(null));
        return req;
    }

    public ViaHeader createVia() throws ParseException, InvalidArgumentException {
        // The Via has no branch; the stack supplies one when a client transaction is made for the
        // request.
        return headerFactory.createViaHeader(localIP, localPort, getTransport(), null);
    }

    public ContactHeader createContact(String user) throws ParseException {
        // A null user gives a Contact of just the local IP and port.
        SipURI uri = addressFactory.createSipURI(user, localIP + ':' + localPort);
        return headerFactory.createContactHeader(addressFactory.createAddress(uri));
    }

    /** Sends the request through the proxy (host[:port]) with a loose route. */
    public void addRoute(Request req, String proxyHost) throws ParseException, SipException {
        // addFirst places this Route ahead of any existing ones. The lr parameter marks it as a
        // loose route, so the Request-URI stays the real destination.
        SipURI route = addressFactory.createSipURI(null, proxyHost);
        route.setLrParam();
        req.addFirst(headerFactory.createRouteHeader(addressFactory.createAddress(route)));
    }

    public void setBody(Message msg, String contentType, String body) throws ParseException {
        // "application/sdp" splits into type "application" and subtype "sdp"; a value without '/'
        // makes substring throw.
        int slash = contentType.indexOf('/');
        ContentTypeHeader ct = headerFactory.createContentTypeHeader(contentType.substring(0, slash),
                                                                     contentType.substring(slash + 1));
        msg.setContent(body, ct);
    }

    /** A copy of the request for a new transaction: next CSeq and a Via without branch. */
    public Request nextRequest(Request req) throws ParseException, InvalidArgumentException, SipException {
        // Cloned so the original is untouched; for example, CSeq 1 INVITE becomes CSeq 2 INVITE.
        // The old Via is replaced so the new transaction gets its own branch.
        Request copy = (Request) req.clone();
        CSeqHeader cseq = (CSeqHeader) copy.getHeader(CSeqHeader.NAME);
        cseq.setSeqNumber(cseq.getSeqNumber() + 1);
        copy.removeHeader(ViaHeader.NAME);
        copy.addHeader(createVia());
        return copy;
    }

    /** Starts a client transaction; the handler gets its responses. */
    public ClientTransaction send(Request req, ClientHandler handler) throws SipException {
        return send(req, handler, 0);
    }

    /** Starts a client transaction whose retransmissions start at t1 ms (0: the stack's). */
    public ClientTransaction send(Request req, ClientHandler handler, int t1) throws SipException {
        // The handler is stored in the transaction's application data, where processResponse and
        // processTimeout find it; a null handler means responses are only logged.
        ClientTransaction ct = provider.getNewClientTransaction(req);
        ct.setApplicationData(handler);
        if (t1 > 0) {
            // A t1 of 0 or less keeps the stack's retransmission timer.
            ct.setRetransmitTimer(t1);
        }
        ct.sendRequest();
        return ct;
    }

    public Response respond(ServerTransaction st, int code) {
        return respond(st, code, null, null, null);
    }

    /** Sends a response; the To tag is set on responses above 100 that have none. */
    public Response respond(ServerTransaction st, int code, String toTag, String contentType, String body) {
        try {
            // The response is built from the request, so it takes over its Call-ID, From, To, CSeq
            // and Via.
            Response rsp = messageFactory.createResponse(code, st.getRequest());
            ToHeader to = (ToHeader) rsp.getHeader(ToHeader.NAME);
            // A 100 gets no tag. An existing tag, as on an in-dialog request, is kept; otherwise
            // toTag or a new tag is used.
            if (code > 100 && to.getTag() == null) {
                to.setTag(toTag != null ? toTag : newTag());
            }
            // A 2xx to an INVITE carries a Contact, so the peer knows where to send in-dialog
            // requests.
            if (code >= 200 && code < 300 && Request.INVITE.equals(st.getRequest().getMethod())) {
                rsp.addHeader(createContact(null));
            }
            if (body != null) {
                setBody(rsp, contentType, body);
            }
            st.sendResponse(rsp);
            return rsp;
        } catch (Exception e) {
            log.warn("Can't send " + code + " for " + st.getRequest().getMethod() + ": " + e.getMessage());
            return null;
        }
    }

    /** Sends a request of the dialog (BYE, REFER, re-INVITE ...) in a new client transaction. */
    public ClientTransaction sendInDialog(Dialog dialog, Request req, ClientHandler handler) throws SipException {
        // The request should come from the dialog's own createRequest, as hangUp and transferCall
        // do; the dialog then sends it in the new transaction.
        ClientTransaction ct = provider.getNewClientTransaction(req);
        ct.setApplicationData(handler);
        dialog.sendRequest(ct);
        return ct;
    }

    /** Cancels a pending INVITE. */
    public void cancel(ClientTransaction inviteTx) throws SipException {
        // The CANCEL is built from the pending INVITE and sent in its own transaction with no
        // handler, so its 200 is only logged.
        Request cancel = inviteTx.createCancel();
        provider.getNewClientTransaction(cancel).sendRequest();
    }

    /** Acknowledges the 2xx to the INVITE of the CSeq. */
    public void ack(Dialog dialog, long cseq) throws SipException, InvalidArgumentException {
        // cseq must be the CSeq number of the INVITE whose 2xx is being acknowledged.
        dialog.sendAck(dialog.createAck(cseq));
    }

    /** Sends a request that needs no transaction of its own (ACK). */
    public void sendStateless(Request req) throws SipException {
        provider.sendRequest(req);
    }

    // ---------------------------------------------------------------- calls

    public void registerCall(String callId, CallHandler handler) {
        // A second registration for the same Call-ID replaces the first handler.
        calls.put(callId, handler);
    }

    public void unregisterCall(String callId) {
        // A null Call-ID, as on an idle channel, is ignored.
        if (callId != null) {
            calls.remove(callId);
        }
    }

    public static String callIdOf(Message msg) {
        CallIdHeader h = (CallIdHeader) msg.getHeader(CallIdHeader.NAME);
        // Null when the message has no Call-ID header.
        return h == null ? null : h.getCallId();
    }

    /** The SDP body of the message, or null when it has none or it can't be read. */
    public static Sdp getSdp(Message msg) {
        // An absent or empty body gives null without parsing.
        byte[] raw = msg.getRawContent();
        if (raw == null || raw.length == 0) {
            return null;
        }
        try {
            // The body is decoded as UTF-8 before parsing.
            return new SdpFactoryImpl().parse(new String(raw, StandardCharsets.UTF_8));
        } catch (SdpParseException e) {
            log.warn("Unreadable SDP: " + e.getMessage());
            return null;
        }
    }

    // ---------------------------------------------------------------- digest authentication

    /**
     * The Authorization (or Proxy-Authorization) header answering the challenge of the 401/407
     * response, per RFC 2617 (MD5, with qop=auth when offered).
     */
    public Header authorize(Response challenge, Request req, String login, String password) throws ParseException {
        // A 407 is answered through the Proxy-Authenticate and Proxy-Authorization headers; any
        // other code uses WWW-Authenticate and Authorization.
        boolean proxy = challenge.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
        WWWAuthenticateHeader ch = (WWWAuthenticateHeader) challenge.getHeader(
                proxy ? ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
        if (ch == null) {
            // A response without the matching challenge header gives a ParseException.
            throw new ParseException("no challenge in " + challenge.getStatusCode(), 0);
        }
        String uri = req.getRequestURI().toString();
        // HA1 is MD5 of login:realm:password, and HA2 is MD5 of method:Request-URI; the same URI
        // string is set in the header below.
        String ha1 = md5(login + ':' + ch.getRealm() + ':' + password);
        String ha2 = md5(req.getMethod() + ':' + uri);
        String qop = ch.getQop();
        boolean auth = qop != null && qop.toLowerCase().contains("auth");
        String cnonce = newTag();
        // The nonce count is fixed at 1, and a fresh cnonce is made on every call.
        String nc = "00000001";
        // With qop, the response is MD5 of HA1:nonce:00000001:cnonce:auth:HA2; without it, MD5 of
        // HA1:nonce:HA2.
        String response = auth ? md5(ha1 + ':' + ch.getNonce() + ':' + nc + ':' + cnonce + ":auth:" + ha2)
                : md5(ha1 + ':' + ch.getNonce() + ':' + ha2);
        AuthorizationHeader h = proxy ? headerFactory.createProxyAuthorizationHeader(ch.getScheme())
                : headerFactory.createAuthorizationHeader(ch.getScheme());
        h.setUsername(login);
        h.setRealm(ch.getRealm());
        h.setNonce(ch.getNonce());
        h.setURI(req.getRequestURI());
        h.setResponse(response);
        h.setAlgorithm("MD5");
        // The opaque value is echoed only when the challenge has one.
        if (ch.getOpaque() != null) {
            h.setOpaque(ch.getOpaque());
        }
        if (auth) {
            h.setQop("auth");
            h.setCNonce(cnonce);
            h.setNonceCount(1);
        }
        return h;
    }

    static String md5(String s) {
        try {
            // The masks undo sign extension: byte -1 becomes "ff", and byte 15 becomes "0f"
            // because the zero high nibble is written too. The result is always 32 lowercase hex
            // characters.
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only guards the checked exception.
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- SipListener

    @Override
    public void processRequest(final RequestEvent event) {
        // Runs on the stack's thread, so all real work is handed to the executor.
        final Request req = event.getRequest();
        final String method = req.getMethod();
        final CallHandler handler = calls.get(callIdOf(req));
        ServerTransaction st = event.getServerTransaction();
        // An ACK has no server transaction of its own. It goes to its call with a null
        // transaction, is never counted, and is dropped when no call matches.
        if (Request.ACK.equals(method)) {
            if (handler != null) {
                dispatch(handler, event, null);
            }
            return;
        }
        try {
            if (st == null) {
                // The stack gave no transaction, so one is made here.
                st = provider.getNewServerTransaction(req);
            }
        } catch (TransactionAlreadyExistsException e) {
            // A retransmitted request already has its transaction and is dropped.
            return;   // a retransmission
        } catch (Exception e) {
            log.warn("Can't make server transaction for " + method + ": " + e.getMessage());
            return;
        }
        // Counted here, for every request that gets a server transaction, and lowered when the
        // stack reports the transaction terminated.
        serverTransactionsActive.incrementAndGet();
        final ServerTransaction uas = st;

        // A known Call-ID wins for every method, so a re-INVITE, BYE or NOTIFY of a call reaches
        // its channel.
        if (handler != null) {
            dispatch(handler, event, uas);
        } else if (Request.INVITE.equals(method)) {
            // The count already includes this INVITE. For example, with a high mark of 100, the
            // 101st active transaction gets 503; a mark of 0 turns the check off.
            if (serverTransactionsActive.get() > serverTransactionsHighWaterMark && serverTransactionsHighWaterMark > 0) {
                respond(uas, Response.SERVICE_UNAVAILABLE);
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When delayRequest returns true, this task sends nothing more for the
                        // INVITE.
                        if (service.delayRequest(req)) {
                            return;
                        }
                        // The 100 Trying goes out before the service looks for a channel.
                        respond(uas, Response.TRYING);
                        service.onIncomingCall(JSipImpl.this, uas, getSdp(req));
                    } catch (JSipException e) {
                        log.info("Incoming call refused: " + e.getMessage());
                        respond(uas, e.getStatusCode());
                    } catch (Exception e) {
                        log.warn("Exception on incoming call", e);
                        respond(uas, Response.SERVER_INTERNAL_ERROR);
                    }
                }
            });
        } else if (Request.OPTIONS.equals(method)) {
            respond(uas, Response.OK);
        } else if (Request.CANCEL.equals(method) || Request.BYE.equals(method) || Request.NOTIFY.equals(method)) {
            // With no matching call there is nothing to end or notify, so these get 481.
            respond(uas, Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST);
        } else {
            // Any other unmatched method gets 501.
            respond(uas, Response.NOT_IMPLEMENTED);
        }
    }

    /**
     * A JSipException or other failure of the handler becomes a response only when there is a
     * server transaction; for an ACK it is dropped, and other exceptions are still logged.
     */
    private void dispatch(final CallHandler handler, final RequestEvent event, final ServerTransaction st) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.onRequest(event, st);
                } catch (JSipException e) {
                    if (st != null) {
                        respond(st, e.getStatusCode());
                    }
                } catch (Exception e) {
                    log.warn("Exception when handling " + event.getRequest().getMethod(), e);
                    if (st != null) {
                        respond(st, Response.SERVER_INTERNAL_ERROR);
                    }
                }
            }
        });
    }

    @Override
    public void processResponse(final ResponseEvent event) {
        ClientTransaction ct = event.getClientTransaction();
        // The handler is the one stored by send or sendInDialog; transactions sent without one,
        // such as CANCEL or BYE, only get their responses logged at debug level.
        final Object h = ct == null ? null : ct.getApplicationData();
        if (h instanceof ClientHandler) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((ClientHandler) h).onResponse(event);
                    } catch (Exception e) {
                        log.warn("Exception when handling response " + event.getResponse().getStatusCode(), e);
                    }
                }
            });
        } else {
            log.debug("Response with no transaction: " + event.getResponse().getStatusCode());
        }
    }

    @Override
    public void processTimeout(final TimeoutEvent event) {
        // Server transaction timeouts are ignored; only client timeouts reach a handler.
        if (event.isServerTransaction()) {
            return;
        }
        final Object h = event.getClientTransaction().getApplicationData();
        if (h instanceof ClientHandler) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ((ClientHandler) h).onTimeout(event);
                }
            });
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
        log.warn("SIP I/O error with " + event.getHost() + ':' + event.getPort() + '/' + event.getTransport());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
        // Only server transactions lower the count, matching the increment in processRequest.
        if (event.isServerTransaction()) {
            serverTransactionsActive.decrementAndGet();
        }
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }

    @Override
    public String toString() {
        return "JSipImpl[" + hostname + ", " + localIP + ':' + localPort + "]";
    }
}
